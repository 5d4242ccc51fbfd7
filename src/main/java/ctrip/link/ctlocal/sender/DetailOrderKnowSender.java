/*
 * Fetches the booking notes for one product from product_booking_note and turns the note items
 * into DetailOrderKnowInfo objects. buildRequest assembles the clientInfo block, the product id
 * and the common request head. clientInfo holds the location (city ids and coordinates), the
 * locale, the network type, the platform and the app version. send posts the body asynchronously
 * and passes the parsed list to the callback, reporting a null list as failure. The client and
 * request tag are kept in fields so that cancelSender can cancel the request.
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
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.DetailOrderKnowInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;
import ctrip.link.ctlocal.util.StaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单重要信息说明
 */

public class DetailOrderKnowSender extends BaseSend{
    /**
     * @const TAG
     */
    private static final String TAG = "hsq";
    /**
     * 网络数据请求对象
     */
    private CtripHTTPClient mHttpClient;
    /**
     * 请求应答回调函数标识
     */
    private String mRetTag = "";
    private int networkType = 0;
    private int platformId = 2;
    private String version = "0";
    /**
     * Holds a placeholder until the constructor stores the real product id.
     */
    private long productId = -1L;
    /**
     * Because this is a field, its value carries over from one build to the next. It is changed
     * only when the stored language is zh or en.
     */
    private int languageId = 1;
    /**
     * Overwritten on each build from the device country and region.
     */
    private String region = "";
    /**
     * 请求参数
     */
    private Context mContext;
    private double lat = 0;
    private double lon = 0;

    /**
     * 必填参数通过构造方法传递
     */
    public DetailOrderKnowSender(Context context, double lat, double lon, long producyId) {
        super();
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
        this.productId = producyId;
    }

    /**
     * 封装请求数据
     *
     * @return String
     */
    private String buildRequest() {
        JSONObject params = new JSONObject();
        try {
            String latStr = lat + "";
            String lonStr = lon + "";
            networkType = AndroidUtil.GetNetworkTypeInt();
            Map<String, Object> clientInfo = new HashMap<>();
            Map<String, Object> location = new HashMap<>();
            location.put("cityId", MultiDestinationUtils.getValidCacheCityId(mContext));
            location.put("lat", latStr);
            location.put("lon", lonStr);
            // The city currently in use and the located city are sent separately, as cityId and
            // locatedCityId.
            location.put("locatedCityId", StaticData.getValidLocateCityId());
            clientInfo.put("location", location);
            try {
                // Reads the saved object named language: zh sets languageId to 1 and en sets it to
                // 2. Any other value, a missing value or a read failure leaves languageId as it
                // was.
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
            Map<String, Object> locale = new HashMap<>();
            locale.put("languageId", languageId);
            locale.put("region", region);
            clientInfo.put("locale", locale);
            clientInfo.put("networkType", networkType);
            clientInfo.put("platformId", platformId);



            version = StaticData.getCtripAppVersion();
            // An app version of "0" is sent as "100000" instead.
            if ("0".equals(version)){
                version = "100000";
            }

            clientInfo.put("version", version);
            params.put("clientInfo", clientInfo);
            params.put("productId",productId);
            JSONObject head = new JSONObject();
            // A failure while building the head is caught here, and head is then sent as an empty
            // object.
            try {
                org.json.JSONObject requestHead = CtripHTTPClient.buildRequestHead(null);
                Map<String, Object> map = AndroidUtil.jsonToMap(requestHead);
                head.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("head", head);
        } catch (Exception e) {
            // After an outer failure the partly filled params object is still returned as the
            // body.
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * 解析返回数据
     * @param data
     * @return
     */
    public ArrayList<DetailOrderKnowInfo> parseResponseData(String data){
        // Starts empty and is replaced by the parse result, or set to null on failure.
        ArrayList<DetailOrderKnowInfo> knowList = new ArrayList<>();
        try{
            JSONObject jsonObject = JSON.parseObject(data);
            // A missing productBookingNote or items value makes a call on null throw. The catch
            // below turns that into a null result.
            JSONArray jsonArray = jsonObject.getJSONObject("productBookingNote").getJSONArray("items");
            // The items array is turned back into a string and parsed as a list of
            // DetailOrderKnowInfo.
            knowList = (ArrayList<DetailOrderKnowInfo>) JSON.parseArray(jsonArray.toString(), DetailOrderKnowInfo.class);
        }catch (Exception e){
            knowList = null;
            DdtLogUtil.e("DetailOrderKnowSender parseResponseData()中，解析失败---->" + e.toString());
        }
        return knowList;
    }

    /**
     * 发起请求
     */
    public void send(final CallBackObject callBack) {
        final String url = LocalConfig.getInstance().GetEnvURL("product_booking_note");

        // buildRequest runs twice, once for this log line and once for the post. The language and
        // network values are therefore read twice.
        DdtLogUtil.e("预订须知buildRequest：" + buildRequest());
        DdtLogUtil.e("预订须知：" + url);

        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(url,
                buildRequest(), new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request req, IOException e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response res) throws IOException {
                        ResponseBody myResBody = res.body();
                        byte include[] = myResBody.bytes();
                        String response = new String(include, "utf-8");

                        DdtLogUtil.e("预订须知请求返回的数据：" + response);

                        try {
                            ArrayList<DetailOrderKnowInfo> temp = parseResponseData(response);
                            // On a null parse result the callback reports failure with null.
                            if (callBack != null) {
                                callBack.CallbackFunction(temp != null, temp);
                            }
                        } catch (Exception e) {
                            // If the callback itself throws, it is invoked again reporting
                            // failure.
                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }
                            e.printStackTrace();
                        }
                    }
                }, DEFAULT_TIMEOUT);
    }

    /**
     * 取消请求对象
     */
    public void cancelSender() {
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
            // Cancellation runs on a new thread, so this method returns at once. The thread reads
            // the tag from the field when it runs.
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
