/*
 * Fetches tour order management entries for a given list of order IDs by posting a JSON body
 * asynchronously and passing the parsed list to a CallBackObject. send builds the body with
 * buildRequest, posts it with a 20-second timeout, and parses the reply with parseResponseData.
 * parseResponseData rethrows parse errors so that onResponse can report failure. send also stores
 * the client and request tag that cancelSender uses, so cancelling has an effect only after send
 * has run.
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
import ctrip.link.ctlocal.info.TourOrderManageInfo;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderCommentSender extends BaseSend {

    private static final String TAG = "hsq";

    private Context mContext;

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    /**
     * Set by the constructor and serialized as the OrderIDs array in every request; nothing checks
     * for an empty list, so an empty list is still sent.
     */
    private ArrayList<String> OrderIDs = new ArrayList<>();

    public OrderCommentSender(Context context ,ArrayList<String> OrderIDs2) {
        mContext = context;
        OrderIDs = OrderIDs2;
    }

    /**
     * Combines the common request head with the order IDs and the fixed channel and client version
     * values. The head is read back into a HashMap so that it nests as a JSON object. Any failure
     * is printed and null is returned.
     */
    private String buildRequest() {

        String request = null;

        Map<String, Object> request_object = new HashMap<String, Object>();
        try {
            request_object.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null)
                    .toString(), HashMap.class));

            request_object.put("OrderIDs", OrderIDs);
            request_object.put("channel", "Html5");
            request_object.put("ClientVersion", "7.8");

            request = JsonHelper.toJson(request_object);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return request;

    }

    private ArrayList<TourOrderManageInfo> parseResponseData(String json) {

        // Stays null when JSON.parseObject returns null, and onResponse then reports success with
        // null data.
        ArrayList<TourOrderManageInfo> result = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if(jsonObject!=null){
                JSONArray list = jsonObject.getJSONArray("TourOrderManageList");
                // A missing TourOrderManageList makes list.toString() throw, which lands in the
                // catch and is passed on to the caller.
                result = (ArrayList<TourOrderManageInfo>) JSONArray.parseArray(list.toString(), TourOrderManageInfo.class);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception);
        }

        return result;
    }


    public void send(final CallBackObject callBack) {

        final String baseURL = LocalConfig.getInstance().GetEnvURL("tour_order_manage_list");

        // buildRequest runs once for this log line and again for the post, so the logged body and
        // the sent body are built separately from the same fields.
        DdtLogUtil.e("订单点评接口buildRequest："+buildRequest());
        DdtLogUtil.e("订单点评接口请求url："+baseURL);

        mHttpClient = CtripHTTPClient.getNewClient();

        // The returned tag identifies this request for cancelSender. Each send creates a new
        // client, so a later send replaces the client that a cancel would reach.
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    public void onFailure(Request request, IOException exception) {

                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }

                    }

                    public void onResponse(Response response) throws IOException {

                        ResponseBody body = response.body();
                        // Reading the body comes before the try below, so an IOException here
                        // leaves onResponse without going through callBack.
                        byte[] byte_array = body.bytes();
                        String responseString = new String(byte_array, "utf-8");
                        DdtLogUtil.e("订单点评接口请求返回的数据：" + responseString);

                        try {

                            // Parse errors are thrown from parseResponseData, so a bad body
                            // reports failure below.
                            ArrayList<TourOrderManageInfo> data = parseResponseData(responseString);

                            if (callBack != null) {
                                callBack.CallbackFunction(true, data);
                            }

                        } catch (Exception exception) {

                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }

                            exception.printStackTrace();
                        }

                    }

                }, 20 * 1000);

    }


    public void cancelSender() {

        // There is nothing to cancel until send has stored a client and a non-empty tag.
        if (mHttpClient == null || TextUtils.isEmpty(mRetTag)) {
            return;
        }

        // The cancel call runs on its own thread, and any exception it throws is only printed.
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
