/*
 * Posts a price-calendar query for a product over a date range when no resource has been chosen,
 * and hands the raw reply text to the callback. buildRequest places the product id, the start and
 * end dates and a common head into one JSON object. send posts it with a fresh client and keeps
 * the returned tag, so cancelSender can cancel the request on a background thread.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.io.IOException;
import java.util.Map;

public class ProductXResourceNotSelectCalendarSender extends BaseSend{

    private static final String TAG = "hsq";

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private Context mContext;
    private long productId = -2;
    /**
     * Both dates are sent as the given strings, empty by default; their format and order are not
     * checked here.
     */
    private String startDate = "";
    private String endDate = "";

    public ProductXResourceNotSelectCalendarSender(Context mContext,long productId,String startDate,String endDate){
        this.mContext = mContext;
        this.productId = productId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /*
     * 请求报文：head（公共头部信息）、productId、startDate（开始日期）、endDate（结束日期）
     */

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            // Unlike the other product senders, no version code or channel is included, so
            // building the body does not read the context.
            request.put("productId", productId);
            request.put("startDate", startDate);
            request.put("endDate", endDate);
            JSONObject fastJsonObject = new JSONObject();
            // If the head cannot be built, an empty head object is still added, so the key is
            // present.
            try {
                org.json.JSONObject orgJsonObject = CtripHTTPClient.buildRequestHead(null);
                Map<String, Object> jsonToMap = AndroidUtil.jsonToMap(orgJsonObject);
                fastJsonObject.putAll(jsonToMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.put("head", fastJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    @Override
    public void send(final CallBackObject callBack) {

        String baseURL = LocalConfig.getInstance().GetEnvURL("product_X_resource_not_select_calendar");
        // buildRequest runs for this log line and again for the post body, building the head
        // twice.
        DdtLogUtil.e("未选择产品X资源套系价格日历数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("未选择产品X资源套系价格日历数据接口请求url：" + baseURL);

        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(callBack != null){
                    callBack.CallbackFunction(false,null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The reply is decoded as UTF-8 and handed over unparsed, so callers must parse
                // the calendar themselves.
                ResponseBody body = response.body();
                byte bytes[] = body.bytes();
                String responseString = new String(bytes, "utf-8");
                DdtLogUtil.e("未选择产品X资源套系价格日历数据接口请求返回的数据：" + responseString);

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

    }

    @Override
    public void cancelSender() {
        // Only acts after send has stored a client and a non-empty tag; the cancel call runs on a
        // new thread.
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
