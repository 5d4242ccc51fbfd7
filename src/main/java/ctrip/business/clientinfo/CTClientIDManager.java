/*
 * Obtains and caches a client identifier. sendCreateClientID posts the app ID and a device ID to
 * the server and, on a non-empty answer, keeps it in a static field, in private shared preferences
 * and in the SDK manager. getClientID reads the static field first, then the preferences, and when
 * both are empty it starts a background request with the last app ID and returns an empty string.
 * APP_ID is set only by sendCreateClientID, so getClientID cannot start a fetch until that has run
 * once.
 */
package ctrip.business.clientinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.init.CtripSDKManager;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class CTClientIDManager {
    /**
     * In-memory copy read by getClientID; empty until loaded from preferences or the server.
     */
    private static String CLIENT_ID;
    private static String APP_ID;

    public CTClientIDManager() {
    }

    /**
     * Asynchronous; result may be null, and on success it receives the same id that was stored.
     */
    public static void sendCreateClientID(final Context context, String appID, final OnGetClientResult result) {
        APP_ID = appID;
        GetClientIdRequest request = new GetClientIdRequest(appID);
        SOAHTTPHelper.getInstance().sendRequest(request, GetClientIdResponse.class, new SOAHTTPHelper.HttpCallback<GetClientIdResponse>() {
            public void onSuccess(GetClientIdResponse getClientIdResponse) {
                // An empty id counts as failure, so nothing empty is cached or persisted.
                if (TextUtils.isEmpty(getClientIdResponse.clientId)) {
                    LogUtil.d("get client id from server client id empty");
                    if (result != null) {
                        result.onFailed();
                    }

                } else {
                    CTClientIDManager.CLIENT_ID = getClientIdResponse.clientId;
                    Log.e("devtag","-----t="+ CTClientIDManager.CLIENT_ID);
                    LogUtil.d("get client id from server success");
                    // With a null context the id lives only in memory and is lost when the process
                    // ends.
                    if (context != null) {
                        SharedPreferences sp = context.getSharedPreferences("CLIENT_ID_SP", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the preference is on disk before the SDK
                        // manager and the callback are updated.
                        sp.edit().putString("clientId", CTClientIDManager.CLIENT_ID).commit();
                        CtripSDKManager.getInstance(context).saveClientID(CTClientIDManager.CLIENT_ID);
                    }

                    if (result != null) {
                        result.onSuccess(getClientIdResponse.clientId);
                    }

                }
            }
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                if (result != null) {
                    result.onFailed();
                }

                Log.e("devtag","-----t=");
                LogUtil.d("get client id from server failed");
            }
        });
    }

    /**
     * Lookup order is memory, then preferences, then a server fetch; only the first two can return
     * a non-empty value on this call.
     */
    public static String getClientID(Context context) {
        if (!StringUtil.isEmpty(CLIENT_ID)) {
            LogUtil.d("get client id from mem:" + CLIENT_ID);
            return CLIENT_ID;
        } else {
            SharedPreferences sp = context.getSharedPreferences("CLIENT_ID_SP", Context.MODE_PRIVATE);
            String currentClientID = sp.getString("clientId", "");
            if (TextUtils.isEmpty(currentClientID)) {//为空
                if (!TextUtils.isEmpty(APP_ID)) {
                    // Fire-and-forget with no callback: the fetched id lands in the static field,
                    // so a later call returns it, but this call still returns empty.
                    sendCreateClientID(context, APP_ID, (OnGetClientResult) null);
                }
                LogUtil.d("get client id from server");
                return "";
            } else {
                // Caching the preference value lets later calls skip the disk read.
                CLIENT_ID = currentClientID;
                LogUtil.d("get client id from sp:" + CLIENT_ID);
                return currentClientID;
            }
        }
    }

    /**
     * Builds the device ID as the MAC address followed by the build serial on SDK 23 and above, or
     * by the telephony IMEI below that; for example MAC "m" and serial "s" give "ms".
     */
    private static String getDeviceID() {
        String IMEI = "";
        String macAddress = DeviceInfoUtil.getMacAddress();
        if (DeviceInfoUtil.getSDKVersionInt() >= 23) {
            IMEI = Build.SERIAL;
            IMEI = macAddress + IMEI;
        } else {
            IMEI = DeviceInfoUtil.getTelePhoneIMEI();
            IMEI = macAddress + IMEI;
        }

        return IMEI;
    }

    public interface OnGetClientResult {
        void onSuccess(String clientId);

        void onFailed();
    }

    public static class GetClientIdResponse extends BaseHTTPResponse {

        public String clientId;

        public GetClientIdResponse() {
        }

    }

    /**
     * Request for the createclientid endpoint, sent with platformCode "2".
     */
    public static class GetClientIdRequest extends BaseHTTPRequest {
        public String appId;
        public String deviceId;
        public String platformCode;

        @Override
        public String getPath() {
            return "12538/createclientid.json";
        }

        /**
         * deviceId is computed at construction, so each new request reads the current device
         * values.
         */
        public GetClientIdRequest(String appID) {
            this.platformCode = "2";
            this.deviceId = CTClientIDManager.getDeviceID();
            this.appId = appID;
        }
    }
}
