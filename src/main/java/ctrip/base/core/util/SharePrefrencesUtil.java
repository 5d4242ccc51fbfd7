/*
 * Static wrappers that read and write simple values in one private SharedPreferences file named
 * "CommonSp", using the application context.
 */
package ctrip.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.logical.component.CtripBaseApplication;

public class SharePrefrencesUtil {

    /**
     * Taken when the class loads, so the application instance must exist before any method here is
     * first used.
     */
    private static Context mContext = CtripBaseApplication.getInstance().getApplicationContext();

    public static boolean getBoolean(String key, boolean defaultValue) {
        // A missing key returns the defaultValue argument.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * The second argument is the default returned when the key is absent.
     */
    public static String getString(String key, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, value);
    }

    public static void remove(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        // Removing an absent key leaves the file unchanged.
        sharedPreferences.edit().remove(key).commit();
    }

    public static boolean contains(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CommonSp", Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }
}
