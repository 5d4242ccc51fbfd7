/*
 * Builds a JSON request describing the device's location, language, region, network and app
 * version, and fetches the home-screen navigation entries for it, handing the list to a
 * CallBackObject. send() first calls buildRequest(), which fills the shared homeRequestModel.
 * ABTestManager.tcpService() then picks one of two routes. One is an asynchronous HTTP POST whose
 * raw body goes through parseResponseData(). The other passes the same filled model to
 * LocalToneBaseSender and reads navications straight from the typed HomeResponseModel.
 * cancelSender() only acts after the HTTP route has stored its client and request tag.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.tcp.LocalToneTcpMonitorTrace;
import ctrip.link.ctlocal.tcp.base.LocalToneBaseSender;
import ctrip.link.ctlocal.tcp.base.LocalToneResponseCallBack;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.tcp.home.HomeRequestModel;
import ctrip.link.ctlocal.tcp.home.HomeResponseModel;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ab.ABTestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页配置请求类
 */

public class HomeNavigationSender extends BaseSend {

    private static final String TAG = "hsq";
    /**
     * Tag returned by asyncPostWithTimeout and used by cancelSender to identify the request; it
     * stays empty until the HTTP route runs, so cancelling before that does nothing.
     */
    private String mRetTag = "";
    /**
     * Created fresh on each HTTP send and null before the first one, which cancelSender checks.
     */
    private CtripHTTPClient mHttpClient;
    private Context mContext;
    private double lat;
    private double lon;
    /**
     * networkType, version, languageId and region are overwritten on every buildRequest call.
     * platformId and recommendType keep these defaults, and recommendType 1 here differs from the
     * 2 used by HomeRecommandSender.
     */
    private int networkType = 0;
    private int platformId = 2;
    private String version = "1";
    private int recommendType = 1;
    private int languageId = 1;
    private String region = "";
    /**
     * Filled in place by buildRequest and reused by the socket route, so buildRequest must run
     * before either route sends; send() does this as its first step.
     */
    HomeRequestModel homeRequestModel = new HomeRequestModel();


