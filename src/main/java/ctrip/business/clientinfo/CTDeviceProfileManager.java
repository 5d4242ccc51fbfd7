/*
 * Uploads a device profile to the server. initDeviceInfo builds a request whose constructor
 * gathers hardware and OS values, then adds the client ID, IMEI, Android ID, app version, push
 * token and whether notifications are enabled. uploadDeviceProfile sends it asynchronously and
 * reports success only when the response resultCode is 1. getToken supplies the push token,
 * falling back to the client ID, and is also used by push registration. Because the client ID
 * lookup returns empty while it is still unknown, an upload made before then carries an empty
 * clientId and, without a stored push token, an empty token.
 */
package ctrip.business.clientinfo;

import android.content.Context;
import android.util.Log;

import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class CTDeviceProfileManager {
    private static String CLIENT_ID;
    private static String APP_ID;

    public CTDeviceProfileManager() {
    }

    /**
     * param is the app ID passed to the request; result may be null.
     */
    public static void uploadDeviceProfile(Context context, String param, final OnSendDeviceInfoResult result) {
        APP_ID = param;
        SendDeviceInfoRequest request = initDeviceInfo(context, param);
        SOAHTTPHelper.getInstance().sendRequest(request, SendDeviceInfoResponse.class, new SOAHTTPHelper.HttpCallback<SendDeviceInfoResponse>() {
            public void onSuccess(SendDeviceInfoResponse getClientIdResponse) {
                // A response that arrives with any resultCode other than 1 is reported to the
                // caller as failure.
                if (getClientIdResponse.resultCode == 1) {
                    LogUtil.d("send device info success");
                    if (result != null) {
                        result.onSuccess();
                    }
                } else {
                    LogUtil.d("send device info failed");
                    if (result != null) {
                        result.onFailed();
                    }
                }

            }

            public void onFailed(BaseHTTPRequest requst, Exception e) {
                if (result != null) {
                    result.onFailed();
                }

                LogUtil.d("send device info failed");
            }
        });
    }

    /**
     * Sets appId again, replaces the constructor's IMEI and Android ID with fresh reads, and fills
     * clientId, appVersion and token, which the constructor leaves empty.
     */
    private static SendDeviceInfoRequest initDeviceInfo(Context context, String appId) {
        SendDeviceInfoRequest request = new SendDeviceInfoRequest(appId);
        request.appId = appId;
        request.clientId = CTClientIDManager.getClientID(context);
        request.iMEI = DeviceInfoUtil.getTelePhoneIMEI();
        request.androidId = DeviceInfoUtil.getAndroidID();
        request.appVersion = AppInfoUtil.getVersionName(context);
        request.token = getToken(context);
        Log.e("devtag","-------token="+request.token);
        // Replaces the constructor's pushSwitch of 1 with 1 or 0 from the system notification
        // setting, using the global context holder rather than the passed context.
        request.pushSwitch = PermissionUtils.areNotificationsEnabled(FoundationContextHolder.context) ? 1 : 0;
        return request;
    }

    /**
     * Returns the stored push token, or the client ID when the token is empty; that client ID may
     * itself be empty and start a background fetch.
     */
    public static String getToken(Context context){
        String token = StorageUtil.getPushToken(context);
        if (StringUtil.isEmpty(token)){
            token = CTClientIDManager.getClientID(context);
        }
        return token;
    }

    public interface OnSendDeviceInfoResult {
        void onSuccess();

        void onFailed();
    }

    /**
     * resultCode 1 is the only value treated as success.
     */
    public static class SendDeviceInfoResponse extends BaseHTTPResponse {
        public int resultCode;

        public SendDeviceInfoResponse() {
        }
    }

    public static class SendDeviceInfoRequest extends BaseHTTPRequest {
        public String appId;
        public int platform;
        public String openUUID;
        public String iMEI;
        public String mAC;
        public String vendor;
        public String oS;
        public String oSVersion;
        public String deviceType;
        public String deviceName;
        public String iDFA;
        public String clientId;
        public String token;
        public String sourceId;
        public String appVersion;
        public String androidId;
        public int pushSwitch;
        public int marketPushSwitch;

        @Override
        public String getPath() {
            return "12538/uploadDeviceProfile.json";
        }

        /**
         * Defaults: platform 2, OS "android", OS version as the SDK integer in text (29 becomes
         * "29"), both push switches 1, and empty strings for fields that initDeviceInfo may later
         * set.
         */
        public SendDeviceInfoRequest(String appId) {
            this.platform = 2;
            this.openUUID = "";
            this.iMEI = DeviceInfoUtil.getTelePhoneIMEI();
            this.mAC = DeviceInfoUtil.getMac();
            this.vendor = DeviceInfoUtil.getDeviceBrand();
            this.oS = "android";
            this.oSVersion = DeviceInfoUtil.getSDKVersionInt() + "";
            this.deviceType = DeviceInfoUtil.getDeviceModel();
            this.deviceName = DeviceInfoUtil.getProductName();
            this.iDFA = "";
            this.clientId = "";
            this.token = "";
            this.sourceId = "";
            this.appVersion = "";
            this.androidId = DeviceInfoUtil.getAndroidID();
            this.pushSwitch = 1;
            this.marketPushSwitch = 1;
            this.appId = appId;
        }
    }
}
