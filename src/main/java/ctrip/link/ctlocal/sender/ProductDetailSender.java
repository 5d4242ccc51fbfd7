/*
 * Builds a detail-page query for one product and sends it by one of two transports, choosing
 * between them on each send call. send first calls buildRequest, which refreshes device fields
 * (network type, version name, saved language, region), fills the shared detailPageRequestModel,
 * and wraps its parts with a common head into a JSON string. When the TCP switch is off, that
 * string is posted over HTTP and the raw body comes back. When it is on, the filled model object
 * itself is sent and the typed response is serialized back to JSON, so callers get a JSON string
 * either way. cancelSender acts only on an HTTP request.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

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
import ctrip.link.ctlocal.tcp.detailpagemodel.DetailPageRequestModel;
import ctrip.link.ctlocal.tcp.detailpagemodel.DetailPageResponseModel;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ab.ABTestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailSender extends BaseSend {

    private static final String TAG = "hsq";

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private Context mContext;
    private double lat;
    private double lon;

    /**
     * These defaults are sent as-is unless a constructor or buildRequest overwrites them.
     * networkType, version and region are replaced on every buildRequest, and languageId on any zh
     * or en reading. platformId, pageIndex and pageSize are never reassigned, so they always go
     * out as 2, 0 and 0.
     */
    private int locatedCityId = 2;
    private int networkType = 0;
    private int platformId = 2;
    private String version = "1";
    private int searchType = 3;
    private String searchKey = "1";
    private int sortType = 0;
    /**
     * Held as Object, but buildRequest casts it to ArrayList<Integer>; a null here yields an empty
     * tag list.
     */
    private Object tagIds;
    private int pageIndex = 0;
    private int pageSize = 0;
    private long productId = -2;
    private int requestOption = 0;
    private int languageId = 1;
    private String region = "";

    /**
     * Filled inside buildRequest and sent directly on the TCP path, so send must call buildRequest
     * before choosing a transport. The same model is refilled and reused on every send of this
     * instance.
     */
    DetailPageRequestModel detailPageRequestModel = new DetailPageRequestModel();

    /**
     * Product lookup without sorting or tag filters: sortType stays 0 and tagIds stays null, which
     * buildRequest turns into an empty tag list.
     */
    public ProductDetailSender(Context mContext, double lat, double lon, long productId
            , int locatedCityId, int requestOption,int searchType,String searchKey) {
        this.mContext = mContext;
        this.lat = lat;
        this.lon = lon;
        this.productId = productId;
        this.locatedCityId = locatedCityId;
        this.requestOption = requestOption;
        this.searchType = searchType;
        this.searchKey = searchKey;
    }

    /**
     * Also takes a sort type and tag ids; the argument order differs from the other constructor,
     * with the search fields first.
     */
    public ProductDetailSender(Context mContext,int searchType,String searchKey,int sortType,Object tagIds
            ,double lat, double lon, long productId
            , int locatedCityId, int requestOption) {
        this.mContext = mContext;
        this.searchType = searchType;
        this.searchKey = searchKey;
        this.sortType = sortType;
        this.tagIds = tagIds;
        this.lat = lat;
        this.lon = lon;
        this.productId = productId;
        this.locatedCityId = locatedCityId;
        this.requestOption = requestOption;
    }

    /*
     * 请求报文：head（公共头部信息）、clientInfo（设备信息）、searchParameter、productId、requestOption
     */

    private String buildRequest() {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        try {
            String latitude = "" + lat;
            String longitude = "" + lon;

            networkType = AndroidUtil.GetNetworkTypeInt();
            version = AndroidUtil.getStringVersionName(mContext);

            try {
                // The saved language is read back as a String. Only "zh" maps to 1 and "en" to 2;
                // any other value, a null, a failed cast or a read failure leaves languageId at
                // what it held before, which starts at 1.
                String lan = (String) SAVE.readObjectFromFile(mContext, "language");

                if ("zh".equals(lan)) {
                    languageId = 1;
                } else if ("en".equals(lan)) {
                    languageId = 2;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            region = AndroidUtil.getCountryAndRegion(mContext);

            // cityId comes from the cached destination city, apart from locatedCityId, which is
            // the value given to the constructor.
            detailPageRequestModel.clientInfo.location.cityId = MultiDestinationUtils.getValidCacheCityId(mContext);
            detailPageRequestModel.clientInfo.location.lat = latitude;  //纬度
            detailPageRequestModel.clientInfo.location.lon = longitude;//经度
            detailPageRequestModel.clientInfo.location.locatedCityId =   locatedCityId;//定位到的城市Id

            detailPageRequestModel.clientInfo.locale.languageId =  languageId;//语言id,默认中文.
            detailPageRequestModel.clientInfo.locale.region = region;//地区信息
            detailPageRequestModel.clientInfo.networkType =networkType;//网络类型

            detailPageRequestModel.clientInfo.platformId =platformId;//平台Id
            detailPageRequestModel.clientInfo.version =version;//客户端版本号

            detailPageRequestModel.searchParameter.searchType =searchType;//搜索条件类型
            detailPageRequestModel.searchParameter.searchKey = searchKey;//具体的值
            detailPageRequestModel.searchParameter.sortType =sortType;//排序类型
            // Each Integer tag is widened to a Long for the model, so tags [3, 15] become [3L,
            // 15L]. A null or empty list gives an empty list rather than null. A value that is not
            // an ArrayList makes the cast throw, which skips every step after it.
            ArrayList<Integer> arrayList = (ArrayList<Integer>) tagIds;
            ArrayList<Long> longArrayList = new ArrayList<>();
            if (null != arrayList && arrayList.size() > 0) {
                for (Integer integer : arrayList) {
                    longArrayList.add(new Long(integer));
                }
            }
            detailPageRequestModel.searchParameter.tagIds = longArrayList;//搜索标签筛选
            detailPageRequestModel.searchParameter.pageSetting.pageIndex = pageIndex; //页数
            detailPageRequestModel.searchParameter.pageSetting.pageSize = pageSize;//每页多少条数据

            detailPageRequestModel.productId = productId;//产品id
            detailPageRequestModel.requestOption =requestOption;//请求选项


            // The common head is produced as a JSON object, turned into text and parsed back into
            // a HashMap, so it serializes alongside the other map entries.
            Map<String, Object> reqHeadMap = JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class);
            rootMap.put("head", reqHeadMap);
            rootMap.put("clientInfo", detailPageRequestModel.clientInfo);
            rootMap.put("searchParameter", detailPageRequestModel.searchParameter);
            rootMap.put("productId", detailPageRequestModel.productId);
            rootMap.put("requestOption", detailPageRequestModel.requestOption);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String rootMapStr = JsonHelper.toJson(rootMap);
        return rootMapStr;
    }



    @Override
    public void send(final CallBackObject callBack) {

        final String requestStr = buildRequest();
        final long startTime = System.currentTimeMillis();
        // tcpService is read on every send, so the transport can change between calls on the same
        // instance.
        if (!ABTestManager.tcpService()) {
           final String baseURL = LocalConfig.getInstance().GetEnvURL("local_product_detail");
            DdtLogUtil.e("详情页buildRequest：" + requestStr);
            DdtLogUtil.e("详情页：" + baseURL);
            // A new client is created per send and kept, with the returned tag, for cancelSender;
            // the last argument passes the timeout value 20000.
            mHttpClient = CtripHTTPClient.getNewClient();
            mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, requestStr, new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }
                    LocalToneTcpMonitorTrace.soaMonitor("detailPage", startTime,
                            "10320664102", baseURL, false, e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //soa监控 请求成功相关日志记录
                    LocalToneTcpMonitorTrace.soaMonitor("detailPage", startTime,
                            "10320664102", baseURL, true, null);
                    // Success is recorded before the body is read, so any completed response,
                    // whatever its status, counts as a success in the monitor. The body is passed
                    // on as a UTF-8 string without parsing.
                    ResponseBody body = response.body();
                    byte bytes[] = body.bytes();
                    String responseString = new String(bytes, "utf-8");
                    DdtLogUtil.e("详情页请求返回的数据：" + responseString);
                    try {
                        if (callBack != null) {
                            callBack.CallbackFunction(true, responseString);
                        }

                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                        e.printStackTrace();
                    }
                }
            }, 20000);
        } else {
            // The TCP path sends the model object filled by buildRequest rather than the JSON
            // string built from it.
            LocalToneBaseSender.getInstance().sendLocalToneServer(detailPageRequestModel,
                    "detailPage",
                    new LocalToneResponseCallBack<DetailPageResponseModel>() {
                        @Override
                        public void onSuccess(DetailPageResponseModel tCabinResponseBean) {
                            LocalToneTcpMonitorTrace.sotpMonitor("detailPage", startTime,
                                    "10320664102", detailPageRequestModel.getRealServiceCode(),
                                    tCabinResponseBean != null ? tCabinResponseBean.getToken() : null, true, null);
                            // A null bean and a null serialization both end as false. Otherwise
                            // the bean is turned back into a JSON string, so callers receive a
                            // string as on the HTTP path.
                            if (tCabinResponseBean != null) {
                                String responseStr = JsonHelper.toJson(tCabinResponseBean);
                                if (responseStr != null) {
                                    callBack.CallbackFunction(true, responseStr);
                                } else {
                                    callBack.CallbackFunction(false, null);
                                }
                            } else {
                                callBack.CallbackFunction(false, null);
                            }
                        }

                        @Override
                        public void onFail(int whatError, ResponseModel responseModel) {
                            // Reports false first, then logs the business code when a response
                            // model exists, with the error number as the message.
                            callBack.CallbackFunction(false, null);
                            LocalToneTcpMonitorTrace.sotpMonitor("detailPage", startTime,
                                    "10320664102", detailPageRequestModel.getRealServiceCode(),
                                    responseModel != null ? responseModel.getBusinessCode() : null, false, "" + whatError);
                        }
                    });
        }
    }

    @Override
    public void cancelSender() {
        // Only an HTTP send sets the client and tag, so this does nothing before any send or after
        // TCP-only sends. The cancel call runs on a fresh thread, not the caller's.
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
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