    public HomeNavigationSender(Context context, double lat, double lon) {
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Returns null if any step before toJson throws, and the HTTP route then posts that null body.
     * Only clientInfo and recommendType from the model go into the map, next to the head.
     */
    private String buildRequest() {
        String requestStr = null;
        Map<String, Object> requestMap = new HashMap<String, Object>();
        try {
            // String concatenation gives the default double text, e.g. 31.23 becomes "31.23".
            String lats = lat + "";
            String lons = lon + "";
            networkType = AndroidUtil.GetNetworkTypeInt();
            version = AndroidUtil.getStringVersionName(mContext);

            homeRequestModel.clientInfo.location.cityId = MultiDestinationUtils.getValidCacheCityId(mContext);
            homeRequestModel.clientInfo.location.lat = lats;
            homeRequestModel.clientInfo.location.lon = lons;

            try {
                // A failed read is caught here, so the rest of the request is still built. Any
                // stored value other than "zh" or "en", or a null, leaves languageId at its
                // previous value, which starts as 1.
                String language = (String) SAVE.readObjectFromFile(mContext, "language");
                if ("zh".equals(language)) {
                    languageId = 1;
                } else if ("en".equals(language)) {
                    languageId = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            region = AndroidUtil.getCountryAndRegion(mContext);

            homeRequestModel.clientInfo.locale.languageId = languageId;
            homeRequestModel.clientInfo.locale.region = region;

            homeRequestModel.clientInfo.networkType = networkType;
            homeRequestModel.clientInfo.platformId = platformId;
            homeRequestModel.clientInfo.version = version;
            homeRequestModel.recommendType = recommendType;

            // The head is turned into text and parsed back into a HashMap, so JsonHelper
            // serializes it as a plain map alongside the model fields.
            requestMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            requestMap.put("clientInfo", homeRequestModel.clientInfo);
            requestMap.put("recommendType", homeRequestModel.recommendType);
            requestStr = JsonHelper.toJson(requestMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestStr;
    }

    /**
     * Returns null on any failure, and send() treats null as failure. An empty "navications" array
     * gives an empty list, which counts as success. A body without that key makes list null, and
     * the resulting exception is caught, so it also returns null.
     */
    public ArrayList<Navication> parseResponseData(String result){
        ArrayList<Navication> navications = new ArrayList<Navication>();
        try{
            JSONObject jsonObject = JSON.parseObject(result);
            JSONArray list = jsonObject.getJSONArray("navications");
            // The cast depends on the list type fastjson returns; a ClassCastException would be
            // caught by the same handler and yield null.
            navications = (ArrayList<Navication>) JSON.parseArray(list.toJSONString(), Navication.class);
        }catch (Exception e){
            navications = null;
            DdtLogUtil.e("HomeNavigationSender parseResponseData()中，解析失败---->" + e.toString());
        }
        return navications;
    }


    public void send(final CallBackObject callBack) {
        final String bodyStr = buildRequest();
        // Start time for the duration passed to the monitor calls in both routes.
        final long startTime = System.currentTimeMillis();
        if(! ABTestManager.tcpService()) {
            final String baseURL = LocalConfig.getInstance().GetEnvURL("local_home_navigation");
            DdtLogUtil.e("八宫格buildRequest：" + bodyStr);
            DdtLogUtil.e("八宫格请求url：" + baseURL);
            mHttpClient = CtripHTTPClient.getNewClient();
            // The returned tag is stored so cancelSender can cancel this request; 20000 is the
            // timeout argument.
            mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, bodyStr, new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    LocalToneTcpMonitorTrace.soaMonitor("homeNavigation", startTime, "10320664100", baseURL, false, e.getMessage());
                    if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Success is recorded as soon as any response arrives, before the body is read
                    // or parsed.
                    LocalToneTcpMonitorTrace.soaMonitor("homeNavigation", startTime, "10320664100", baseURL, true, null);
                    ResponseBody body = response.body();
                    byte[] bs = body.bytes();
                    final String necessData = new String(bs, "utf-8");
                    DdtLogUtil.e("八宫格请求返回的数据：" + necessData);
                    try {
                        ArrayList<Navication> navications = parseResponseData(necessData);
                        if (callBack != null) {
                            // The success flag follows the parse result, so a body that fails to
                            // parse reports false with a null list.
                            callBack.CallbackFunction(navications != null, navications);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                        e.printStackTrace();
                    }
                }
            }, 20000);
        }else{
            // The socket route sends the model filled by buildRequest and never uses bodyStr or
            // the HTTP client, so cancelSender has nothing to cancel afterwards.
            LocalToneBaseSender.getInstance().sendLocalToneServer(homeRequestModel, "homeNavigation", new LocalToneResponseCallBack<HomeResponseModel>() {
                @Override
                public void onSuccess(HomeResponseModel localToneResponseBean) {
                    LocalToneTcpMonitorTrace.sotpMonitor("homeNavigation", startTime, "10320664100", homeRequestModel.getRealServiceCode(), localToneResponseBean != null ? localToneResponseBean.getToken() : null, true, null);
                    // A null response bean is reported as failure; otherwise its navications list
                    // is passed on as is, even if it is null.
                    if(localToneResponseBean != null){
                        callBack.CallbackFunction(true, localToneResponseBean.navications);
                    }else{
                        callBack.CallbackFunction(false, null);
                    }
                }
                @Override
                public void onFail(int what, ResponseModel responseModel) {
                    // The business code is logged when a response model exists, and the numeric
                    // failure code goes in as text.
                    LocalToneTcpMonitorTrace.sotpMonitor("homeNavigation", startTime, "10320664100", homeRequestModel.getRealServiceCode(), responseModel != null ? responseModel.getBusinessCode() : null, false, "" + what);
                    callBack.CallbackFunction(false, null);
                }
            });
        }
    }

    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // Cancellation runs on a new thread, so the caller does not wait for cancelRequest;
            // any exception it throws is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHttpClient.cancelRequest(mRetTag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
