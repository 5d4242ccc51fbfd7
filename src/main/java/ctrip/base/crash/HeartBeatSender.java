/*
 * Sends a heartbeat that carries the current device snapshot. The payload JSON is encoded by
 * EncodeUtil, Base64-wrapped under a "key" field, and posted asynchronously to the SOA heartbeat
 * path. Both success and failure are only logged.
 */
package ctrip.base.crash;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.SOAHTTPUtil;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

public class HeartBeatSender {
    private static final String HEART_BEAT_URL = "11600/heartBeat.json";

    public static void sendHeartBeat() {
        CtripHTTPClient serviceClient = CtripHTTPClient.getNewClient();
        JSONObject json = new JSONObject();
        json.put("deviceInfo", CrashDeviceInfoCollector.collector());
        json.put("timestamp", System.currentTimeMillis());
        // The app id is picked from the environment here and not read from CtripCrashManager, so
        // setCrashAppId has no effect on heartbeats.
        json.put("appId", CtripConfig.isProductEnv() ? "PROD_CRASH_APP_ID" : "TEST_CRASH_APP_ID");

        byte[] encodeBytes = EncodeUtil.Encode(json.toString().getBytes());
        String base64Str = "";
        // If encoding returns null, the post still goes out with an empty "key". NO_WRAP keeps the
        // Base64 text on one line.
        if (encodeBytes != null) {
            base64Str = Base64.encodeToString(encodeBytes, Base64.NO_WRAP);
        }
        JSONObject logObject = new JSONObject();
        logObject.put("key", base64Str);
        // Only the relative service path is stored here; SOAHTTPUtil builds the full URL.
        String url = SOAHTTPUtil.generateUrl(HEART_BEAT_URL, false);

        serviceClient.asyncPostWithTimeout(url, logObject.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.e("heartbeat request fail: " + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtil.e("heartbeat request success: " + response.toString());
            }
        }, 10000);
    }
}
