/*
 * Requests the marketing-album list for the home screen and delivers it as a list of Album to a
 * callback. send first runs buildRequest, which fills the shared homeAlbumRequestModel with
 * location, language, region, network and version details and also serializes them to JSON.
 * ABTestManager.tcpService then picks the transport. Over HTTP the JSON string is posted and
 * parseResponseData reads the albums from the reply. Over TCP the filled request model itself is
 * sent through LocalToneBaseSender. Both paths record a monitoring trace. cancelSender can cancel
 * only a pending HTTP post, using the tag that send saved.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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
import ctrip.link.ctlocal.tcp.commonmodel.Album;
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
 * 功能：营销专辑首页界面数据请求
 */
public class HomeAlbumSender extends BaseSend {

    private static final String TAG = "hsq";
    /**
     * Starts empty so cancelSender does nothing until an HTTP post has returned a tag.
     */
    private String mRetTag = "";
    private CtripHTTPClient mHttpClient;
    private Context mContext;
    /**
     * Defaults here are overwritten on every buildRequest call; platformId and recommendType are
     * never changed and are always sent as 2 and 4.
     */
    private int networkType = 0;//网络类型，默认为0
    private int platformId = 2;//平台id
    private String version = "1";//App版本号
    private int recommendType = 4;

    /**
     * Keeps the last language chosen across calls: if the saved language is neither "zh" nor "en",
     * the previous value (initially 1) is sent.
     */
    private int languageId = 1;
    private String region = "";//客户区域ID

    private double lat;
    private double lon;

    /**
     * Shared between both transports: the TCP branch sends this object directly, so it must be
     * filled by buildRequest first, as send does.
     */
    private HomeRequestModel homeAlbumRequestModel = new HomeRequestModel();


    /**
     * lat and lon are fixed for the life of this sender; create a new one for a new position.
     */
    public HomeAlbumSender(Context context, double lat, double lon) {
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
    }

