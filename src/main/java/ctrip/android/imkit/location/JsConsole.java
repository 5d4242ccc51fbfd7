/*
 * Single shared bridge object whose log method a WebView page can call to copy text into the debug
 * log under the nativeLocation tag.
 */
package ctrip.android.imkit.location;

import android.webkit.JavascriptInterface;

import ctrip.android.imkit.utils.LogUtil;

public class JsConsole {

    private static final JsConsole INSTANCE = new JsConsole();

    public static JsConsole getInstance() {
        return INSTANCE;
    }

    private JsConsole(){
    }

    @JavascriptInterface
    public void log(String text){

        LogUtil.d("nativeLocation","js_console_detail=" + text);
    }

}
