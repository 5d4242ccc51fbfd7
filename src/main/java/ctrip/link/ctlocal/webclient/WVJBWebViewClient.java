package ctrip.link.ctlocal.webclient;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JavaScript bridge between the H5 pages and native handlers. The page gets a
 * window.WebViewJavascriptBridge with callHandler(name, data, callback), send(data, callback)
 * and registerHandler(name, handler); messages go to native through a JavascriptInterface
 * and come back through evaluateJavascript.
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WVJB";
    private static final String NATIVE_NAME = "_WVJBNative";
    private static final String BRIDGE_JS =
            "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},uid=1;"
            + "function send(m,cb){if(cb){var id='js_cb_'+(uid++);cbs[id]=cb;m.callbackId=id;}"
            + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "send:function(d,cb){send({data:d},cb);},"
            + "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},"
            + "registerHandler:function(n,h){hs[n]=h;},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var c=cbs[m.responseId];if(c){c(m.responseData);delete cbs[m.responseId];}return;}"
            + "var h=m.handlerName?hs[m.handlerName]:null;if(!h)return;"
            + "h(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    protected final WebView webView;
    private final WVJBHandler messageHandler;
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;
    private boolean logging = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (callback != null) {
                String id = "java_cb_" + (++uniqueId);
                responseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
            dispatch(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    private void dispatch(final JSONObject message) {
        log("SEND", message);
        main.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                        + message.toString() + ");", null);
            }
        });
    }

    private void handleFromJs(String json) {
        try {
            final JSONObject message = new JSONObject(json);
            log("RECV", message);
            if (message.has("responseId")) {
                WVJBResponseCallback cb = responseCallbacks.remove(message.getString("responseId"));
                if (cb != null) {
                    cb.callback(message.opt("responseData"));
                }
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            WVJBResponseCallback response = new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject reply = new JSONObject();
                        reply.put("responseId", callbackId);
                        reply.put("responseData", data);
                        dispatch(reply);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            WVJBHandler handler = message.has("handlerName") ? handlers.get(message.getString("handlerName")) : messageHandler;
            if (handler != null) {
                handler.request(message.opt("data"), response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void log(String action, Object message) {
        if (logging) {
            Log.i(TAG, action + ": " + message);
        }
    }

    private class NativeBridge {
        @JavascriptInterface
        public void send(final String json) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handleFromJs(json);
                }
            });
        }
    }
}
