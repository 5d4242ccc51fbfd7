/*
 * Fetches the resource packages available for one product on a given use date and returns them to
 * the callback as parsed objects, not raw text. buildRequest assembles the version code, channel,
 * product id, date and a common head, and send posts the result. The reply goes through
 * parseResponseData, which maps the XItems array into ProductXResourceListInfo objects. The
 * callback's success flag follows whether parsing produced a list, and cancelSender cancels by the
 * stored request tag.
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
import ctrip.link.ctlocal.info.ProductXResourceListInfo;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ProductXResourceListSender extends BaseSend {

    private static final String TAG = "hsq";

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private Context mContext;
    private int Version = 1;
    private String Channel = "Hybrid";
    private long productId = -2;
    /**
     * Sent exactly as given; no date format is checked here.
     */
    private String UseDate = "";

    public ProductXResourceListSender(Context mContext, long productId, String UseDate) {
        this.mContext = mContext;
        this.productId = productId;
        this.UseDate = UseDate;
    }

    /*
     * 请求报文：head（公共头部信息）、Version（客户端版本号）、Channel（渠道）、productId、UseDate
     */

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            // Replaced by the app's integer version code on each call. If reading it throws, no
            // key has been put yet, so an empty JSON object is returned.
            Version = AndroidUtil.getIntVersionCode(mContext);

            request.put("Version", Version);
            request.put("Channel", Channel);
            request.put("productId", productId);
            request.put("UseDate", UseDate);


            // The head is converted from the org.json form into a map and copied in. A failure
            // here still leaves an empty head object in the request.
            JSONObject fastJsonObject = new JSONObject();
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

    /**
     * Returns the XItems array mapped to info objects, and an empty array gives an empty list.
     * Unparsable text, a reply without XItems (getJSONArray then yields null and toString throws)
     * or any other exception gives null instead.
     */
    public ArrayList<ProductXResourceListInfo> parseResponseData(String response) {
        ArrayList<ProductXResourceListInfo> list = new ArrayList<>();
        JSONObject rootObject = null;
        JSONArray extArray = null;
        try {
            rootObject = JSON.parseObject(response);
            extArray = rootObject.getJSONArray("XItems");
            list = (ArrayList<ProductXResourceListInfo>) JSON.parseArray(extArray.toString(), ProductXResourceListInfo.class);
        } catch (Exception e) {
            // null, not an empty list, is how send tells a parse failure apart from a reply with
            // no items.
            list = null;
            DdtLogUtil.e("ProductXResourceListSender parseResponseData()中，解析失败---->" + e.toString());
        }
        return list;
    }


    @Override
    public void send(final CallBackObject callBack) {

        String baseURL = LocalConfig.getInstance().GetEnvURL("product_X_resource_list");
        // buildRequest runs here for logging and again for the post body, so the version code and
        // head are read twice.
        DdtLogUtil.e("产品X资源套系数据接口buildRequest：" + buildRequest());
        DdtLogUtil.e("产品X资源套系数据接口请求url：" + baseURL);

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
                ResponseBody body = response.body();
                byte bytes[] = body.bytes();
                String responseString = new String(bytes, "utf-8");
                DdtLogUtil.e("产品X资源套系数据接口请求返回的数据：" + responseString);
                try {
                    // The callback receives the parsed list object rather than the response
                    // string, so receivers must treat the second argument as a list of
                    // ProductXResourceListInfo.
                    ArrayList<ProductXResourceListInfo> productXResourceListInfoArrayList = parseResponseData(responseString);
                    // When parsing returns null, the callback is called with false.
                    if (callBack != null) {
                        callBack.CallbackFunction(null != productXResourceListInfoArrayList, productXResourceListInfoArrayList);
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
        // Does nothing until send has stored a client and a non-empty tag; cancellation runs on a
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
