/*
 * Lets a user who signed in through a third party link that sign-in to an existing account by
 * typing an account and password. A click validates both fields, checks the network, and sends the
 * bind request built from the third-party token and type held statically in ThirdLoginUtil,
 * showing a blocking progress dialog when the request starts. Failures and cancellations come back
 * through the BaseServerInterface callbacks, while the outcome that closes the screen arrives as a
 * GetMemberTaskEvent on the event bus, subscribed only between onStart and onStop. A completed
 * bind sets the application's third-login success flag and finishes the activity.
 */
package ctrip.android.login.view.thirdlogin.binder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.SubTaskType;
import ctrip.android.login.manager.TaskType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CallUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.ResoucesUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.ChannelManageUtil;
import ctrip.business.cache.SessionCache;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBindActivity extends CtripBaseActivityV2 implements
        CtripHandleDialogFragmentEvent {

    private CtripTitleView mTitleView;

    private CtripEditableInfoBar mAccountEditableInfoBar;
    private CtripEditableInfoBar mPasswordEditableInfoBar;

    private Button mAccountBindButton;

    public static final String KEY_UID = "uid";
    public static final String KEY_PWD = "password";

    public static final String NETWORK_NOTAVAILABLE = "net_notavailable";
    public static final String NAME_OR_PASSWORD_ERROR = "name or password error";
    private CtripBaseDialogFragmentV2 loginLoadingDialig;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_account_bind);
        bindView();

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Registration is tied to onStart and onStop, so a GetMemberTaskEvent posted while the
        // screen is stopped is not delivered here.
        CtripEventBus.register(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        CtripEventBus.unregister(this);
    }

    private void bindView() {

        /** 绑定各个控件 **/
        mTitleView = (CtripTitleView) findViewById(R.id.bind_title_view);
        mAccountEditableInfoBar = (CtripEditableInfoBar) findViewById(R.id.account_edInfoBar);
        mPasswordEditableInfoBar = (CtripEditableInfoBar) findViewById(R.id.password_edInfoBar);
        // Both labels get the same 75dp width, converted to pixels, so the two input rows line up.
        mAccountEditableInfoBar.setLabelWidth(DeviceInfoUtil
                .getPixelFromDip(75.0F));
        mPasswordEditableInfoBar.setLabelWidth(DeviceInfoUtil
                .getPixelFromDip(75.0F));
        mAccountBindButton = (Button) findViewById(R.id.account_bind_button);

        /** 设置各个点击事件 **/
        mAccountBindButton.setOnClickListener(mOnClickListener);
        mTitleView.setOnTitleClickListener(mTitleClickListener);

    }

    /**
     * Delivered on the main thread because it dismisses the dialog and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {

        // Events from other login scenes are ignored and leave the progress dialog showing.
        if (SceneType.THIRD_PART == event.getSceneType()) {
            hideBindDialog();
            if (event.success) {
                // A forced password-change task takes priority: taskType CHANGE_PASSWORD with
                // subTaskType FORCE leads to showSecurtyDialog, while the same taskType with any
                // other subTaskType falls through to completeBind.
                if (StringUtil.equals(event.response.taskType,
                        TaskType.CHANGE_PASSWORD.getCode())
                        && StringUtil.equals(event.response.subTaskType,
                        SubTaskType.FORCE.getCode())) {
                    showSecurtyDialog(event);
                } else {
                    completeBind(event.getUserInfoViewModel(),
                            event.getLogWidgetType());
                }
            } else {
                // An unsuccessful event is also passed to completeBind, with whatever user model
                // and widget type it carries.
                completeBind(event.getUserInfoViewModel(), event.getLogWidgetType());
            }
        }
    }

    private void showSecurtyDialog(LoginEvents.GetMemberTaskEvent event) {

        // Shows the server's task description, then logs out and closes the screen without marking
        // the third-party login as successful.
        CommonUtil.showToast(event.response.taskDesc);
        LoginUtil.logOut();
        finish();
    }

    private void completeBind(UserInfoViewModel userInfoViewModel, SessionCache.LoginWidgetTypeEnum logWidgetType) {
        // Records the login first so that getUserModel below returns the new user; the success
        // flag then lets WeiBoEntryActivity.onResume finish itself.
        LoginSender.getInstance().handleLoginSuccessResponse(userInfoViewModel, true, logWidgetType, true);
        UserInfoViewModel userModel = CtripLoginManager.getUserModel();
        LogUtil.d("tag", "success userId: " + userModel.userID
                + "userName: " + userModel.userName);
        CtripBaseApplication.getInstance().setThirdLoginSuccess(true);
        finish();
    }

    /**
     * All three title callbacks are empty, so taps on the title bar have no effect on this screen.
     */
    private CtripTitleView.OnTitleClickListener mTitleClickListener = new CtripTitleView.OnTitleClickListener() {

        @Override
        public void onTitleClick(View view) {

        }

        @Override
        public void onLogoClick(View logoView) {

        }

        @Override
        public void onButtonClick(View button) {

        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reads both fields only for the bind button; any other view sharing this listener is
            // ignored.
            if (v.getId() == R.id.account_bind_button) {

                String userId = mAccountEditableInfoBar.getEditorText();
                String pwd = mPasswordEditableInfoBar.getEditorText();
                LogUtil.d("tag", "userId:" + userId);
                bindAccount(userId, pwd);

            }
        }
    };

    private void bindAccount(String uid, String password) {

        // Account is checked before password, so with both empty only the account prompt appears
        // and no request is sent.
        if (StringUtil.emptyOrNull(uid)) {
            CommonUtil.showToast("请输入账号");
        } else if (StringUtil.emptyOrNull(password)) {
            CommonUtil.showToast("请输入密码");
        } else {
            sendBindThirdAccountService(uid, password);
        }
    }

    private void showBindDialog(String string, String token) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder _builder = new
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.PROGRESS,
                token
        );

        // Neither back, tapping outside nor business cancel dismisses it, so only hideBindDialog
        // closes it; the sender token passed in becomes the dialog tag.
        _builder.setBackable(false).setSpaceable(false)
                .setDialogContext(string).setBussinessCancleable(false);

        loginLoadingDialig = CtripDialogManager.showDialogFragment(getSupportFragmentManager(),
                _builder.creat(), null, this);

    }

    private void hideBindDialog() {

        // Null until a request has started, so a cancel or event before any request does nothing;
        // only the most recently shown dialog is dismissed.
        if (loginLoadingDialig != null) {
            loginLoadingDialig.dismiss();
        }
    }

    private void sendBindThirdAccountService(String uid, String password) {

        // With no network the request is never built and no dialog appears.
        if (!NetworkStateUtil.checkNetworkState()) {
            CommonUtil.showToast(ResoucesUtils
                    .getString(R.string.net_load_error));
            return;
        }

        // Token, third-party type and entrance come from static fields of ThirdLoginUtil, so they
        // must have been set by the third-party sign-in before this screen sends.
        SenderResultModel senderResultModel = LoginSender.getInstance().sendBindCtripAccountThirdPartyLogin
                (ThirdLoginUtil.accessToken,
                        uid,
                        password,
                        ThirdLoginUtil.trdType,
                        ThirdLoginUtil.loginEntranceEnum,
                        LoginWayEnum.App);

        CtripBussinessExchangeModel.BussinessSendModelBuilder _builder = new CtripBussinessExchangeModel
                .BussinessSendModelBuilder(
                senderResultModel
        );

        _builder.setJumpFirst(false);
        // The framework's own cover is off because bussinessStar shows this screen's progress
        // dialog instead; error info is still shown by the framework.
        _builder.setbShowCover(false);
        _builder.setbIsShowErrorInfo(true);
        _builder.setbIsCancleable(false);

        _builder.addServerInterface(new BaseServerInterface() {

            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {

                String startString = "请稍候...";

                showBindDialog(startString, senderResultModel.getToken());
            }

            // Left empty; the dialog is dismissed and the screen finished when a third-party
            // GetMemberTaskEvent reaches onEvent.
            @Override
            public void bussinessSuccess(String token,
                                         ResponseModel responseModel, boolean bIsRefreshPage) {

            }

            @Override
            public void bussinessFail(String token,
                                      ResponseModel responseModel, boolean bIsRefreshPage) {

                hideBindDialog();

                // The toast shows LoginCacheBean.regMsgString, while the response's own error info
                // and code are only logged.
                LoginCacheBean bean = LoginCacheBean.getInstance();

                LogUtil.d("tag", "login error message:"
                        + bean.regMsgString);
                // Clearing the flag keeps WeiBoEntryActivity.onResume from closing that screen on
                // return.
                CtripBaseApplication.getInstance().setThirdLoginSuccess(false);
                CommonUtil.showToast(bean.regMsgString);

                LogUtil.d("tag", "bind account result fail message "
                        + responseModel.getErrorInfo() + "errcode:" + responseModel.getErrorCode());

            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {

                hideBindDialog();

                // Same cleanup as on failure, but without a toast.
                CtripBaseApplication.getInstance().setThirdLoginSuccess(false);
                LogUtil.d("tag", "bind account result bussinessCancel message "
                        + token);
            }

        });

        // Sends at once with this activity as owner; results return through the interface
        // registered above.
        CtripServerManager.getTargetNow(_builder.create(), null, this);

    }

    @Override
    public void onPositiveBtnClick(String dialogTag) {

        // Only the NETWORK_NOTAVAILABLE tag dials the number from ChannelManageUtil; any other tag
        // does nothing.
        if (NETWORK_NOTAVAILABLE.equals(dialogTag)) {
            CallUtil.makeCall(this, ChannelManageUtil.getTelNumberStr(), null, null);
        }
    }

    @Override
    public void onNegtiveBtnClick(String dialogTag) {

    }

}
