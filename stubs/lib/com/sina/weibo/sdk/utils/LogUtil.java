// Stand-in for the Weibo SDK (com.sina.weibo.sdk): plain sign-in, grants a local access token.
package com.sina.weibo.sdk.utils;

/** The SDK's debug log. */
public class LogUtil {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
