/*
 * Bridges a JavaScript "show" call to a native toast: the parameter map is converted into a small
 * bean and only its text is shown.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.base.core.util.CommonUtil;
import ctrip.crn.manager.ReactNativeJson;

public class CRNToastPlugin extends CRNPlugin {

    @Override
    public String getPluginName() {
        return "Toast";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        // Any other function name is ignored, and the callback is not invoked.
        if(isFunctionMatch(function, "show")) {
            showToastWithText(function, param, callback);
        }
    }

    /**
     * Only a failed conversion reports back, with a "params error" failure map; a toast that is
     * shown invokes no callback.
     */
    private void showToastWithText(String function,ReadableMap param, Callback callback) {
        ToastBean toastBean = ReactNativeJson.convertToPOJO(param, ToastBean.class);
        if(toastBean == null) {
            invokeCallback(callback, buildFailedMap(function, "params error"));
        } else {
            CommonUtil.showToast(toastBean.text);
        }
    }

    private static class ToastBean {
        public String text;
        public int duration;
    }



}
