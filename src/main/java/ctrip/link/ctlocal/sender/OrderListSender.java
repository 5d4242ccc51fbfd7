/*
 * Requests one page of the order list by posting a JSON body to the "order_list" endpoint and
 * passing the parsed OrderListWholeInfo to a CallBackObject. The page number comes from the
 * constructor, while content type, request code, order type and page size are fixed fields. send
 * builds the body, posts it asynchronously with a 20-second timeout, and stores the client and tag
 * that cancelSender needs.
 */
package ctrip.link.ctlocal.sender;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.OrderListWholeInfo;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OrderListSender extends BaseSend {

    private static final String TAG = "hsq";

    private Context mContext;

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";


    private String contentType = "json";

    private String requestCode = "YOUR_REQUEST_CODE";

    private int orderType = 1;

    private int pageNo = 1;

    /**
     * Sent as pageSize. It is never changed in this class, so every page asks for 10 orders.
     */
    private int pageSize = 10;

    /**
     * myPageNo is used as given with no range check, so the caller decides whether pages start at
     * 1, the field default.
     */
    public OrderListSender(Context context, int myPageNo) {

        mContext = context;
        pageNo = myPageNo;
    }


    /**
     * The head is converted back into a HashMap so that it nests as an object. On any exception
     * the error is printed and null is returned instead of a partial body.
     */
    private String buildRequest() {

        String request = null;

        Map<String, Object> request_object = new HashMap<String, Object>();
        try {

            request_object.put("head", JsonHelper.parseObject(CtripHTTPClient.buildRequestHead(null).toString(), HashMap.class));

            request_object.put("contentType", contentType);
            request_object.put("requestCode", requestCode);
            request_object.put("orderType", orderType);
            request_object.put("pageNo", pageNo);
            request_object.put("pageSize", pageSize);

            request = JsonHelper.toJson(request_object);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return request;

    }

    private OrderListWholeInfo parseResponseData(String json) {

        OrderListWholeInfo result = null;
        try {
            // Any parse failure yields null, and onResponse reports that as a failure.
            result = JsonHelper.parseObject(json, OrderListWholeInfo.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }


    public void send(final CallBackObject callBack) {

        final String baseURL = LocalConfig.getInstance().GetEnvURL("order_list");

        // buildRequest runs for this log line and again for the post.
        DdtLogUtil.e("订单列表页数据接口buildRequest："+buildRequest());
        DdtLogUtil.e("订单列表页数据接口请求url："+baseURL);

        mHttpClient = CtripHTTPClient.getNewClient();

        // Each send makes a new client, and the tag returned here is the one cancelSender cancels.
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    public void onFailure(Request request, IOException exception) {

                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }

                    }

                    public void onResponse(Response response) throws IOException {

                        ResponseBody body = response.body();
                        // Reading the body sits outside the try, so an IOException here escapes
                        // onResponse without reaching callBack.
                        byte[] byte_array = body.bytes();
                        String responseString = new String(byte_array, "utf-8");
                        DdtLogUtil.e("订单列表页数据接口请求返回的数据：" + responseString);

                        try {

                            OrderListWholeInfo data = parseResponseData(responseString);

                            if (callBack != null) {
                                // Success is reported only when parsing produced an object, so a
                                // malformed body gives false with null.
                                callBack.CallbackFunction(data != null, data);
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

        // Skips cancelling when send has not run yet or produced no tag.
        if (mHttpClient == null || TextUtils.isEmpty(mRetTag)) {
            return;
        }

        // Cancelling happens on a separate thread, and its exceptions are only printed.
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
