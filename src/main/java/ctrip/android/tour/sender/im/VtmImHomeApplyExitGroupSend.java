/*
 * Asks the server to take the current user out of a group and reports whether it succeeded.
 * getInstance stores the group id on a shared singleton, and Send posts it as Gid with a standard
 * head. The reply's Status boolean becomes the flag passed to the CallBackObject. A transport
 * failure, malformed JSON or a missing Status each report false with null.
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
 * 退出群聊
 */
public class VtmImHomeApplyExitGroupSend extends BaseSend {
    private static VtmImHomeApplyExitGroupSend instance = null;
    private String gid;

    private static String TAG = "kdoe";

    private VtmImHomeApplyExitGroupSend() {
    }

    /**
     * Each call overwrites gid on the one shared instance, so the id sent is the latest one set
     * before Send.
     */
    public static VtmImHomeApplyExitGroupSend getInstance(String gid) {
        if (instance == null) {
            instance = new VtmImHomeApplyExitGroupSend();
        }
        instance.gid = gid;
        return instance;
    }


    /**
     * The body is {"head": ..., "Gid": gid}. A JSONException is swallowed and the partial body is
     * sent.
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("Gid", gid);
        } catch (JSONException e1) {
        }
        return request.toString();
    }

    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImHomeApplyExitGroup");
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
                    JSONObject json = new JSONObject(responseString);
                    // For example, {"Status":true} gives (true, null) and {"Status":false} gives
                    // (false, null). getBoolean also accepts the strings "true" and "false".
                    boolean Status = json.getBoolean("Status");
                    if (callBack != null) {
                        callBack.CallbackFunction(Status, null);
                    }
                } catch (Exception e) {
                    // If the callback itself throws, it is called again here with false.
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                    if (callBack != null)
                        callBack.CallbackFunction(false, null);
                }
            }
        }, 1000 * 20);
    }
}
