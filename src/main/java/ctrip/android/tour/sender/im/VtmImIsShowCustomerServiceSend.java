/*
 * Asks the server whether the IsShow flag is on for one group id and hands the answer to a
 * caller's callback. getInstance stores the group id on one shared instance. buildRequest combines
 * that id with the common request head into a JSON body. Send posts the body asynchronously and
 * reports the result through CallBackObject. Because the instance is shared, Send posts the gid
 * from the most recent getInstance call, whoever made it.
 */
package ctrip.android.tour.sender.im;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否展示拉群入口
 */
public class VtmImIsShowCustomerServiceSend extends BaseSend {
    private static VtmImIsShowCustomerServiceSend instance = null;

    private String gid;

    private VtmImIsShowCustomerServiceSend() {
    }

    public static VtmImIsShowCustomerServiceSend getInstance(String gid) {
        if (instance == null) {
            if (instance == null) {
                instance = new VtmImIsShowCustomerServiceSend();

            }
        }
        // Overwritten on every call, so another getInstance between this call and Send changes
        // which group is queried.
        instance.gid = gid;
        return instance;
    }

    /**
     * The body has two keys: the standard head from CtripHTTPClient and GroupId, which is the
     * stored gid.
     */
    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            jsonObject.put("GroupId", gid);
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }

    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImIsShowCustomerService");
        CtripHTTPClient client = CtripHTTPClient.getNewClient();
        // The last argument is the timeout in milliseconds: 1000 * 20 gives 20 seconds.
        client.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure or timeout reports false with no data.
                if (callBack != null)
                    callBack.CallbackFunction(false, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody responseBody = response.body();
                byte[] bodyByteArray = responseBody.bytes();
                // The response bytes are decoded as UTF-8 before JSON parsing.
                String bodyString = new String(bodyByteArray, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(bodyString);
                    // If IsShow is missing or not a boolean, getBoolean throws and control goes to
                    // the catch below. That catch logs the error without invoking the callback.
                    boolean IsShow = jsonObject.getBoolean("IsShow");
                    if (callBack != null) {
                        callBack.CallbackFunction(IsShow, null);
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                }
            }
        }, 1000 * 20);
    }
}
