package ctrip.android.pushsdkv2.utils;

import android.content.Context;

/** Stored push data: the device token the push service assigned ("" before registration). */
public class StorageUtil {
    private static final String PREFS = "ctrip_push_storage";
    private static final String KEY_TOKEN = "push_token";

    public static String getPushToken(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    public static void savePushToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }
}
