/*
 * Keeps plugin download bookkeeping in a private SharedPreferences file through one lazily created
 * instance. Byte counts are stored as longs under "downloaded_size_" followed by the URL's
 * hashCode, so URLs with equal hash codes share one entry.
 */
package ctrip.android.view.pluginload.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * 插件加载相关信息配置的SharePreference
 */
public class PLSharePreferencesUtil {
    private final String PL_CONFIG_SETTINGS_FILE = "pl_config_settings";
    private String PL_KEY_DOWNLOADED_SIZE = "downloaded_size_";// 已经下载的大小

    private static PLSharePreferencesUtil mSharedPreferencesUtil;
    SharedPreferences _sharedPreferences = null;

    private PLSharePreferencesUtil() {
    }

    public static PLSharePreferencesUtil getInstance() {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new PLSharePreferencesUtil();
        }
        return mSharedPreferencesUtil;
    }

    /**
     * Opened from the application context on first use and cached for later calls.
     */
    private SharedPreferences getSharedPreferences() {
        if (_sharedPreferences == null) {
            _sharedPreferences = CtripBaseApplication.getInstance().getSharedPreferences(PL_CONFIG_SETTINGS_FILE, Context.MODE_PRIVATE);
        }
        return _sharedPreferences;
    }

    public long getDownloadedSize(String productUrl) {
        SharedPreferences config = getSharedPreferences();
        String key = PL_KEY_DOWNLOADED_SIZE + productUrl.hashCode();
        // Returns -1 for an entry never written, which tells it apart from a stored 0.
        if (!config.contains(key)) {
            return -1;
        }
        return config.getLong(key, 0);
    }

    public void setDownLoadedSize(String productUrl, long downloadedSize) {
        SharedPreferences config = getSharedPreferences();
        SharedPreferences.Editor editor = config.edit();
        String key = PL_KEY_DOWNLOADED_SIZE + productUrl.hashCode();
        editor.putLong(key, downloadedSize);
        // commit writes synchronously, so the count is on disk before the caller continues.
        editor.commit();
    }
}
