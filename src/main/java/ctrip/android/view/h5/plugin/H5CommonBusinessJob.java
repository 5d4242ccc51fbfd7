package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;
import ctrip.foundation.util.StringUtil;

import org.json.JSONObject;

/**
 * Business codes shared by all pages: the non-member mobile token a page hands over
 * ({"mobileToken": ...}) is kept for the native side.
 */
public class H5CommonBusinessJob extends H5BusinessJob {
    public static final String BusinessCode_Save_Mobile_Token = "10001";

    private static String mobileToken = "";

    public static String getMobileToken() {
        return mobileToken;
    }

    @Override
    public void doBusinessJob(String businessCode, H5Fragment h5Container, JSONObject inJsonObj,
                              BusinessResultListener listener) {
        if (BusinessCode_Save_Mobile_Token.equals(businessCode) && inJsonObj != null
                && !StringUtil.emptyOrNull(inJsonObj.optString("mobileToken"))) {
            mobileToken = inJsonObj.optString("mobileToken");
            if (listener != null) {
                listener.businessResult(eBusinessResultCode.BusinessResultCode_Sucess, new JSONObject(), null);
            }
        } else if (listener != null) {
            listener.businessResult(eBusinessResultCode.BusinessResultCode_Faild, null, "unknown business code");
        }
    }
}
