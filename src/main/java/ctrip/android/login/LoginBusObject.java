package ctrip.android.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.android.login.manager.BusinessLogin;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.view.qnapi.QAuthEntryActivity;
import ctrip.base.core.bus.BusObject;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录模块的总线对象（host "login"），转调 LoginSender、LoginUtil、LoginManager、BusinessLogin。
 */
public class LoginBusObject extends BusObject {

    public LoginBusObject() {
        super("login");
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... param) {
        LogUtil.d("login bus:" + bizName);
        if ("login/ExecCommand".equalsIgnoreCase(bizName)) {
            return BusinessLogin.getInstance().execCommand((BusinessRequestEntity) param[0]);
        } else if ("login/sendLogin".equalsIgnoreCase(bizName)) {
            // uid, password, needSecure
            return LoginSender.getInstance().sendLogin((String) param[0], (String) param[1],
                    SessionCache.LoginWidgetTypeEnum.NormalType, (Boolean) param[2]);
        } else if ("login/sendNonMemberLogin".equalsIgnoreCase(bizName)) {
            return LoginSender.getInstance().sendNotMemberLogin();
        } else if ("login/handleLoginSuccessResponse".equalsIgnoreCase(bizName)) {
            LoginSender.getInstance().handleLoginSuccessResponse((UserInfoViewModel) param[0], true,
                    SessionCache.LoginWidgetTypeEnum.NormalType, true);
        } else if ("login/forceloginSuccess".equalsIgnoreCase(bizName)) {
            // 外部（H5）已完成登录：票据有效，通知等待登录结果的页面
            LoginUtil.getInstance().setLoginTicketStatus(true);
            CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(CtripLoginManager.isMemberLogin()));
        } else if ("login/logOutByLoginCheck".equalsIgnoreCase(bizName)) {
            LoginUtil.logOutByLoginCheck();
        } else if ("login/restoreLoginStatus".equalsIgnoreCase(bizName)) {
            return LoginSender.restoreLoginStatus((Handler) param[0]) ? "T" : "F";
        } else if ("login/sendCheckLoginStatusByTicket".equalsIgnoreCase(bizName)) {
            return LoginSender.getInstance().sendCheckLoginStatusByTicket((UserInfoViewModel) param[0], (Handler) param[1]);
        } else if ("login/sendGetUserInfoNew".equalsIgnoreCase(bizName)) {
            return LoginSender.getInstance().sendGetUserInfoNew((Handler) param[0]);
        } else if ("login/setLoginEntranceForLogin".equalsIgnoreCase(bizName)) {
            ThirdLoginUtil.loginEntranceEnum = LoginEntranceEnum.Login;
        } else if ("login/qunarBind".equalsIgnoreCase(bizName)) {
            // specifiedToken, QunaerBindCallback
            QAuthEntryActivity.start((CtripBaseActivityV2) context, (String) param[0],
                    (CtripLoginManager.QunaerBindCallback) param[1]);
        } else if ("login/qunarUnBindWithUId".equalsIgnoreCase(bizName)) {
            LoginManager.qunaerUnBindWithUID((CtripLoginManager.QunaerUnBindCallback) param[0]);
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object... params) {
        if ("login/jumpToMemberLoginWithBlock".equalsIgnoreCase(bizName)) {
            // context-or-activity, isNonMemberOrder, showNonMemberTag
            Object target = params.length > 0 ? params[0] : context;
            CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(1, "");
            if (resultListener != null) {
                CtripEventBus.register(new LoginResultWaiter(bizName, resultListener));
            }
            CtripLoginManager.goLogin(builder.creat(), target instanceof Activity ? (Activity) target : null);
        }
    }

    /**
     * 等待一次登录结果（CtripLoginEvent）并交给异步调用的监听者
     */
    public static class LoginResultWaiter {
        private final String bizName;
        private final AsyncCallResultListener resultListener;

        LoginResultWaiter(String bizName, AsyncCallResultListener resultListener) {
            this.bizName = bizName;
            this.resultListener = resultListener;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CtripLoginManager.CtripLoginEvent event) {
            CtripEventBus.unregister(this);
            resultListener.asyncCallResult(bizName, event.success);
        }
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {
    }
}