    private String buildRequest() {
        String latStr = "", lonStr = "";
        String requestString = null;
        Map<String, Object> rootMap = new HashMap<String, Object>();
        try {
            // Coordinates go out as decimal strings, e.g. 31.23 becomes "31.23".
            latStr = lat + "";
            lonStr = lon + "";

            networkType = AndroidUtil.GetNetworkTypeInt();
            version = AndroidUtil.getStringVersionName(mContext);
            int cityId = MultiDestinationUtils.getValidCacheCityId(mContext);
            homeAlbumRequestModel.clientInfo.location.cityId = cityId;
            homeAlbumRequestModel.clientInfo.location.lat = latStr;
            homeAlbumRequestModel.clientInfo.location.lon = lonStr;
            // A failure reading the saved language is caught here so the rest of the request is
            // still built.
            try {
                String languageStr = (String)SAVE.readObjectFromFile(mContext, "language");
                if ("zh".equals(languageStr)) {
                    languageId = 1;
                } else if ("en".equals(languageStr)) {
                    languageId = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            region = AndroidUtil.getCountryAndRegion(mContext);

            homeAlbumRequestModel.clientInfo.locale.languageId = languageId;
            homeAlbumRequestModel.clientInfo.locale.region = region;
            homeAlbumRequestModel.clientInfo.networkType = networkType;
            homeAlbumRequestModel.clientInfo.platformId = platformId;
            homeAlbumRequestModel.clientInfo.version = version;

            homeAlbumRequestModel.recommendType = recommendType;

            // The request head is turned to text and parsed back into a HashMap so JsonHelper
            // writes it as a plain JSON object beside the model fields.
            rootMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            rootMap.put("clientInfo", homeAlbumRequestModel.clientInfo);
            rootMap.put("recommendType", homeAlbumRequestModel.recommendType);
            requestString = JsonHelper.toJson(rootMap);
        } catch (Exception e) {
            // If anything above throws, requestString stays null and that null is what send posts.
            e.printStackTrace();
        }
        return requestString;
    }


    /**
     * Takes the "albums" array from the reply and converts each element to an Album. If the key is
     * missing or the text is not valid JSON, the exception sets the result to null, which send
     * reports as failure. An empty array gives an empty, non-null list and so counts as success.
     */
    public ArrayList<Album> parseResponseData(String responseStr) {
        ArrayList<Album> data = new ArrayList<Album>();
        try {
            JSONObject jsonObject = JSON.parseObject(responseStr);
            String albumArray = jsonObject.getJSONArray("albums").toString();
            data = (ArrayList<Album>) JSON.parseArray(albumArray, Album.class);
        } catch (Exception e) {
            data = null;
            DdtLogUtil.e("HomeAlbumSender的parseResponseData()中，解析失败---->" + e.toString());
        }
        return data;
    }

    public void send(final CallBackObject callBack) {
        // Always built, even on the TCP path, because that path relies on the side effect of
        // filling homeAlbumRequestModel.
        final String requestStr = buildRequest();
        // Start time for the monitoring calls below, which measure from here to the reply.
        final long startTime = System.currentTimeMillis();
        if (!ABTestManager.tcpService()) {
            DdtLogUtil.e("当前的环境为HTTP");
            LocalConfig localConfig = LocalConfig.getInstance();
            final String url = localConfig.GetEnvURL("local_home_navigation");
            CtripHTTPCallback _ctripHTTPCallback = new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    LocalToneTcpMonitorTrace.soaMonitor("homeAlbum", startTime, "10320664100", url, false, e.getMessage());

                    if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Recorded as a success as soon as a response arrives, before parsing, so a
                    // reply that fails to parse still counts as a successful call here.
                    LocalToneTcpMonitorTrace.soaMonitor("homeAlbum", startTime, "10320664100", url, true, null);

                    ResponseBody body = response.body();
                    byte[] bytes = body.bytes();
                    String responseString = new String(bytes, "utf-8");
                    DdtLogUtil.e("营销专辑请求返回的数据：" + responseString);
                    try {
                        ArrayList<Album> data = parseResponseData(responseString);
                        // A null parse result is reported as a failure.
                        if (callBack != null) {
                            callBack.CallbackFunction(data != null, data);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                        e.printStackTrace();
                    }
                }
            };
            DdtLogUtil.e("营销专辑buildRequest：" + requestStr);
            DdtLogUtil.e("营销专辑请求url：" + url);
            mHttpClient = CtripHTTPClient.getNewClient();
            // The returned tag is kept so cancelSender can cancel this post.
            mRetTag = mHttpClient.asyncPostWithTimeout(
                    url, requestStr, _ctripHTTPCallback, 20000);
        } else {
            DdtLogUtil.e("当前的环境为TCP");
            LocalToneBaseSender.getInstance().sendLocalToneServer(homeAlbumRequestModel, "homeAlbum", new LocalToneResponseCallBack<HomeResponseModel>() {
                @Override
                public void onSuccess(HomeResponseModel localToneResponseBean) {

                    if (localToneResponseBean != null) {
                        // The response token is passed along in the trace only when a response
                        // bean exists.
                        LocalToneTcpMonitorTrace.sotpMonitor("homeAlbum", startTime, "10320664100", homeAlbumRequestModel.getRealServiceCode(), localToneResponseBean.getToken(), true, null);

                        callBack.CallbackFunction(true, localToneResponseBean.albums);
                    } else {
                        callBack.CallbackFunction(false, null);
                    }

                }

                @Override
                public void onFail(int whatError, ResponseModel responseModel) {

                    // The business code is taken from responseModel only when it is non-null, and
                    // the error code goes as text, e.g. 3 becomes "3".
                    LocalToneTcpMonitorTrace.sotpMonitor("homeAlbum", startTime, "10320664100", homeAlbumRequestModel.getRealServiceCode(), responseModel != null ? responseModel.getBusinessCode() : null, false, whatError + "");

                    callBack.CallbackFunction(false, null);
                }
            });
        }
    }

    /**
     * Has no effect on a request sent over TCP, since that path never sets mHttpClient or mRetTag.
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // The tag is copied before the thread starts, so the thread cancels the request that
            // was current at the time of the call.
            final String mRetTagFinal = mRetTag;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHttpClient.cancelRequest(mRetTagFinal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
