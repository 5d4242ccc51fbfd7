/*
 * Wraps the app's login manager for the chat kit: it reads the signed-in user's ID and
 * authentication value, reports whether anyone is logged in, and opens the login screen.
 * setupEnvironment chooses the chat host and debug mode that ChatSDKSettings receives. In a
 * non-production build it follows the environment choice saved in the "ConfigSetting" preferences.
 * The getters read the login manager's user model on every call, so they reflect whoever is signed
 * in at that moment.
 */
package ctrip.android.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.controller.CtripConfig;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

public class ChatLoginUtil {

    /**
     * Returns the user ID from the model the login manager currently holds;
     * ChatMessageHandlerUtil.isAtMe compares remind targets against this value.
     */
    public static String getLoginUid() {
        UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
        return userInfoViewModel.userID;
    }

    public static String getLoginPwd() {
        UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
        return userInfoViewModel.authentication;
    }

    /**
     * Logged in means only that the login manager does not report a logged-out state.
     */
    public static boolean isLogin() {
        return !CtripLoginManager.isLoginOut();
    }

    public static void jumpToLogin(Activity activity) {
        try {
            // Builds a login request with the arguments 3 and "just_login" and the member option
            // turned off, then hands it to the login manager with the calling activity. Any
            // exception is logged at debug level and swallowed, so a failed jump leaves the caller
            // on its current screen.
            CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3, "just_login");
            loginBuilder.setShowMemberOrNot(false);
            CtripLoginModel loginModel = loginBuilder.creat();
            CtripLoginManager.goLogin(loginModel, activity);
        } catch (Exception e) {
            LogUtil.d("Error", e.toString());
        }
    }


    /**
     * 环境设置
     */
    public static void setupEnvironment() {
        // Outside production the saved values decide. When nothing is saved, envType defaults to
        // "UAT" and envStr to "UAT环境", which lands in the UAT branch with debug on.
        if (!CtripConfig.isProductEnv()) {
            SharedPreferences settings = CtripBaseApplication.getInstance().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String envType = settings.getString("envType", "UAT");
            String envStr = settings.getString("envStr", "UAT环境");
            // The special-product flag or the label "堡垒环境" takes precedence over envType. This
            // branch also sets isBaoLei and a TCP host alongside the app host.
            if(CtripConfig.isSpecialProduct() || envStr.equals("堡垒环境")){
                ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.app.example");
                ChatSDKSettings.isBaoLei = true;
                ChatSDKSettings.setTCPBaoLeiEnvironment(CtripBaseApplication.getInstance(), "10.8.153.86");
                ChatSDKSettings.setDebugMode(true);
            } else if (envStr.equals("生产环境")) {
                ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.app.example");
                ChatSDKSettings.setDebugMode(false);
            } else {
                // An envType other than "FAT" or "UAT" matches no branch and leaves the SDK
                // settings as they were.
                if (envType.equals("FAT")) {
                    ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.fat.example");
                    ChatSDKSettings.setDebugMode(true);
                } else if (envType.equals("UAT")) {
                    if(envStr.equalsIgnoreCase("UAT环境")){
                        ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.uat.example");
                        ChatSDKSettings.setDebugMode(true);
                    }else {
                        ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.app.example");
                        ChatSDKSettings.setDebugMode(false);
                    }
                }
            }
        } else {
            // 生产环境
            ChatSDKSettings.setDebugMode(false);
            ChatSDKSettings.setTestEnvironment(CtripBaseApplication.getInstance(), "im.app.example");
        }
    }
}
