/*
 * Starts an Alipay payment for openAlipay. The payInfo string from the bridge map goes to
 * PayTask.pay on a new thread, and the SDK's result string is passed to the callback on the UI
 * thread. A null param, a null map or an empty payInfo each end in a status -1 failure with its
 * own message, before any thread is started.
 */
package ctrip.crn.coreplugin;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;

import java.util.HashMap;

public class CRNBusinessPlugin extends CRNPlugin {
    @Override
    public String getPluginName() {
        return "Business";
    }

    @Override
    public void callFunction(String function, ReadableMap param, final Callback callback) {
        if (isFunctionMatch(function, "openAlipay")) {
            if (param == null) {
                invokeCallback(callback, buildFailedMap(-1, function, "param is null"));
            } else {
                // The map is cast to ReadableNativeMap to get a plain HashMap, and payInfo must be
                // a String in it.
                HashMap<String, Object> hashMap = ((ReadableNativeMap) param).toHashMap();
                if(hashMap==null){
                    invokeCallback(callback, buildFailedMap(-1, function, "payInfo JSON is null"));
                }else{
                    final String payInfo = (String) hashMap.get("payInfo");
                    if(TextUtils.isEmpty(payInfo)){
                        invokeCallback(callback, buildFailedMap(-1, function, "payInfo is null"));
                    }else{
                        Thread payThread = new Thread() {
                            public void run() {
                                PayTask alipay = new PayTask(CtripBaseApplication.getInstance().getCurrentActivity());
                                // pay blocks until the payment flow finishes, which is why it runs
                                // off the calling thread.
                                final String result = alipay.pay(payInfo, true);
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the failure paths, this passes only the raw
                                        // result string, with no status map.
                                        invokeCallback(callback, result);
                                    }
                                });
                            }
                        };
                        payThread.start();
                    }
                }
            }
        }
    }
}
