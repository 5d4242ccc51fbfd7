/*
 * Fetches a user token for a uid. getInstance stores the uid on a shared instance, and Send posts
 * it with the standard request head. A non-empty "userToken" string in the reply goes to the
 * callback with true. A network failure reports false with null. A reply with an empty or missing
 * token does not reach the callback at all; a missing token or an unparsable body is only logged.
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
import ctrip.foundation.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTokenSend extends BaseSend {

    private static UserTokenSend instance = null;

    private String uid;

    private UserTokenSend() {
    }

    /**
     * The uid is replaced on every call, so Send always uses the most recently given one.
     */
    public static UserTokenSend getInstance(String uid) {
        if (instance == null) {
            if (instance == null) {
                instance = new UserTokenSend();
            }
        }
        instance.uid = uid;
        return instance;
    }

    private String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("uid",uid);
        } catch (JSONException e) {
        }

        return request.toString();
    }



    @Override
    public void Send(final CallBackObject callBack) {
        String baseURL = TourConfig.getInstance().GetEnvURL("index_getUserToken");

        // A local client is used per Send, and no tag is kept for cancelling.
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResponseBody body = response.body();
                        byte[] bytes = body.bytes();
                        String responseString = new String(bytes, "utf-8");
                        try {
                            String userToken = new JSONObject(responseString).getString("userToken");
                            // An empty token triggers no callback, so a caller waiting on one gets
                            // neither true nor false.
                            if(StringUtil.isNotEmpty(userToken)){
                                callBack.CallbackFunction(true,userToken);
                            }
                        } catch (Exception e) {
                            // A parse failure, including a missing userToken key, is logged only,
                            // and the callback is not called.
                            LogUtil.e("TAG","解析失败---------->" + e.toString());
                        }
                    }
                }, 20 * 1000);



    }

}
