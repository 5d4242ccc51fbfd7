package ctrip.android.view.h5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The WebView of the hybrid container. Plugins answer a page through callBackToH5: the answer
 * {"tagname", "error_code", "param"} goes to the page's __bridge_callback (Base64 JSON, see
 * H5Global.makeBridgeCallbackJSString).
 */
public class H5WebView extends WebView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public H5WebView(Context context) {
        super(context);
        init();
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        H5Global.USER_AGENT_STRING = settings.getUserAgentString();
    }

    public void callBackToH5(String tagName, Object jsonObject) {
        callBackToH5(tagName, null, jsonObject);
    }

    public void callBackToH5(String tagName, String errorCode, Object jsonObject) {
        final JSONObject callback = new JSONObject();
        try {
            callback.put("tagname", tagName == null ? "" : tagName);
            callback.put("error_code", errorCode == null ? "" : errorCode);
            if (jsonObject instanceof JSONObject || jsonObject instanceof JSONArray) {
                callback.put("param", jsonObject);
            } else if (jsonObject instanceof com.alibaba.fastjson.JSONObject) {
                callback.put("param", new JSONObject(jsonObject.toString()));
            } else if (jsonObject instanceof com.alibaba.fastjson.JSONArray) {
                callback.put("param", new JSONArray(jsonObject.toString()));
            } else if (jsonObject != null) {
                callback.put("param", jsonObject.toString());
            }
        } catch (Exception e) {
            LogUtil.e("callBackToH5 error", e);
        }
        final String script = "javascript:" + H5Global.makeBridgeCallbackJSString(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    public void writeLog(final String log) {
        LogUtil.d("H5WebView", log);
    }
}
