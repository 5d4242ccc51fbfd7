/*
 * Registers the device's push token and the logged-in user with a backend by posting a signed JSON
 * body that also carries device and app details. getInstance() hands out one shared instance,
 * created lazily under double-checked locking. Send() builds the body first and, if building
 * fails, returns without making any request. The HTTP callbacks read the response body but do
 * nothing further with it. Each build also stores its argument into the static ImAB field.
 */
package ctrip.link.ctlocal.sender;

import com.baidu.android.common.security.SHA1Util;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.clientinfo.CTDeviceProfileManager;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.AndroidUtil;

import java.io.IOException;

import org.json.JSONObject;

public class HomeRegisterDeviceTokenSender extends BaseSend {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a second thread cannot
     * see a reference before construction completes.
     */
    private static volatile HomeRegisterDeviceTokenSender instance = null;
    /**
     * Overwritten with the argument of every buildRequest call, so after a Send it holds the most
     * recently requested value.
     */
    public static String ImAB = "A";//默认使用携程IM
    public static String ImAB2 = "";

    public static HomeRegisterDeviceTokenSender getInstance() {
        if (null == instance) {
            synchronized (HomeRegisterDeviceTokenSender.class) {
                if (null == instance) {
                    instance = new HomeRegisterDeviceTokenSender();
                }
            }
        }
        return instance;
    }

    /**
     * The parameter hides the static field of the same name; the field is updated from it further
     * down.
     */
    private String buildRequest(String ImAB) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("head", CtripHTTPClient.buildRequestHead(null));
            requestParams.put("DeviceToken", CTDeviceProfileManager.getToken(CtripBaseApplication.getInstance()));
            requestParams.put("IsActive", true);
            requestParams.put("CtripUid", CtripLoginManager.getUserModel().userID);
            // The signature is SHA-1 over the lowercased user id, the lowercased device token and
            // "ddt", joined in that order. A null user model or token throws here and makes the
            // method return null.
            byte[] result = SHA1Util.sha1((CtripLoginManager.getUserModel().userID.toLowerCase() + CTDeviceProfileManager.getToken(CtripBaseApplication.getInstance()).toLowerCase() + "DDT".toLowerCase()).getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // & 0xFF turns a signed byte into 0..255, e.g. -1 becomes 255 and then "ff". A
                // one-digit result is padded, e.g. 0x0a gives "0a", so 20 digest bytes always give
                // 40 hex characters.
                String res = Integer.toHexString(result[i] & 0xFF);
                if (res.length() == 1) {
                    sb.append("0");
                }
                sb.append(res);
            }
            requestParams.put("Sig", sb.toString());
            requestParams.put("Platform", 1);
            requestParams.put("AppId", 5001);
            requestParams.put("AppType", "DDT");
            requestParams.put("PushPlatform", "ctrip");
            HomeRegisterDeviceTokenSender.ImAB = ImAB;
            // Only exactly "B" selects the first channel; any other value selects the second. A
            // null argument throws, and the catch below turns that into a null result.
            if (ImAB.equals("B")) {
                requestParams.put("ImChannel", "qunar");
            } else {
                requestParams.put("ImChannel", "ctrip");
            }
            requestParams.put("MobileModel", AndroidUtil.getSystemModel());
            requestParams.put("SystemVersion", AndroidUtil.getSystemVersion());
            requestParams.put("Network", AndroidUtil.GetNetworkTypeString());
            requestParams.put("AllowNotice", AndroidUtil.checkOp(CtripBaseApplication.getInstance()));
            requestParams.put("AppVersion", AndroidUtil.getVersionName(CtripBaseApplication.getInstance()));
        } catch (Exception e) {

            // Any failure while building yields null, which Send treats as a reason to skip the
            // request.
            return null;
        }
        return requestParams.toString();
    }

    public void Send(String ImAB) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String baseUrl = LocalConfig.getInstance().GetEnvURL("registerDeviceToken");

        CtripHTTPCallback httpCallback = new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bs = body.bytes();
                // The body is decoded as UTF-8 and then discarded; failures in onFailure are
                // ignored as well.
                new String(bs, "utf-8");
            }
        };
        String requestBody = buildRequest(ImAB);
        if (requestBody == null) {
            return;
        }
        httpClient.asyncPostWithTimeout(baseUrl, requestBody, httpCallback, 20000);
    }

}
