/*
 * Fetches a user's integral value and forwards the reply body untouched to the CallBackObject.
 * getInstance stores the uid on a shared singleton. Send posts {"head", "UID"} asynchronously with
 * a 20 * 1000 timeout and calls back once the reply arrives. A transport failure or an empty body
 * reports false with null, while a non-empty body reports true with the raw text. No client or tag
 * is kept, so a sent request cannot be cancelled through this class.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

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
 * 获取用户积分
 *
 */
public class VtmImGetUserIntegralSend extends BaseSend {

    /**
     * Shared instance. uid is replaced on each getInstance call, so callers share whichever uid
     * was set last before Send.
     */
    private static VtmImGetUserIntegralSend instance = null;

    private String uid;

    private VtmImGetUserIntegralSend() {
    }

    public static VtmImGetUserIntegralSend getInstance(String uid) {
        if (instance == null) {
            instance = new VtmImGetUserIntegralSend();
        }
        instance.uid = uid;
        return instance;
    }

    /**
     * The body is {"head": ..., "UID": uid}. A JSONException is swallowed and the partial body is
     * sent.
     */
    private String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("head", CtripHTTPClient.buildRequestHead(null));
            json.put("UID", uid);
        } catch (JSONException e) {
        }
        return json.toString();
    }


    public void Send(final CallBackObject callBack) {
        final String url = TourConfig.getInstance().GetEnvURL("index_VtmImGetUserIntegral");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The failure line is printed only when a callback is present.
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                    System.out.println("onFailure--------HasCrmViewPermissionSend----->");
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    // An empty body is reported as a failure. A non-empty body is passed on as raw
                    // text with no parsing. Any exception, including one from the callback, is
                    // only logged.
                    if (!TextUtils.isEmpty(responseString)) {
                        System.out.println("responseString--VtmImGetUserIntegralSend----->" + responseString);
                        callBack.CallbackFunction(true, responseString);
                    } else if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                }
            }
        }, 1000 * 20);
    }


}
