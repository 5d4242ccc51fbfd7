/*
 * Drives a phone-number login screen in two modes chosen by the "LoginType" argument: overseas
 * mobile plus password (0) and mobile dynamic password (any other value, in practice 1). Password
 * login sends a request whose callbacks show errors, while completion arrives later as a
 * GetMemberTaskEvent on the event bus; that event either finishes the login or first asks for a
 * password change. Dynamic login fetches a code, runs a 60-second resend countdown, checks the
 * entered code, then logs in with the token the check returns. The callbacks share loginToken,
 * mobilePhone, the two cache beans and the error counters kept in fields.
 */
package ctrip.android.login.view.commonlogin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripLoginInterface;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripEditDialogFragment;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.imm.CtripInputMethodManager;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.android.login.businessBean.enums.LoginTypeEnum;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.SubTaskType;
import ctrip.android.login.manager.TaskType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.android.view.view.ActionSheet;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.H5JumpModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.GetCountryCode;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CopyOfMobileLoginFragment extends CtripBaseFragmentV2 implements View.OnClickListener, CtripHandleDialogFragmentEvent {
    public static final String TAG = "CopyOfMobileLoginFragment";
    /**
     * 获取动态码次数超限的弹窗标签
     */
    public static final String GETBACK_FAIL_COUNTOUT = "get dynpsw countout";
    /**
     * 未成功发送动态码获取动态码返回，错误结果
     */
    public static final String GETBACK_FAIL_ERROR = "get back fail error";
    /**
     * 上次倒计时未结束，重复获取动态码
     */
    public static final String GETBACK_IN_COUNT = "last count is doing";

    /**
     * Dialog tags: each dialog is shown with one of these, and onPositiveBtnClick compares the tag
     * to decide what a confirm press does.
     */
    public static final String NO_MEMBER_ERROR = "no member error";
    public static final String NAME_OR_PASSWORD_ERROR = "name or password error";
    public static final String NETWORK_NOTAVAILABLE = "net_notavailable"; //网络不可用
    public static final String LOST_PASSWORD = "lost password"; //登录失败丢失密码
    public static final String LOGIN_SECURE = "login_secure"; //登录安全提醒
    public static final String GETVERIFYCODE_CHECK_ISREG = "get verifycode check reg";
    public static final String SEND_VERIFY_COUNTOUT = "send verify code count out";

    private int inputErrorCount = 0; //密码输入错误次数
    public static final String SERVER_ERR_DEFAULT = "网络设置错误，请检查网络设置";

    private CtripEditText mobileETxt;
    private CtripEditText passwordETxt;
    private CtripEditText verifyCodeETxt;
    private ImageView cipherBtn;
    private RelativeLayout verifyCodeLayout;
    private RelativeLayout passwordLayout;


    private Button loginBtn;
    private TextView sendVerifyBtn;
    private TextView titleTx;
    private UserInfoViewModel userInfoViewModel;
    private SessionCache.LoginWidgetTypeEnum logWidgetType;

    private int loginType;

    //登录弹窗
    private CtripBaseDialogFragmentV2 loginLoadingDialig;
    private String noMemberloginToken = "";
    /**
     * Token of the most recent login request; the login callbacks compare incoming tokens with it
     * to tell their own responses apart.
     */
    private String loginToken = "";

    /**
     * Singleton cache beans cleaned before each request; the matching callbacks read their result
     * codes, and the verify-code token feeds the mobile login.
     */
    private DynamicPwdCacheBean cachebean_sm;
    private VerifyCodeCacheBean vccachebean_sv;

    private TextView loginProblem;
    private ActionSheet mActionSheet;
    private String bIsAutoLogin = "T";
    private boolean showPsword;
    protected CtripTitleView mCtripTitleView;

    /**
     * Set true on each countdown tick and false when the countdown finishes.
     */
    private boolean isCounting = false;
    private TextView countryCodeText;
    private RelativeLayout selCountryBtn;
    private GetCountryCode.CountryCodeInfoModel selectCountry;
    /**
     * Resend countdown created in onCreateView; it is started only after a code request succeeds
     * and is cancelled in onDestroyView.
     */
    private TimeCount time;

    /**
     * Number of wrong dynamic codes reported by the server (result 302); doDynLogin and
     * sendVerifyCodeRequest refuse further checks once it gets high enough.
     */
    private int verifycount = 0;
    /**
     * Full number as "countryCode-mobile", for example 86 and "13800000000" give "86-13800000000";
     * it is stored as the account name and prefilled on registration.
     */
    private String mobilePhone = "";
    private String mMobilePhone = "";

    /**
     * Factory that attaches the bundle; the bundle's "LoginType" int selects the mode read in
     * onCreate.
     */
    public static CopyOfMobileLoginFragment getInstance(Bundle bundle) {
        CopyOfMobileLoginFragment loginMobileFragment = new CopyOfMobileLoginFragment();
        loginMobileFragment.setArguments(bundle);
        return loginMobileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, so a bundle without "LoginType" opens the
        // overseas password mode.
        if (getArguments() != null){
            loginType = getArguments().getInt("LoginType");
        }
        // Only 0 and 1 set a page code; any other value keeps the inherited PageCode.
        if (loginType == 0){
            PageCode = "overseas_login";
        } else if (loginType == 1){
            PageCode = "dynamic_pwd_login";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_overseas_login, null);
        mCtripTitleView = (CtripTitleView) view.findViewById(R.id.overseas_login_title_view);
        mCtripTitleView.setOnTitleClickListener(titleClickListener);

        // The country label takes a quarter of the screen width, for example 1080 px wide gives a
        // 270 px label.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int labelWidth = width * 1 / 4;
        TextView countryLabel = (TextView) view.findViewById(R.id.label_name);
        countryLabel.setWidth(labelWidth);


        titleTx = (TextView) view.findViewById(R.id.overseas_login_title);

        selCountryBtn = (RelativeLayout) view.findViewById(R.id.overseas_login_countries_sel);
        selCountryBtn.setOnClickListener(this);
        countryCodeText = (TextView) view.findViewById(R.id.overseas_code_name);

        passwordLayout = (RelativeLayout) view.findViewById(R.id.overseas_login_password_layout);

        mobileETxt = (CtripEditText) view.findViewById(R.id.overseas_login_mobile_infoBar);
        passwordETxt = (CtripEditText) view.findViewById(R.id.overseas_login_password_infoBar);

        cipherBtn = (ImageView) view.findViewById(R.id.overseas_login_cipher_btn);
        cipherBtn.setOnClickListener(this);

        verifyCodeLayout = (RelativeLayout) view.findViewById(R.id.overseas_login_verify_code_layout);

        verifyCodeETxt = (CtripEditText) view.findViewById(R.id.overseas_login_verify_code_infoBar);
        sendVerifyBtn = (TextView) view.findViewById(R.id.overseas_login_verify_code_btn);
        sendVerifyBtn.setOnClickListener(this);

        loginBtn = (Button) view.findViewById(R.id.overseas_login_btn);
        loginBtn.setOnClickListener(this);

        loginProblem = (TextView) view.findViewById(R.id.overseas_login_problem);
        loginProblem.setOnClickListener(this);

        // Only 0 shows the password layout; every other value shows the dynamic-code layout.
        if (loginType == 0){
            initOverseasLoginView();
        }else {
            initDynamicLoginView();
        }

        // Defaults to mainland China with code 86 when no country has been chosen yet; a code of 0
        // later blocks sending with a "select area code" toast.
        if (selectCountry == null) {
            selectCountry = new GetCountryCode.CountryCodeInfoModel();
            selectCountry.cn = "中国大陆";
            selectCountry.code = 86;
        }

        // Read once here; completeLogin, saveOverseasLoginChoice and loginSuccessVerifyCode write
        // this same value back into the session.
        bIsAutoLogin = CtripLoginManager.getLoginSessionForKey("IS_AUTO_LOGIN");

        refreshCountryShow();

        showPsword = false;

        this.time = new TimeCount(60000, 1000);

        return view;
    }

    private void refreshCountryShow() {
        countryCodeText.setText(selectCountry.cn + "  " + selectCountry.code);
    }

    @Override
    public void onStart() {
        // Subscribing only between onStart and onStop means the onEvent handlers receive login and
        // password events only while the fragment is started.
        super.onStart();
        CtripEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CtripEventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing to sendVerifyBtn after the view has been torn down.
        if (time != null) {
            time.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Simulates a back key press through the host activity's onKeyDown; nothing happens when the
     * host is not a CtripBaseActivityV2.
     */
    private void sendKeyBackEvent() {
        Context context = getActivity();

        if (context instanceof CtripBaseActivityV2) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((CtripBaseActivityV2) context).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.ChangePasswordEvent object) {
        // A successful password change closes the security dialog and finishes the login that was
        // held back for it.
        if (object.success) {
            if (loginSecurityDialog != null) {
                loginSecurityDialog.dismiss();
            }
            completeLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {
        // Events from other scenes are ignored, so only a normal login completes here.
        if (SceneType.NORMAL_LOGIN == event.getSceneType()) {
            hideLoginDialog();
            // Kept in fields because completeLogin passes both to handleLoginSuccessResponse, and
            // the security dialog may delay that call.
            userInfoViewModel = event.getUserInfoViewModel();
            logWidgetType = event.getLogWidgetType();
            if (event.success) {
                GetMemberTaskById.GetMemberTaskByIdResponse response = event.response;
                if (response != null) {
                    // A CHANGE_PASSWORD task shows the security dialog instead of completing; a
                    // FORCE sub-task makes the change mandatory. Any other task, or a failed
                    // lookup, completes the login at once.
                    if (StringUtil.equals(response.taskType, TaskType.CHANGE_PASSWORD.getCode())) {
                        Map<String, Object> actionPrams = new HashMap<>();
                        actionPrams.put("taskType", response.taskType);
                        actionPrams.put("subTaskType", response.subTaskType);
                        CtripActionLogUtil.logTrace("o_login_tasktip_show", actionPrams);
                        this.showLoginSecurityDialog(response.taskDesc, StringUtil.equals(response.subTaskType, SubTaskType.FORCE.getCode()));
                    } else {
                        this.completeLogin();
                    }
                }
            } else {
                this.completeLogin();
            }
        }
    }

    private CtripEditDialogFragment loginSecurityDialog;

    /**
     * In forced mode the dialog has no "later" button, so login only completes through the
     * password change event. Otherwise "later" completes the login without changing the password.
     */
    private void showLoginSecurityDialog(String message, final boolean forceModify) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builer = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EDIT, LOGIN_SECURE);
        builer.setBackable(true).setSpaceable(false).setEditHint("8-20 位字母、数字或符号")
                .setDialogContext(message == null ? "" : message);
        if (forceModify) {
            builer.setDialogTitle("设定密码");
            builer.setPostiveText("确认修改");
        } else {
            builer.setDialogTitle("登录安全提醒");
            builer.setPostiveText("确认修改").setNegativeText("稍后修改");
        }

        loginSecurityDialog = (CtripEditDialogFragment) CtripDialogManager.showDialogFragment(getFragmentManager(), builer.creat(), this,
                (CtripBaseActivityV2) getActivity());

        loginSecurityDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtripActionLogUtil.logTrace("o_login_tasktip_modify", null);
                // Passes the old password from the login field and the new one typed in the
                // dialog; the ChangePasswordEvent handler is what dismisses this dialog and
                // completes the login on success.
                Bus.callData(getContext(), "myctrip/changePassword", passwordETxt.getEditorText(), loginSecurityDialog.getEditContent(), CopyOfMobileLoginFragment.this, getActivity(), CtripLoginManager.getUserModel().mobilephone);
            }
        });

        loginSecurityDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative listener completes the login only when the change is optional; in
                // forced mode it just dismisses.
                if (!forceModify) {
                    CtripActionLogUtil.logTrace("o_login_tasktip_later", null);
                    completeLogin();
                }
                loginSecurityDialog.dismiss();
            }
        });

        loginSecurityDialog.setOnTouchOutsideListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginSecurityDialog != null) {
                    loginSecurityDialog.hideInputSoft();
                }
            }
        });
    }

    /**
     * Saves the account name and user id as mobilePhone, stores the encrypted password only when
     * auto-login is "T", saves the choice flags, reports success when the event data is present,
     * then tells the host activity.
     */
    private void completeLogin() {
        String userName = this.mobilePhone;
        String passwd = passwordETxt.getEditorText();
        CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", userName);
        CtripLoginManager.updateLoginSession("USER_ID", userName);

        if ("T".equals(bIsAutoLogin)) {
            // An encryption failure is only logged, so the login still completes without a stored
            // password.
            try {
                String newPwd = EncryptUtil.encrypt(passwd);
                LoginManager.updateLoginSession("USER_PWD", newPwd);
            } catch (Exception e) {
                LogUtil.d("登录加密UID和密码出错", e);
            }
        }

        saveOverseasLoginChoice();
        // Both values come from the GetMemberTaskEvent; without them the success response step is
        // skipped but the activity is still notified.
        if (userInfoViewModel != null && logWidgetType != null) {
            LoginSender.getInstance().handleLoginSuccessResponse(userInfoViewModel, true, logWidgetType, true);
        }

        gotoLoginInterface();
    }

    /**
     * Notifies the host only when it implements CtripLoginInterface; otherwise nothing is told
     * about the login.
     */
    private void gotoLoginInterface() {
        CtripLoginInterface ctripLoginInterface;
        if (getActivity() != null) {
            if (getActivity() instanceof CtripLoginInterface) {
                ctripLoginInterface = (CtripLoginInterface) getActivity();
                if (ctripLoginInterface != null) {
                    ctripLoginInterface.onMemberLogin(true);
                }
            }
        }
    }


    /**
     * 保存登录选择
     */
    protected void saveOverseasLoginChoice() {
        // Password saving follows the auto-login flag, while the user id is always marked as
        // saved.
        LoginManager.updateLoginSession("IS_AUTO_LOGIN", bIsAutoLogin);
        LoginManager.updateLoginSession("IS_SAVE_USER_PWD", bIsAutoLogin);
        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
    }

    private void initOverseasLoginView() {
        titleTx.setText("境外手机登录");
        passwordLayout.setVisibility(View.VISIBLE);

        verifyCodeLayout.setVisibility(View.GONE);

        loginProblem.setVisibility(View.VISIBLE);
    }

    private void initDynamicLoginView() {
        titleTx.setText("手机动态密码登录");
        passwordLayout.setVisibility(View.GONE);
        verifyCodeLayout.setVisibility(View.VISIBLE);

        loginProblem.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.overseas_login_btn) {
            if (loginType == 0) {
                CtripActionLogUtil.logCode("c_overseas_login");
                doOverseasLogin();
            } else {
                CtripActionLogUtil.logCode("c_dynamic_pwd_login");
                doDynLogin();
            }
        } else if (i == R.id.overseas_login_countries_sel) {
            // The picker gets a new model holding the current name and code, and only the callback
            // replaces selectCountry and refreshes the label.
            hideInputMethod();
            GetCountryCode.CountryCodeInfoModel selModel = new GetCountryCode.CountryCodeInfoModel();
            selModel.cn = selectCountry.cn;
            selModel.code = selectCountry.code;
            selModel.open = 1;
            LoginUtil.getInstance().selectCountryCode(this.getActivity(), selModel,
                    new CtripLoginManager.CountryCodeSelCallBack() {
                        @Override
                        public void onItemClick(GetCountryCode.CountryCodeInfoModel selModel) {
                            selectCountry = selModel;
                            refreshCountryShow();
                        }
                    });
        } else if (i == R.id.overseas_login_verify_code_btn) {
            doSendMobileNumber();
        } else if (i == R.id.overseas_login_cipher_btn) {
            if (!showPsword) {
                cipherBtn.setImageResource(R.drawable.common_login_cleartext);
                // Toggles between visible and masked password input; showPsword records which one
                // is active.
                passwordETxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPsword = true;
            } else {
                cipherBtn.setImageResource(R.drawable.common_login_cipher);
                passwordETxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPsword = false;
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            passwordETxt.getmEditText().setSelection(passwordETxt.getEditorText().length());
        } else if (i == R.id.overseas_login_problem) {
            CtripActionLogUtil.logCode("c_overseas_login_question");
            showActionSheet();
        }
    }

    /**
     * Checks in order: area code, empty mobile, then the number format, and only then the
     * password, so one toast names the first problem found.
     */
    private void doOverseasLogin() {
        SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum;
        int countryCode = selectCountry.code;
        String mobile = mobileETxt.getEditorText();
        if (countryCode == 0) {
            CommonUtil.showToast("请选择区号");
        } else if (StringUtil.emptyOrNull(mobile)) {
            CommonUtil.showToast("请输入手机号");
        } else if (StringUtil.isNumString(mobile) == 0 || mobile.length() < 6 || mobile.length() > 15) {
            CommonUtil.showToast("请输入正确的手机号");
        } else {
            String passwd = passwordETxt.getEditorText();
            if (StringUtil.emptyOrNull(passwd)) {
                CommonUtil.showToast("请输入密码");
            } else {
                mobilePhone = countryCode + "-" + mobile;
                CtripInputMethodManager.hideSoftInput(mobileETxt.getmEditText());
                loginWidgetTypeEnum = SessionCache.LoginWidgetTypeEnum.OverseasLogin;

                // The request is built before the attach check, but it is only dispatched, and
                // loginToken only updated, while the fragment has an activity.
                SenderResultModel resultModel = LoginSender.getInstance().sendLogin(mobilePhone, passwd, loginWidgetTypeEnum,
                        true);
                if (getActivity() != null) {
                    CtripBussinessExchangeModel.BussinessSendModelBuilder bulider = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                            resultModel).setJumpFirst(false).setbIsShowErrorInfo(true).setbShowCover(false);
                    loginToken = resultModel.getToken();
                    CtripBussinessExchangeModel mBussinessModel = bulider.create();

                    mBussinessModel.addServerInterface(ctripServerInterfaceNormal);
                    CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivityV2) getActivity());
                }
            }
        }
    }

    /**
     * Non-cancelable progress dialog keyed by the request token; it is shown from bussinessStar
     * and hidden on failure or when the member task event arrives.
     */
    private void showLoginDialog(String text, String token) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, token);
        builder.setBackable(false).setSpaceable(false).setDialogContext(text);
        loginLoadingDialig = CtripDialogManager.showDialogFragment(
                getActivity().getSupportFragmentManager(), builder.setBussinessCancleable(false).creat(), this,
                (CtripBaseActivityV2) getActivity());
    }

    /**
     * Only the first non-null field is used, and after onCreateView that is always the mobile
     * field.
     */
    private void hideInputMethod() {
        //隐藏软键盘
        if (null != mobileETxt) {
            CtripInputMethodManager.hideSoftInput(mobileETxt.getmEditText());
        } else if (passwordETxt != null) {
            CtripInputMethodManager.hideSoftInput(passwordETxt.getmEditText());
        } else if (verifyCodeETxt != null) {
            CtripInputMethodManager.hideSoftInput(verifyCodeETxt.getmEditText());
        }
    }

    private void hideLoginDialog() {
        if (loginLoadingDialig != null) {
            loginLoadingDialig.dismiss();
        }
    }

    /**
     * Validates the number and area code the same way as the password login, then requests a code
     * for "code-number".
     */
    protected void doSendMobileNumber() {
        CtripActionLogUtil.logCode("c_get_dynamic_pwd");
        String mobile = mobileETxt.getEditorText();
        if (StringUtil.emptyOrNull(mobile)) {
            CommonUtil.showToast("请输入手机号");
        } else if (StringUtil.isNumString(mobile) == 0 || mobile.length() < 6 || mobile.length() > 15) {
            CommonUtil.showToast("请输入正确的手机号");
        } else {
            int countryCode = selectCountry.code;
            if (countryCode == 0) {
                CommonUtil.showToast("请选择区号");
            } else {
                String fullMobile = countryCode + "-" + mobile;
                sendMobileRequest(fullMobile);
            }
        }
    }

    private void sendMobileRequest(String mobile) {
        if (getActivity() == null) {
            return;
        }

        // Cleaning the shared bean first means the callback's result field reflects this request
        // only.
        cachebean_sm = DynamicPwdCacheBean.getInstance();
        cachebean_sm.clean();
        SenderResultModel resultModel = LoginSender.getInstance().sendGetDynamicPassword(mobile, cachebean_sm);
        CtripBussinessExchangeModel.BussinessSendModelBuilder bulider = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                resultModel).setJumpFirst(false).setProcessText("获取中 ...").setbIsCancleable(false).setbIsShowErrorInfo(true)
                .setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = bulider.create();

        mBussinessModel.addServerInterface(ctripServerInterfaceForMobile);
        CtripServerManager.getTargetNow(mBussinessModel, this, getActivity());
    }

    protected void doDynLogin() {
        // A count of 6 or more stops here; at exactly 5 validation passes but
        // sendVerifyCodeRequest stops with its own toast.
        if(verifycount>5){
            CommonUtil.showToast("该手机验证次数已达上限，请稍候再试");
        }else {
            String mobile = mobileETxt.getEditorText();
            String verifycode = verifyCodeETxt.getEditorText();
            // An empty number and an empty code together get one combined toast before the
            // single-field checks.
            if (StringUtil.emptyOrNull(mobile) && StringUtil.emptyOrNull(verifycode)) {
                CommonUtil.showToast("请输入手机号和动态码");
            } else if (StringUtil.emptyOrNull(mobile)) {
                CommonUtil.showToast("请输入手机号");
            } else if (StringUtil.isNumString(mobile) == 0 || mobile.length() < 6 || mobile.length() > 15) {
                CommonUtil.showToast("请输入正确的手机号");
            } else if (StringUtil.emptyOrNull(verifycode)) {
                CommonUtil.showToast("请输入动态码");
            } else if (StringUtil.isNumString(verifycode) == 0) {
                CommonUtil.showToast("请输入正确的动态码");
            } else {
                int countryCode = selectCountry.code;
                if (countryCode == 0) {
                    CommonUtil.showToast("请选择区号");
                } else {
                    mobilePhone = countryCode + "-" + mobile;
                    sendVerifyCodeRequest();
                }

            }
        }

    }



    /**
     * 登录遇到问题时的选项菜单
     */
    public void showActionSheet() {
        // The sheet is built once and reused on later calls; its listener maps position 0 to
        // dynamic login and 1 to password recovery.
        if (mActionSheet == null) {
            mActionSheet = new ActionSheet(getActivity());
            mActionSheet.addMenuItem("手机动态密码登录").addMenuItem("找回密码");
            mActionSheet.setCancelable(true);
            mActionSheet.setCanceledOnTouchOutside(true);
            mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
                @Override
                public void onItemSelected(int posite, String item) {
                    switch (posite) {
                        case 0:
                            CtripActionLogUtil.logCode("c_overseas_login_mobile");
                            // Opens a new instance of this fragment in dynamic mode (LoginType 1)
                            // on top of the content area rather than switching this one.
                            goMobileLogin(1);
                            break;
                        case 1:
                            CtripActionLogUtil.logCode("c_overseas_login_reset_pwd");
                            getPassword();
                            break;
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        mActionSheet.show();
    }

    private void getPassword() {
        // Fast double taps are ignored so two recovery screens are not stacked.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            CopyOfGetPasswordBackFragment mGetPasswordBackFragment = CopyOfGetPasswordBackFragment.getInstance(bundle);
            CtripFragmentExchangeController.addFragment(this.getFragmentManager(),
                    mGetPasswordBackFragment, android.R.id.content, "GetPasswordBackFragment");
        }

    }

    private void goMobileLogin(int loginType) {
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("LoginType", loginType);
            CopyOfMobileLoginFragment mobileLoginFragment = CopyOfMobileLoginFragment.getInstance(bundle);
            CtripFragmentExchangeController.addFragment(this.getFragmentManager(), mobileLoginFragment, android.R.id.content, "CopyOfMobileLoginFragment");
        }
    }

    private CtripServerInterfaceNormal ctripServerInterfaceNormal = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            // Shows the loading dialog as the password login starts; the success path leaves it
            // open until the member task event hides it.
            showLoginDialog("登录中 ...", resultModel.getToken());
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean bIsLocalData) {
            // A success for the current login token resets the wrong-password counter.
            if (token.equals(loginToken)) {
                mobileETxt.getEditorText();
                passwordETxt.getEditorText();

                inputErrorCount = 0;
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean bIsLocalData) {
            hideLoginDialog();
            // Error code 90001 gets the network-unavailable dialog and skips the password error
            // counting below.
            if (responseModel != null && responseModel.getErrorCode() == 90001) {
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builer = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, NETWORK_NOTAVAILABLE);
                builer.setDialogContext(getString(R.string.ctlogin_commom_error_net_unconnect)).
                        setDialogTitle(getString(R.string.ctlogin_commom_error_net_unconnect_title)).
                        setPostiveText("拨打电话").
                        setNegativeText(getString(R.string.ctlogin_yes_i_konw));
                CtripDialogManager.showDialogFragment(getFragmentManager(), builer.creat(), CopyOfMobileLoginFragment.this,
                        (CtripBaseActivityV2) getActivity());
            } else

                if (token.contains(loginToken)) {
                    LoginCacheBean cacheBean = LoginCacheBean.getInstance();
                    // Only cacheBean errorCode 10001 counts as a wrong password; at the third such
                    // failure (count 3) the forgot-password prompt replaces the plain error
                    // dialog.
                    if (cacheBean.errorCode == 10001) {
                        inputErrorCount++;
                    }

                    if (inputErrorCount >= 3) {
                        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, LOST_PASSWORD);
                        builder.setBackable(true).setSpaceable(false).setDialogContext("是不是忘记密码了？可以试试重置密码").setPostiveText("好的")
                                .setNegativeText("取消");
                        CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), CopyOfMobileLoginFragment.this,
                                (CtripBaseActivityV2) getActivity());
                    } else {
                        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, NAME_OR_PASSWORD_ERROR);
                        builder.setBackable(false).setSpaceable(false).setDialogContext(responseModel.getErrorInfo());
                        FragmentManager manager = getFragmentManager();
                        // The error dialog is shown only while a fragment manager exists, so a
                        // failure that arrives after detach shows nothing.
                        if (manager != null) {
                            CtripDialogManager.showDialogFragment(manager, builder.creat(), CopyOfMobileLoginFragment.this,
                                    (CtripBaseActivityV2) getActivity());
                        }
                    }
                } else if (token.contains(noMemberloginToken)) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, NO_MEMBER_ERROR);
                    builder.setBackable(false).setSpaceable(false).setDialogContext(responseModel.getErrorInfo());
                    CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), CopyOfMobileLoginFragment.this,
                            (CtripBaseActivityV2) getActivity());
                }
        }

    };

    private CtripServerInterfaceNormal ctripServerInterfaceForMobile = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean bIsLocalData) {
            // Result 0 means the code was sent; only then does the 60-second resend countdown
            // start.
            if (cachebean_sm.result == 0) {
                time.start();
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean bIsLocalData) {
            // Failure codes from the code request: 303 asks the user to wait 60 seconds, 301 is
            // the request limit, 302 an unbound number; anything else shows the generic network
            // dialog.
            if (303 == cachebean_sm.result) {
                if (CopyOfMobileLoginFragment.this.getActivity() != null && getResources() != null) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,
                            GETBACK_IN_COUNT);

                    CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                            .setDialogContext("每隔60s才能获取一次动态密码").creat();
                    CtripDialogManager.showDialogFragment(getFragmentManager(), ctripDialogExchangeModel, CopyOfMobileLoginFragment.this,
                            CopyOfMobileLoginFragment.this.getActivity());

                }
            } else if (301 == cachebean_sm.result) {
                if (CopyOfMobileLoginFragment.this.getActivity() != null && getResources() != null) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,
                            GETBACK_FAIL_COUNTOUT);

                    CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                            .setDialogContext(getResources().getString(R.string.login_get_dynpassword_countout)).creat();
                    CtripDialogManager.showDialogFragment(getFragmentManager(), ctripDialogExchangeModel, CopyOfMobileLoginFragment.this,
                            CopyOfMobileLoginFragment.this.getActivity());
                }
            } else if (302 == cachebean_sm.result) {
                CommonUtil.showToast("该手机号未绑定，不可用于手机动态密码登录");
            } else {
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, GETBACK_FAIL_ERROR);

                CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                        .setDialogContext("网络设置错误，请检查网络设置").creat();
                CtripDialogManager.showDialogFragment(getFragmentManager(), ctripDialogExchangeModel, CopyOfMobileLoginFragment.this,
                        CopyOfMobileLoginFragment.this.getActivity());
            }
        }
    };

    private CtripServerInterfaceNormal ctripServerInterface_sv = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessSuccess(String token, ResponseModel response, boolean isLocalData) {
            // A passed check with an empty uID means the number has no account, so registration is
            // offered instead; with a uID the mobile login request follows.
            if (vccachebean_sv.result == 0) {
                if (StringUtil.emptyOrNull(vccachebean_sv.uID)) {
                    if (CopyOfMobileLoginFragment.this.getActivity() != null && getResources() != null) {
                        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE,
                                GETVERIFYCODE_CHECK_ISREG);

                        CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                                .setPostiveText("去注册")
                                .setNegativeText("取消")
                                .setDialogContext("该手机号未注册，是否前往注册？").creat();
                        CtripDialogManager.showDialogFragment(CopyOfMobileLoginFragment.this.getFragmentManager(), ctripDialogExchangeModel,
                                CopyOfMobileLoginFragment.this, CopyOfMobileLoginFragment.this.getActivity());
                    }
                } else {
                    sendLoginByMobileRequest();
                }
            }

        }

        @Override
        public void bussinessFail(String token, ResponseModel response, boolean isLocalData) {
            if (301 == vccachebean_sv.result) {
                if (CopyOfMobileLoginFragment.this.getActivity() != null && getResources() != null) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,
                            SEND_VERIFY_COUNTOUT);
                    CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                            .setDialogContext(getResources().getString(R.string.login_verify_verifycode_countout)).creat();
                    CtripDialogManager.showDialogFragment(CopyOfMobileLoginFragment.this.getFragmentManager(), ctripDialogExchangeModel,
                            CopyOfMobileLoginFragment.this, CopyOfMobileLoginFragment.this.getActivity());
                }
            } else if (302 == vccachebean_sv.result) {
                CommonUtil.showToast("请输入正确的动态码");
                verifycount++;
            } else if(304 == vccachebean_sv.result){
                CommonUtil.showToast("您输入的动态码已过期，请重新获取");
            }else {
                CommonUtil.showToast("动态码不正确");
            }
        }
    };

    private CtripServerInterfaceNormal ctripServerInterfaceMobileLogin = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLocalData) {
            // A success whose token matches the latest mobile login finishes the login and resets
            // the error counter; any other token only shows its error text.
            if (token.equals(loginToken)) {
                loginSuccessVerifyCode();
                inputErrorCount = 0;
            }else {
                CommonUtil.showToast(responseModel.getErrorInfo());
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel response, boolean isLocalData) {
            CommonUtil.showToast(response.getErrorInfo());
        }
    };

    private CtripTitleView.OnTitleClickListener titleClickListener = new CtripTitleView.OnTitleClickListener() {
        @Override
        public void onTitleClick(View v) {

        }

        // The logo acts as back: it hides the keyboard, then sends a back key to the host
        // activity.
        @Override
        public void onLogoClick(View v) {
            hideInputMethod();
            sendKeyBackEvent();
        }

        @Override
        public void onButtonClick(View v) {

        }
    };

    /**
     * Counts down the resend wait; with 60000 and 1000 it ticks about once a second.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isCounting = false;
            sendVerifyBtn.setText("重发动态码");
            sendVerifyBtn.setTextColor(Color.parseColor("#099FDE"));
            sendVerifyBtn.setBackgroundResource(R.drawable.common_login_round_blue_stroke);
            sendVerifyBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            // The label shows whole seconds left, for example 59500 ms gives "  59s", and the
            // button stays disabled until onFinish.
            sendVerifyBtn.setText("  " + millisUntilFinished / 1000 + "s");
            sendVerifyBtn.setTextColor(Color.parseColor("#BBBBBB"));
            sendVerifyBtn.setEnabled(false);
        }
    }

    private void sendVerifyCodeRequest() {
        if(verifycount>=5) {
            CommonUtil.showToast("您输入的验证码已过期，请重新获取");
            return;
        }
        if (getActivity() == null) {
            return;
        }

        vccachebean_sv = VerifyCodeCacheBean.getInstance();
        vccachebean_sv.clean();
        // Sends the full number, the typed code and the fixed value 10045; the result, uID and
        // token are written into vccachebean_sv for ctripServerInterface_sv.
        SenderResultModel resultModel = LoginSender.getInstance().sendCheckVerifyCode(mobilePhone, verifyCodeETxt.getEditorText(), 10045, vccachebean_sv);
        CtripBussinessExchangeModel.BussinessSendModelBuilder bulider = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                resultModel).setJumpFirst(false).setProcessText("验证中").setbIsCancleable(false).setbIsShowErrorInfo(true)
                .setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = bulider.create();


        mBussinessModel.addServerInterface(ctripServerInterface_sv);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivityV2) getActivity());

    }

    private void sendLoginByMobileRequest() {
        // Needs the token returned by a passed code check; without it no login request is sent.
        if (getActivity() == null || StringUtil.emptyOrNull(vccachebean_sv.token)) {
            return;
        }

        SenderResultModel resultModel = LoginSender.getInstance().sendLoginByMobileAuthToken(vccachebean_sv.token,
                LoginTypeEnum.MemberLogin, LoginEntranceEnum.Login, LoginWayEnum.App);

        CtripBussinessExchangeModel.BussinessSendModelBuilder bulider = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                resultModel).setJumpFirst(false).setProcessText("登录中 ...").setbIsCancleable(false).setbIsShowErrorInfo(true)
                .setbShowCover(true);
        CtripBussinessExchangeModel mBussinessModel = bulider.create();
        // Replaces loginToken so ctripServerInterfaceMobileLogin can match its response.
        loginToken = resultModel.getToken();
        mBussinessModel.addServerInterface(ctripServerInterfaceMobileLogin);
        CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivityV2) getActivity());

    }

    /**
     * Saves only the auto-login flag before notifying the host; unlike completeLogin it stores no
     * account name or password.
     */
    private void loginSuccessVerifyCode() {
        CtripLoginInterface ctripLoginInterface;
        CtripLoginManager.updateLoginSession("IS_AUTO_LOGIN", bIsAutoLogin);
        if (getActivity() != null) {
            if (getActivity() instanceof CtripLoginInterface) {
                ctripLoginInterface = (CtripLoginInterface) getActivity();
                if (ctripLoginInterface != null) {
                    ctripLoginInterface.onMemberLogin(true);
                }
            }
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag) {

    }

    @Override
    public void onPositiveBtnClick(String tag) {

        // Only the registration prompt reacts: it opens the H5 registration page prefilled with
        // the full number, then closes this fragment.
        if (tag.equals(GETVERIFYCODE_CHECK_ISREG)) {
            CtripActionLogUtil.logCode("c_register");
            if (CopyOfMobileLoginFragment.this.getActivity() != null) {
                H5JumpModel.H5JumpModelBuilder jp = new H5JumpModel.H5JumpModelBuilder();
                jp.type = "myctrip";
                jp.modelType = 5;
                jp.myCtripActionType = 33;
                HashMap<String, Object> map = new HashMap<>();
                map.put("mobilePhone", mobilePhone);
                jp.setAdditionalData(map);
                H5JumpModel h5JumpModel = jp.creator();
                CtripH5Manager.goToH5Container(getActivity(), h5JumpModel);
                dismissSelf();
            }
        }
    }

}
