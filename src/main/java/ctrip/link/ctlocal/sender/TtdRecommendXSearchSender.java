/*
 * Posts a search for a product, depart date and destination city, together with the device's
 * location, locale, network type and app version, to the URL configured under
 * "Recommend_X_Search". The reply is delivered as a TtdRecommendXSearchInfo to a CallBackObject.
 * buildRequest assembles nested maps (clientInfo holding location and locale, plus the common
 * head) and serializes them with JsonHelper, and parseResponseData maps the whole reply onto the
 * info class. send stores the client and tag that cancelSender uses.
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
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.TtdRecommendXSearchInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.io.IOException;
import java.util.HashMap;

public class TtdRecommendXSearchSender extends BaseSend {
    private static final String TAG = "hsq";
    private CtripHTTPClient mHttpClient;
    private String mRetTag = "";
    private Context mContext;
    private String version = "0";
    private int networkType = 0;
    private int platformId = 2;
    private String region = "";
    private int languageId = 1;
    private long productId = -2;
    private String departDate = "";
    private long destinationCityId;
    private double lat;
    private double lon;
    private int locatedCityId;

    public TtdRecommendXSearchSender(Context context, double lat, double lon,  int locatedCityId, long productId, String departDate,long destinationCityId) {
        mContext = context;
        this.lat = lat;
        this.lon = lon;
        this.locatedCityId = locatedCityId;
        this.productId = productId;
        this.departDate = departDate;
        this.destinationCityId = destinationCityId;
    }

    private String buildRequest() {
        // result stays null unless serialization finishes, so any exception while building makes
        // the method return null.
        String result = null;
        HashMap<String, Object> rootMap = new HashMap<>();
        try {
            // Coordinates are sent as strings in Java's double text form; for example 31.23
            // becomes "31.23" and 0.0001 becomes "1.0E-4".
            String latitude = "" + lat;
            String longitude = "" + lon;
            networkType = AndroidUtil.GetNetworkTypeInt();
            try {
                // A stored "zh" gives 1 and "en" gives 2; any other value, or a failed read, keeps
                // the current languageId, which is 1 on a fresh instance.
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
            HashMap<String, Object> location = new HashMap<String, Object>();
            location.put("lat", latitude);
            location.put("lon", longitude);
            // cityId is the value cached by MultiDestinationUtils, while locatedCityId is the one
            // given to the constructor; both are sent.
            location.put("cityId", MultiDestinationUtils.getValidCacheCityId(mContext));
            location.put("locatedCityId", locatedCityId);
            HashMap<String, Object> locale = new HashMap<String, Object>();
            locale.put("languageId", languageId);
            locale.put("region", region);
            HashMap<String, Object> clientInfo = new HashMap<>();
            clientInfo.put("platformId", platformId);
            clientInfo.put("networkType", networkType);
            version = StaticData.getCtripAppVersion();
            if ("0".equals(version)) {
                version = "100000";
            }
            clientInfo.put("version", version);
            clientInfo.put("location", location);
            clientInfo.put("locale", locale);
            // The org.json head is round-tripped through its text into a HashMap, so JsonHelper
            // writes it as a nested JSON object.
            rootMap.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));
            rootMap.put("clientInfo", clientInfo);
            rootMap.put("productId", productId);
            rootMap.put("departDate", departDate);
            rootMap.put("destinationCityId", destinationCityId);
            result = JsonHelper.toJson(rootMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private TtdRecommendXSearchInfo parseResponseData(String data) {
        TtdRecommendXSearchInfo ttdRecommendXSearchInfo = null;
        try {
            // The reply is parsed, written back to text and parsed again into the info class; any
            // failure, including non-JSON text, is logged and yields null.
            JSONObject jsonObject = JSON.parseObject(data);
            String result = jsonObject.toString();
            ttdRecommendXSearchInfo = JSON.parseObject(result, TtdRecommendXSearchInfo.class);
        } catch (Exception e) {
            DdtLogUtil.e("TtdRecommendXSearchSender parseResponseData()中，解析失败---->" + e.toString());
        }
        return ttdRecommendXSearchInfo;
    }

    public void send(final CallBackObject callBack) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("Recommend_X_Search");
        // buildRequest runs once for this log line and again for the posted body, so the two can
        // differ if the saved language, network type or cached city changes in between.
        DdtLogUtil.e("TTD资源套系数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("TTD资源套系数据接口请求url：" + baseURL);
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (null != callBack) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(Response response) throws IOException {
                // Reading the body is outside the try, so an IOException here ends onResponse with
                // no callback.
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String data = new String(bytes, "utf-8");
                DdtLogUtil.e("TTD资源套系数据接口请求返回的数据：" + data);

                boolean delivered = false;
                try {
                    // A null parse result is reported as failure; if the callback throws, it is
                    // not called a second time.
                    TtdRecommendXSearchInfo responseData = parseResponseData(data);
                    if (null != callBack) {
                        delivered = true;
                        callBack.CallbackFunction(null != responseData, responseData);
                    }
                } catch (Exception e) {
                    if (null != callBack && !delivered) {
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    /**
     * Does nothing until send has stored a tag; the cancel runs on a new thread, so this method
     * does not wait for it.
     */
    public void cancelSender() {
        if (null != mHttpClient && !TextUtils.isEmpty(mRetTag)) {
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
