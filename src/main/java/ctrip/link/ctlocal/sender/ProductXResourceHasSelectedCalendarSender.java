/*
 * Posts a price-calendar query for one product paired with one chosen resource and hands the raw
 * reply body to the callback as a string. buildRequest puts fixed fields, the app's integer
 * version code and the product and resource ids into a JSON object with a common head. send posts
 * that object with a new client and keeps the tag that cancelSender later uses to cancel.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductXResourceHasSelectedCalendarSender extends BaseSend {

    private static final String TAG = "hsq";

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private Context mContext;
    /**
     * Capitalized fields match the request keys. Version is overwritten with the app version code
     * on each buildRequest, while Channel, SearchType and RequestOption are never reassigned and
     * always go out as their defaults.
     */
    private int Version = 1;
    private String Channel = "Hybrid";
    private long productId = -2;
    private long ResourceId = -2;
    private int SearchType = 1;
    private String RequestOption = "PriceCalendars";

    public ProductXResourceHasSelectedCalendarSender(Context mContext, long productId, long ResourceId) {
        this.mContext = mContext;
        this.productId = productId;
        this.ResourceId = ResourceId;
    }

    /*
     * 请求报文：head（公共头部信息）、Version、Channel、ProductIds、SearchType、RequestOption、
     * Resources（ProductId 与 ResourceId 组成的列表）
     */

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            Version = AndroidUtil.getIntVersionCode(mContext);
            // The product id appears twice: alone in ProductIds, and paired with the resource id
            // in Resources. For productId 5 and ResourceId 7, the body holds ProductIds [5] and
            // Resources [{ProductId 5, ResourceId 7}].
            ArrayList<Long> ProductIds = new ArrayList<Long>();
            ProductIds.add(productId);
            ArrayList<Object> Resources = new ArrayList<Object>();
            HashMap<String, Long> map = new HashMap<String, Long>();
            map.put("ProductId", productId);
            map.put("ResourceId", ResourceId);
            Resources.add(map);
            request.put("Version", Version);
            request.put("Channel", Channel);
            request.put("ProductIds", ProductIds);
            request.put("SearchType", SearchType);
            request.put("RequestOption", RequestOption);
            request.put("Resources", Resources);

            JSONObject fastJsonObject = new JSONObject();
            // The head is built as an org.json object, converted to a map and copied into a
            // fastjson object. If that fails, an empty head object is still added.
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

        String baseURL = LocalConfig.getInstance().GetEnvURL("product_X_resource_has_selected_calendar");
        // buildRequest runs once for this log line and again for the post body below, so the
        // version code and head are read twice per send.
        DdtLogUtil.e("已选择产品X资源套系价格日历数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("已选择产品X资源套系价格日历数据接口请求url：" + baseURL);

        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is decoded as UTF-8 and passed through unparsed; a callback that throws
                // is called again with false.
                ResponseBody body = response.body();
                byte bytes[] = body.bytes();
                String responseString = new String(bytes, "utf-8");
                DdtLogUtil.e("已选择产品X资源套系价格日历数据接口请求返回的数据：" + responseString);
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
        // Does nothing until send has stored a client and a non-empty tag; the cancel runs on its
        // own thread.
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
