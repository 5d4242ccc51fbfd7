/*
 * Posts one selected resource (token, count, use dates) for a shopping id to the URL configured
 * under "product_X_resource_shopping_detail_update" and hands the raw reply text to a
 * CallBackObject. The constructor fixes the request values, and buildRequest turns them into a
 * fastjson object with the common request head under "head". send posts that body with a 20000
 * timeout and stores the client and tag that cancelSender later uses.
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
import java.util.HashMap;
import java.util.Map;

public class ShoppingDetailUpdateSender extends BaseSend {
    private Context mContext;
    private String mRetTag = "";
    private final static String TAG = "hsq";
    private int Version = 1;
    private String Channel = "Hybrid";
    private String ShoppingId = "";
    /**
     * Derived from salesChannel in buildRequest, not set directly.
     */
    private String ResourceType = "0";
    private String Token = "";
    private int Count = 1;
    private String UseDate = "";
    private String UseEndDate = "";
    private int SegmentId = 1;
    private int salesChannel = 1;
    private CtripHTTPClient mHttpClient;

    public ShoppingDetailUpdateSender(Context context, String shoppingId, String token, int count,
                                      String useDate, String useEndDate, int salesChannel) {
        mContext = context;
        ShoppingId = shoppingId;
        Token = token;
        Count = count;
        UseDate = useDate;
        UseEndDate = useEndDate;
        this.salesChannel = salesChannel;
    }

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            // This call runs before any put, so if it throws the catch returns "{}"; otherwise the
            // app's version code replaces the default 1.
            Version = AndroidUtil.getIntVersionCode(mContext);
            request.put("Version", Version);
            request.put("Channel", Channel);
            request.put("ShoppingId", ShoppingId);
            // salesChannel 1 maps to "0" and 2 to "4"; any other value keeps the field's current
            // value, which stays "0", so salesChannel 3 sends "0".
            if(salesChannel == 1){
                ResourceType = "0";
            }else if(salesChannel == 2){
                ResourceType = "4";
            }
            request.put("ResourceType", ResourceType);
            HashMap<String, Object> SelectedResources = new HashMap<String, Object>();
            SelectedResources.put("Token", Token);
            // SegmentId is never changed from 1 in this class, so every request sends segment 1.
            SelectedResources.put("SegmentId", SegmentId);
            SelectedResources.put("Count", Count);
            SelectedResources.put("UseDate", UseDate);
            SelectedResources.put("UseEndDate", UseEndDate);
            request.put("SelectedResources", SelectedResources);
            // The head comes from org.json, so it is copied through a plain map into a fastjson
            // object; if that fails, the inner catch still sends an empty "head" and keeps the
            // rest of the body.
            com.alibaba.fastjson.JSONObject fastJsonObject = new com.alibaba.fastjson.JSONObject();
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

    public void send(final CallBackObject callBack) {
        String baseURL = LocalConfig.getInstance().GetEnvURL("product_X_resource_shopping_detail_update");
        DdtLogUtil.e("更新X资源套系数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("更新X资源套系数据接口请求url：" + baseURL);
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (null != callBack) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reading the body sits outside the try, so an IOException here leaves onResponse
                // without any callback.
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String data = new String(bytes, "utf-8");
                DdtLogUtil.e("更新X资源套系数据接口请求返回的数据：" + data);

                // Any reply text counts as success, with no check of its content; the catch is
                // reached only if the callback itself throws, and then it is called again with
                // (false, null).
                try {
                    if (null != callBack) {
                        callBack.CallbackFunction(true, data);
                    }
                } catch (Exception e) {
                    if (null != callBack) {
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
