/*
 * Keeps a process-wide map of string settings in a lazily created single instance. The Hashtable
 * rejects nulls, so setValue ignores a pair with either part null. getValue returns null for a
 * null or unknown key.
 */
package ctrip.base.logical.util;

import java.util.Hashtable;

public class GlobalSettingUtil {
    private static GlobalSettingUtil sInstance;

    private Hashtable<String, String> mSettingMap;

    public static GlobalSettingUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalSettingUtil();
        }
        return sInstance;
    }

    private GlobalSettingUtil() {
        mSettingMap = new Hashtable<String, String>();
    }

    public void setValue(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        mSettingMap.put(key, value);
    }

    public String getValue(String key) {
        if (key == null) {
            return null;
        }
        return mSettingMap.get(key);
    }

}
