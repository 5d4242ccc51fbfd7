package ctrip.android.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.view.LoginActivity;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.viewmodel.GetCountryCode;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;

/**
 * 登录对外的入口：打开登录页面，以及登录状态、用户信息、会话数据的读写。
 * 会话的实现在 {@link LoginManager}，这里转调它。
 */
public class CtripLoginManager {

    /** 设置登录票据 cookie 的 H5 域 */
    public static final String[] COOKIE_DOMAINS = {".mainsite.example", ".corpsite.example", ".qasite.example"};

    /**
     * 打开登录页面，不需要结果
     */
    public static void goLogin(CtripLoginModel loginModel, Activity activity) {
        goLogin(loginModel, activity, -1);
    }

    /**
     * 打开登录页面；requestCode >= 0 时登录页面结束后 activity 的 onActivityResult 收到该 requestCode
     * （登录成功 RESULT_OK，取消 RESULT_CANCELED）。登录结果同时以 {@link CtripLoginEvent} 发出。
     */
    public static void goLogin(CtripLoginModel loginModel, Activity activity, int requestCode) {
        Context context = activity != null ? activity : CtripBaseApplication.getInstance();
        Intent intent = new Intent(context, LoginActivity.class);
        if (loginModel != null) {
            intent.putExtra(LoginActivity.KEY_LOGIN_TAG, loginModel.getTag());
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 注册完成后记下账号和密码，供自动登录使用
     */
    public static void loginSuccess(String uid, String password) {
        LoginManager.updateLoginSession("USER_ACCOUNT_NAME", uid);
        LoginManager.updateLoginSession("USER_ID", uid);
        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
        try {
            LoginManager.updateLoginSession("USER_PWD", EncryptUtil.encrypt(password));
            LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "T");
        } catch (Exception e) {
            LogUtil.d("登录加密密码出错", e);
        }
    }

    public static boolean isLoginOut() {
        return LoginManager.isLoginOut();
    }

    public static boolean isMemberLogin() {
        return LoginManager.isMemberLogin();
    }

    public static boolean isNonMemberLogin() {
        return LoginManager.isNonMemberLogin();
    }

    public static UserInfoViewModel getUserModel() {
        return LoginManager.getUserModel();
    }

    public static String getLoginTicket() {
        return LoginManager.getLoginTicket();
    }

    /**
     * 0 未登录，1 会员，2 非会员
     */
    public static void updateLoginStatus(int type) {
        LoginManager.updateLoginStatus(type);
    }

    public static void updateUserModel(UserInfoViewModel viewModel) {
        LoginManager.updateUserModel(viewModel);
    }

    public static void updateLoginSession(String key, String value) {
        LoginManager.updateLoginSession(key, value);
    }

    public static String getLoginSessionForKey(String key) {
        return LoginManager.getLoginSessionForKey(key);
    }

    /**
     * 登录成功后把票据写入 H5 页面的 cookie（cticket）
     */
    public static void setLoginSuccessCookie(String ticket, boolean isNonMember) {
        writeTicketCookie("cticket=" + (ticket == null ? "" : ticket));
    }

    /**
     * 退出登录时清除 H5 页面的票据 cookie
     */
    public static void clearLoginCookie() {
        writeTicketCookie("cticket=;Max-Age=0");
    }

    private static void writeTicketCookie(String value) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String domain : COOKIE_DOMAINS) {
                cookieManager.setCookie(domain, value + ";Domain=" + domain + ";Path=/");
            }
        } catch (Exception e) {
            LogUtil.d("set login cookie failed", e);
        }
    }

    /**
     * 本次启动是否由微信唤起；应用没有微信唤起登录的入口，恒为 false
     */
    public static boolean isWechatWakeUp() {
        return false;
    }

    /**
     * 登录页面结束时发出：success 为登录成功
     */
    public static class CtripLoginEvent {
        public boolean success;

        public CtripLoginEvent(boolean success) {
            this.success = success;
        }
    }

    /**
     * 去哪儿账号绑定/解绑的结果：statusCode 200 成功，201 失败
     */
    public static class QunaerResponse {
        public int statusCode;
        public String message;

        public QunaerResponse(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }
    }

    public interface QunaerBindCallback {
        void onResponse(QunaerResponse response);
    }

    public interface QunaerUnBindCallback {
        void onResponse(QunaerResponse response);
    }

    public interface CountryCodeSelCallBack {
        void onItemClick(GetCountryCode.CountryCodeInfoModel model);
    }
}
