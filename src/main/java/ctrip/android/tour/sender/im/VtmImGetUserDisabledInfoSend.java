/*
 * Asks the server whether the logged-in user is disabled and passes any message to the
 * CallBackObject. Send builds a body from ChatLoginUtil's login uid and posts it asynchronously.
 * On a reply it reports true with the Message text when IsDisabled is true, and true with null
 * otherwise. Only a transport failure reports false.
 */
package ctrip.android.tour.sender.im;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户禁用信息
 *
 */
public class VtmImGetUserDisabledInfoSend extends BaseSend {

    /**
     * Holds no per-request state, so the one shared instance can be reused for every call.
     */
    private static VtmImGetUserDisabledInfoSend instance = null;

    private VtmImGetUserDisabledInfoSend() {
    }

    public static VtmImGetUserDisabledInfoSend getInstance() {
        if (instance == null) {
            instance = new VtmImGetUserDisabledInfoSend();
        }
        return instance;
    }


    /**
     * The uid is read at build time, so it reflects whoever is logged in when Send is called. A
     * JSONException leaves the partly built body to be sent.
     */
    private String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("head", CtripHTTPClient.buildRequestHead(null));
            String uid = ChatLoginUtil.getLoginUid();
            json.put("UID", uid);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImGetUserDisabledInfo");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null)
                    callBack.CallbackFunction(false, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    boolean IsDisabled = jsonObject.getBoolean("IsDisabled");
                    // For example, {"IsDisabled":true,"Message":"m"} gives (true, "m"), while
                    // {"IsDisabled":false} gives (true, null).
                    if (IsDisabled == true) {
                        String message = jsonObject.getString("Message");
                        callBack.CallbackFunction(true, message);
                    } else {
                        callBack.CallbackFunction(true, null);
                    }
                } catch (Exception e) {
                    // Unparsable JSON or a missing IsDisabled field is treated like not disabled:
                    // the callback still gets true with null.
                    e.printStackTrace();
                    callBack.CallbackFunction(true, null);
                }
            }
        }, 1000 * 20);
    }
}
