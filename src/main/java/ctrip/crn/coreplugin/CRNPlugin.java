/*
 * Base type for the native modules that React Native can call. Each subclass names itself through
 * getPluginName and dispatches callFunction on a case-insensitive function name. The static
 * helpers build the status maps the plugins return, with 0 for success and -1 as the default
 * failure code. callNative lets native code route a call through CRNPluginManager as if it came
 * from JavaScript.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.crn.manager.CRNPluginManager;
import ctrip.foundation.util.StringUtil;

public abstract class CRNPlugin {
    /**
     * A no-op callback, so calls made without a callback still hand the manager a non-null one.
     */
    private static Callback defaultCallback = new Callback() {
        @Override
        public void invoke(Object... objects) {
        }

        @Override
        public void invokeEvent(String eventName, WritableNativeMap nativeMap) {
        }
    };

    public static void callNative(String pluginName, String method, ReadableMap param) {
        callNative(pluginName, method, param, defaultCallback);
    }

    public static void callNative(String pluginName, String method, ReadableMap param, Callback callback) {
        if (callback == null) {
            callback = defaultCallback;
        }
        CRNPluginManager.get().invokeNativeClassMethod(pluginName, method, param, callback);
    }

    public abstract String getPluginName();

    public abstract void callFunction(String function, ReadableMap param, Callback callback);

    /**
     * Hook called when the bridge instance is torn down; plugins that hold waiting callbacks
     * override it to drop them.
     */
    public void onCatalystInstanceDestroy(){

    }

    public static void invokeCallback(Callback callback, Object... params) {
        if (callback != null) {
            callback.invoke(params);
        }
    }

    public static WritableNativeMap buildSuccessMap(String functionName) {
        WritableNativeMap sMap = new WritableNativeMap();
        sMap.putInt("status", 0);
        sMap.putString("function", functionName);
        return sMap;
    }

    public static WritableNativeMap buildFailedMap(int statusCode, String functionName, String errorDesc) {
        WritableNativeMap sMap = new WritableNativeMap();
        sMap.putInt("status", statusCode);
        sMap.putString("function", functionName);
        sMap.putString("errorDesc", errorDesc);
        return sMap;
    }

    public static WritableNativeMap buildFailedMap(String functionName, String errorDesc) {
        return buildFailedMap(-1, functionName, errorDesc);
    }

    public static String checkValidString(ReadableMap param, String keyName) {
        return param.hasKey(keyName) ? param.getString(keyName) : null;
    }

    public static Number checkValidDouble(ReadableMap param, String keyName) {
        // A missing key yields null, and a present number comes back boxed as a Double.
        return param.hasKey(keyName) ? param.getDouble(keyName) : null;
    }

    protected static boolean isFunctionMatch(String func, String matchFunc) {
        // The comparison ignores case, so "SHOW" matches "show".
        return StringUtil.equalsIgnoreCase(func, matchFunc);
    }
}
