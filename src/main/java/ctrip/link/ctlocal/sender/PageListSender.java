/*
 * Builds a page-list search request from a position, sort type, tag IDs and search key, plus
 * device, network, language and region details. It sends the request over HTTP or through the
 * LocalTone TCP sender, depending on ABTestManager.tcpService(). buildRequest fills the shared
 * pageListRequestModel field and returns the HTTP body; send calls it first, so the TCP branch
 * sends the same filled model. In both branches the callback receives the response as a JSON
 * string rather than a parsed object. Each outcome is recorded with LocalToneTcpMonitorTrace,
 * timed from the start of send.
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
import ctrip.link.ctlocal.info.PageListWholeInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.tcp.LocalToneTcpMonitorTrace;
import ctrip.link.ctlocal.tcp.base.LocalToneBaseSender;
import ctrip.link.ctlocal.tcp.base.LocalToneResponseCallBack;
import ctrip.link.ctlocal.tcp.pagelist.PageListRequestModel;
import ctrip.link.ctlocal.tcp.pagelist.PageListResponseModel;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.ab.ABTestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageListSender extends BaseSend {

    private static final String TAG = "hsq";

    private Context mContext;

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private int networkType = 0;
    private int platformId = 2;
    private String version = "1";
    private int searchType = 1;
    private String searchKey = "1";
    private int sortType = 0;
    /**
     * Expected to hold an ArrayList of Integer; buildRequest casts it and widens each entry to
     * Long.
     */
    private Object tagIds;
    /**
     * pageIndex and pageSize are never assigned in this class, so both are sent as 0.
     */
    private int pageIndex = 0;
    private int pageSize = 0;

    /**
     * Keeps its previous value when the stored language is neither "zh" nor "en".
     */
    private int languageId = 1;   //1中文，2英文
    private String region = "";
    private double lat, lon;

    public PageListSender() {
    }


    /**
     * buildRequest fills this model and the TCP branch of send sends it, so it must be filled
     * before the TCP call.
     */
    PageListRequestModel pageListRequestModel = new PageListRequestModel();

    public PageListSender(Context context, double latitude, double longitude, int mSortType, Object tagIds, String SearchKey) {
        mContext = context;
        lat = latitude;
        lon = longitude;
        sortType = mSortType;
        this.tagIds = tagIds;
        searchKey = SearchKey;
    }


    /**
     * Device data is read at call time, so network type, version, language and region reflect the
     * moment of the request.
     */
    private String buildRequest() {

        Map<String, Object> request_object = new HashMap<String, Object>();
        try {
            // Coordinates are sent as strings made by Java's double-to-string conversion; for
            // example, 31.23 becomes "31.23".
            String LatStr = lat + "";
            String LonStr = lon + "";
            networkType = AndroidUtil.GetNetworkTypeInt();
            version = AndroidUtil.getStringVersionName(mContext);

            //languageId
            try {
                // A failure to read the stored language is printed and ignored, and the current
                // languageId is kept.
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

            //赋值
            pageListRequestModel.clientInfo.location.cityId = MultiDestinationUtils.getValidCacheCityId(mContext);
            pageListRequestModel.clientInfo.location.lat = LatStr;
            pageListRequestModel.clientInfo.location.lon = LonStr;
            pageListRequestModel.clientInfo.locale.languageId = languageId;
            pageListRequestModel.clientInfo.locale.region = region;
            pageListRequestModel.clientInfo.networkType = networkType;
            pageListRequestModel.clientInfo.platformId = platformId;
            pageListRequestModel.clientInfo.version = version;

            pageListRequestModel.searchParameter.searchType = searchType;
            pageListRequestModel.searchParameter.searchKey = searchKey;
            pageListRequestModel.searchParameter.sortType = sortType;

            // Each tag is widened to Long, so [3, 17] becomes [3L, 17L], and null or empty gives
            // an empty list. A tagIds value of another type throws here. The outer catch then
            // skips the head, clientInfo and searchParameter map entries, so the HTTP body comes
            // from an empty map, while the model keeps what was set above.
            ArrayList<Integer> intTagIds = (ArrayList<Integer>) tagIds;
            ArrayList<Long> longTagIds = new ArrayList<>();
            if(intTagIds!=null&&intTagIds.size()>0){
                for(Integer tag:intTagIds){
                    longTagIds.add(new Long(tag));
                }
            }

            pageListRequestModel.searchParameter.tagIds = longTagIds;

            pageListRequestModel.searchParameter.pageSetting.pageIndex = pageIndex;
            pageListRequestModel.searchParameter.pageSetting.pageSize = pageSize;

            // The head is added after the model is filled, so any earlier exception leaves it out
            // of the body.
            request_object.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));

            request_object.put("clientInfo", pageListRequestModel.clientInfo);
            request_object.put("searchParameter", pageListRequestModel.searchParameter);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Serialization sits outside the try, so it still runs after a failure above.
        String jsonStr = JsonHelper.toJson(request_object);
        return jsonStr;

    }

    public PageListWholeInfo parseResponseData(String responseStr) {

        PageListWholeInfo result = new PageListWholeInfo();
        return result;
    }


    public void send(final CallBackObject callBack) {

        final String requestStr = buildRequest();

        // Taken before either branch, so the monitor durations cover the whole round trip.
        final long startTime = System.currentTimeMillis();

        // When the TCP switch is off, the request goes over HTTP to the "local_page_list" URL;
        // otherwise the model goes to LocalToneBaseSender.
        if (!ABTestManager.tcpService()) {
            final String baseURL = LocalConfig.getInstance().GetEnvURL("local_page_list");

            DdtLogUtil.e("列表页buildRequest：" + requestStr);
            DdtLogUtil.e("列表页请求url：" + baseURL);

            mHttpClient = CtripHTTPClient.getNewClient();

            // Only this branch sets mHttpClient and mRetTag, so cancelSender cannot cancel a TCP
            // request.
            mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, requestStr,
                    new CtripHTTPCallback() {

                        @Override
                        public void onFailure(Request request, IOException exception) {
                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }
                            LocalToneTcpMonitorTrace.soaMonitor("pageList", startTime, "10320664101", baseURL, false, exception.getMessage());
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Success is recorded as soon as a response arrives, before the body
                            // is read.
                            LocalToneTcpMonitorTrace.soaMonitor("pageList", startTime, "10320664101", baseURL, true, null);
                            ResponseBody body = response.body();
                            byte[] byte_array = body.bytes();
                            String responseString = new String(byte_array, "utf-8");
                            DdtLogUtil.e("列表页请求返回的数据：" + responseString);

                            try {
                                if (callBack != null) {
                                    // The raw response string is passed on unparsed;
                                    // parseResponseData is not called.
                                    callBack.CallbackFunction(true, responseString);
                                }

                            } catch (Exception exception) {
                                if (callBack != null) {
                                    callBack.CallbackFunction(false, null);
                                }
                                exception.printStackTrace();
                            }
                        }

                    }, 20 * 1000);
        } else {
            LocalToneBaseSender.getInstance().sendLocalToneServer(pageListRequestModel, "pageList", new LocalToneResponseCallBack<PageListResponseModel>() {
                @Override
                public void onSuccess(PageListResponseModel localToneResponseBean) {
                    // The token is recorded when the response bean exists; otherwise null is
                    // recorded.
                    LocalToneTcpMonitorTrace.sotpMonitor("pageList", startTime, "10320664100", pageListRequestModel.getRealServiceCode(), localToneResponseBean != null ? localToneResponseBean.getToken() : null, true, null);

                    if (localToneResponseBean != null) {
                        // Re-serializing the model gives the callback the same string form as the
                        // HTTP branch. A null bean or a null string reports false.
                        String s = JsonHelper.toJson(localToneResponseBean);
                        if (s != null) {
                            callBack.CallbackFunction(true, s);
                        } else {
                            callBack.CallbackFunction(false, null);
                        }
                    } else {
                        callBack.CallbackFunction(false, null);
                    }
                }

                @Override
                public void onFail(int whatError, ResponseModel responseModel) {
                    callBack.CallbackFunction(false, null);
                    // The error code goes to the monitor as a string, with the business code added
                    // when a response model is present.
                    LocalToneTcpMonitorTrace.sotpMonitor("pageList", startTime, "10320664100", pageListRequestModel.getRealServiceCode(), responseModel != null ? responseModel.getBusinessCode() : null, false, "" + whatError);
                }
            });
        }

    }


    public void cancelSender() {

        // Returns at once unless an HTTP send has stored a client and a non-empty tag.
        if (mHttpClient == null || TextUtils.isEmpty(mRetTag)) {
            return;
        }

        // Cancels on a separate thread and only prints failures.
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
