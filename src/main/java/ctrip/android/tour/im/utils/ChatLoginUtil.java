/*
 * Thin wrapper over the login manager that reads the current user's id and authentication value,
 * reports login state and starts the login screen.
 */
package ctrip.android.tour.im.utils;

import android.app.Activity;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

/**
 * 对用户登陆授权的封装
 */

public class ChatLoginUtil {

    public static String getLoginUid() {
        UserInfoViewModel u = CtripLoginManager.getUserModel();
        return u.userID;
    }
    public static String getLoginPwd() {
        UserInfoViewModel u = CtripLoginManager.getUserModel();
        return u.authentication;
    }


    public static boolean isLogin() {
        // Logged in is taken as the negation of isLoginOut.
        return !(CtripLoginManager.isLoginOut());
    }

    


    public static void jumpToLogin(Activity mCtx) {
        try {
            CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(
                    3, "just_login");
            builder.setShowMemberOrNot(false);
            final CtripLoginModel model = builder.creat();
            CtripLoginManager.goLogin(model, mCtx);
        } catch (Exception e) {
            LogUtil.d("Error", e.toString());
        }
    }
}
