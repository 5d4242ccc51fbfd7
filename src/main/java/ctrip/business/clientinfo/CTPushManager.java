/*
 * Registers or unregisters a user for push by sending the user id, client ID and push token under
 * a fixed app ID, with loginStatus 1 for register and -1 for unregister. Both entry points share
 * one sender; the outcome is not passed back to the caller, and failures are only logged.
 */
package ctrip.business.clientinfo;

import android.content.Context;
import android.util.Log;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.foundation.util.LogUtil;

public class CTPushManager {
    private static final String APPID = "5001";

    public CTPushManager() {
    }

    public static void registerPush(Context context, String uid) {
        sendRegiserPushService(context, uid, 1);
    }

    public static void unregisterPush(Context context, String uid) {
        sendRegiserPushService(context, uid, -1);
    }

    /**
     * Client ID and token are read at send time; if the client ID is not yet known, the client ID
     * and possibly the token are sent empty.
     */
    private static void sendRegiserPushService(Context context, final String uid, final int loginStatus) {
        RegisterPushRequest request = new RegisterPushRequest();
        request.appId = "5001";
        request.uid = uid;
        request.clientId = CTClientIDManager.getClientID(context);
        // Platform 2 matches the value the other requests in this package send.
        request.platform = 2;
        request.loginStatus = loginStatus;
        request.token = CTDeviceProfileManager.getToken(context);
        SOAHTTPHelper.getInstance().sendRequest(request, RegisterPushResponse.class, new SOAHTTPHelper.HttpCallback<RegisterPushResponse>() {
            public void onSuccess(RegisterPushResponse getClientIdResponse) {
                Log.e("devtag","-------sssss");
            }

            public void onFailed(BaseHTTPRequest requst, Exception e) {
                // The exception may be null, so it is checked before logging.
                if (e != null) {
                    LogUtil.e(e.toString());
                }

            }
        });
    }

    public static class RegisterPushResponse extends BaseHTTPResponse {
    }

    /**
     * Request for the registerPush endpoint; it has no constructor, so the sender sets every
     * field.
     */
    public static class RegisterPushRequest extends BaseHTTPRequest {
        public String appId;
        public String uid;
        public String clientId;
        public int platform;
        public int loginStatus;
        public String token;

        @Override
        public String getPath() {
            return "12538/registerPush.json";
        }
    }
}
