package ctrip.android.imlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat preferences. get/put take the context of the caller; the CP variants use the SDK context.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "ctchat_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getCPString(String key, String defaultValue) {
        return get(CommonUtil.getContext(), key, defaultValue);
    }

    public static void putCPString(String key, String value) {
        put(CommonUtil.getContext(), key, value);
    }

    public static boolean getCPBoolean(String key, boolean defaultValue) {
        return get(CommonUtil.getContext(), key, defaultValue);
    }

    public static void putCPBoolean(String key, boolean value) {
        put(CommonUtil.getContext(), key, value);
    }
}
