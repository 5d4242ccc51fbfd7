/*
 * Reacts to three broadcast actions. A login notification sets up the chat environment, logs in
 * and registers P2P calling. A logout notification logs out, saves the IM user flag as false and
 * unregisters P2P. An unregister action unregisters IM for the current login info. Login and
 * logout share the static times counter.
 */
package ctrip.android.imkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.imkit.manager.LoginInOrOutManager;
import ctrip.android.imkit.utils.ChatLoginUtil;
import ctrip.android.imlib.manager.CTIMRegistManager;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.voip.P2PCall;
import ctrip.business.controller.CtripConfig;

public class LoginInOrOutReceiver extends BroadcastReceiver {

    /**
     * Static, so one counter is shared by every receiver instance across broadcasts; logout resets
     * it to 1.
     */
    private static int times = 1;//the value values are drop at login，in order to prevent multiple receive

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION")) {
            if (CtripConfig.IS_TEST) {
                Log.e("LoginInOrOutReceiver", "--------------LoginInOrOutReceiver-------------");
            }
            // Starting from 1, a first login runs and raises times to 2. A second login with no
            // logout in between only resets times to 1 and returns, so a third login runs again.
            if (times > 1) {//if the value > 1，then value be set 1
                times = 1;
                return;
            }
            ChatLoginUtil.setupEnvironment();

            LoginInOrOutManager.getInstance().doLoginIn(null);
            P2PCall.registerP2P();

            times++;
        } else if (!TextUtils.isEmpty(action) && action.equals("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION")) {
            LoginInOrOutManager.getInstance().doLogout();
            CTChatRequestAPI.saveIMUserToSP(context, false);
            P2PCall.unregisterP2P();
            times = 1;
        } else if (!TextUtils.isEmpty(action) && action.equals("CTIM_UNREGIST")) {
            CTLoginInfo loginInfo = CommonUtil.getCTLoginInfo();
            // Without login info there is nothing to unregister, so the action is ignored.
            if (loginInfo != null) {
                CTIMRegistManager.CTIMRegistModel model = CTIMRegistManager.convertUserInfoToRegistModel(loginInfo);
                CTIMRegistManager.unRegistIM(model);
            }
        }
    }
}
