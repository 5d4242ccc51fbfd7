/*
 * Serves login and user-info requests from JavaScript. getUserInfo answers at once. userLogin also
 * answers at once when a member is already logged in; otherwise it stores the callback and
 * function name, then posts a jump to the login page through Bus on the UI thread. The stored
 * callback is answered later, when a CtripLoginEvent arrives on the event bus. The instance
 * registers with the bus in its constructor, and bridge teardown clears the pending request.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CRNUserPlugin extends CRNPlugin {

    /**
     * Holds the pending login request; only one is kept, so a second userLogin before the event
     * arrives replaces the first.
     */
    private Callback loginCallBack = null;
    /**
     * Kept so that the later event can build its success or failure map under the original
     * function name.
     */
    private String loginFunctionName = null;

    public CRNUserPlugin() {
        super();
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "userLogin")) {
            userLogin(function, param, callback);
        } else if (isFunctionMatch(function, "getUserInfo")) {
            WritableNativeMap sMap = buildSuccessMap(function);
            callback.invoke(sMap, getUserInfo());
        }
    }

    private void userLogin(String function, ReadableMap param, Callback callback) {
        boolean hasLogin = CtripLoginManager.isMemberLogin();
        if (hasLogin) {
            if (callback != null) {
                WritableNativeMap sMap = buildSuccessMap(function);
                callback.invoke(sMap, getUserInfo());
            }
        } else {
            loginCallBack = callback;
            loginFunctionName = function;
            // These defaults apply when the params cannot be read: tag 2, and false for the
            // non-member order flag. A showNonMember of true maps to 2 and false maps to 1.
            // getBoolean throws on a missing key, so a missing showNonMember keeps both defaults,
            // and a missing isNonMemberOrder after it keeps false.
            int showNonMemberTag = 2;
            boolean isNonMemberOrder = false;
            try {
                if (param.getBoolean("showNonMember")) {
                    showNonMemberTag = 2;
                } else {
                    showNonMemberTag = 1;
                }

                isNonMemberOrder = param.getBoolean("isNonMemberOrder");

            } catch (Exception e) {
                LogUtil.e("get login params error" , e);
            }
            final boolean isNonMemberOrderFinal = isNonMemberOrder;
            final int showNonMemberTagFinal = showNonMemberTag;
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, CtripBaseApplication.getInstance().getCurrentActivity(), isNonMemberOrderFinal, showNonMemberTagFinal);
                }
            });
        }
    }

    /**
     * Delivered on the main thread. Success returns the user info; failure returns code 1 with
     * "cancel login". The stored callback is cleared once invoked, so later login events do not
     * reach it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event) {
        if (event.success) {
            if (loginCallBack != null) {
                WritableNativeMap sMap = buildSuccessMap(loginFunctionName);
                loginCallBack.invoke(sMap, getUserInfo());
                loginCallBack = null;
            }
        } else {
            if (loginCallBack != null) {
                WritableNativeMap sMap = buildFailedMap(1, loginFunctionName, "cancel login");
                loginCallBack.invoke(sMap);
                loginCallBack = null;
            }
        }
    }

    /**
     * Converts the H5 user JSON into a bridge map; if the conversion throws, null is returned and
     * passed to the callback as its second argument.
     */
    private WritableNativeMap getUserInfo() {
        JSONObject userJsn = H5UserPlugin.getUserInfo();
        WritableNativeMap nativeMap = null;
        try {
            nativeMap = ReactNativeJson.convertJsonToMap(userJsn);
        } catch (Exception e) {
        	
        }
        return nativeMap;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Dropping the pending callback here means a login event after teardown finds nothing to
        // invoke.
        loginCallBack = null;
        loginFunctionName = null;
    }
}
