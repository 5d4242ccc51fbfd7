/*
 * Builds a push-message JSON body for the logged-in user and posts it asynchronously to a fixed
 * endpoint, reading the reply as UTF-8 text without passing it on. getInstance hands out one
 * lazily created shared instance, and the static counter i gives each built message the next
 * callId.
 */
package ctrip.link.ctlocal.sender;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

public class PushTestSender extends BaseSend {

    public static String ImAB = "A";
    public static String ImAB2 = "";
    private static volatile PushTestSender instance = null;
    public static int i = 100;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two racing threads from each creating
     * one.
     */
    public static PushTestSender getInstance() {
        if (instance == null) {
            synchronized (PushTestSender.class) {
                if (instance == null) {
                    instance = new PushTestSender();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception while filling the body is swallowed, so the result keeps only the keys put
     * before it; if getUserModel throws, the string holds just "head" and "appId".
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("appId", "YOUR_APP_ID");
            request.put("userId", CtripLoginManager.getUserModel().userID);
            JSONObject r = new JSONObject();
            r.put("title","android_test");
            r.put("body","hello world");
            JSONObject r2 = new JSONObject();
            r2.put("sound","B01.wav");
            r.put("ext",r2);
            r.put("expiredTime","2017-06-10 11:20:00");
            // The counter starts at 100 and is bumped before use, so the first message carries
            // callId "101" and the next "102".
            i = i + 1;
            r.put("callId",i + "");
            request.put("message", r);
        }
        catch (Exception e) {

        }
        return request.toString();
    }

    public void Send() {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String url = "http://203.0.113.10:8080/api/json/mtpPushCustomMessageToUser";
        httpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String data = new String(bytes, "utf-8");

            }
        }, 20000);
    }
}
