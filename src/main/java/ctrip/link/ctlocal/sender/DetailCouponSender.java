/*
 * Requests promotion data for one product on the detail page. The constructor fixes the context,
 * coordinates and product id. send builds a JSON body and posts it to detail_promotion_search. The
 * body holds the common request head, the product id in a one-element list, and a clientInfo block
 * with city, coordinates, network type, platform and app version. The promotions of the first
 * returned product are parsed into DetailPromotionInfo objects for the callback. The HTTP client
 * and request tag are kept in fields for cancelSender.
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
import ctrip.link.ctlocal.info.DetailPromotionInfo;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;
import ctrip.link.ctlocal.util.StaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 详情页优惠券信息
 */

public class DetailCouponSender extends BaseSend{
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
    /**
     * Overwritten from AndroidUtil each time a request body is built.
     */
    private int networkType = 0;
    /**
     * Sent as the platform id on every request and never changed.
     */
    private int platformId = 2;
    /**
     * Replaced on each build by the app version from StaticData.
     */
    private String version = "0";
    /**
     * Holds a placeholder until the constructor stores the real product id.
     */
    private long productId = -2L;
    private Context mContext;
    private double lat = 0;
    private double lon = 0;

    /**
     * 必填参数通过构造方法传递
     */
    public DetailCouponSender(Context context, double lat, double lon, long producyId) {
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
        String result = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            org.json.JSONObject head = CtripHTTPClient.buildRequestHead(null);
            params.put("head", JsonHelper.parseObject(head.toString(),HashMap.class));
            // The service takes a list of product ids, and this sender puts exactly one id in it.
            ArrayList<Long> productIds = new ArrayList<>();
            productIds.add(productId);
            params.put("productIds",productIds);
            // Coordinates are sent as strings; for example, a lat of 31.2 becomes "31.2".
            String latStr = lat + "";
            String lonStr = lon + "";
            networkType = AndroidUtil.GetNetworkTypeInt();
            version = StaticData.getCtripAppVersion();
            // An app version of "0" is sent as "100000" instead.
            if ("0".equals(version)){
                version = "100000";
            }
            Map<String, Object> clientInfo = new HashMap<>();
            Map<String, Object> location = new HashMap<>();
            // The city id comes from the cached value that MultiDestinationUtils considers valid.
            location.put("cityId", MultiDestinationUtils.getValidCacheCityId(mContext));
            location.put("lat", latStr);
            location.put("lon", lonStr);
            clientInfo.put("location", location);
            clientInfo.put("networkType", networkType);
            clientInfo.put("platformId", platformId);
            clientInfo.put("version", version);
            params.put("clientInfo", clientInfo);
            result = JsonHelper.toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly filled map is still serialized. The body then carries whatever
            // fields were added before the exception, instead of being null.
            result = JsonHelper.toJson(params);
        }
        return result;
    }


    private ArrayList<DetailPromotionInfo> parseResponseData(String data){
        ArrayList<DetailPromotionInfo> detailPromotionInfos = null;
        try{
            JSONObject jsonObject = JSON.parseObject(data);
            // Only the first entry of productPromotions is read. An empty array leaves the result
            // null, which send reports as failure. A missing array throws inside the try and also
            // ends as null.
            if (jsonObject != null && jsonObject.getJSONArray("productPromotions").size()>0 ){
                // The promotions array of the first product is turned back into a string and
                // parsed as a list of DetailPromotionInfo.
                detailPromotionInfos = (ArrayList<DetailPromotionInfo>) JSON.parseArray(jsonObject.getJSONArray("productPromotions").getJSONObject(0).getJSONArray("promotions").toString(), DetailPromotionInfo.class);
            }
        }catch (Exception e){
            detailPromotionInfos = null;
            DdtLogUtil.e("DetailCouponSender()中，解析失败---->" + e.toString());
        }
        return detailPromotionInfos;
    }

    /**
     * 发起请求
     *
     * */
    public void send(final CallBackObject callBack) {
        // The body is built once, and the same string is both logged and posted.
        String requestStr = buildRequest();
        final String url = LocalConfig.getInstance().GetEnvURL("detail_promotion_search");
        DdtLogUtil.e("详情页优惠券信息buildRequest：" + requestStr);
        DdtLogUtil.e("详情页优惠券信息请求url：" + url);
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(url,
                requestStr, new CtripHTTPCallback() {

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
                        DdtLogUtil.e("详情页优惠券信息请求返回的数据：" + response);
                        try {
                            ArrayList<DetailPromotionInfo> temp = parseResponseData(response);
                            // A null parse result reports failure with null.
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
            // The tag is copied before the thread starts, so the thread cancels the request that
            // was current at this call even if a later send replaces mRetTag.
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
