package ctrip.android.login.view.commonlogin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripLoginInterface;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.login.R;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.SubTaskType;
import ctrip.android.login.manager.TaskType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号密码登录页面（会员登录的基础页面）：账号 + 密码 → LoginSender.sendLogin，
 * 查询会员任务后保存登录信息并通知页面所在的 activity（CtripLoginInterface）。
 */
public class CopyOfLoginBaseFragment extends CtripBaseFragmentV2 implements View.OnClickListener {

    protected View view;
    /** 非会员订单查询入口 */
    protected View mNotMemberOrder;
    /** 打包产品提示 */
    protected View mPackageTips;

    private CtripEditText accountETxt;
    private CtripEditText passwordETxt;
    private ImageView cipherBtn;
    private Button loginBtn;
    private boolean showPsword;
    private String loginToken = "";

    private CtripServerInterfaceNormal serverInterface = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {
            super.bussinessStar(senderResultModel);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_login_base, null);
        accountETxt = (CtripEditText) view.findViewById(R.id.login_account_infoBar);
        passwordETxt = (CtripEditText) view.findViewById(R.id.login_password_infoBar);
        cipherBtn = (ImageView) view.findViewById(R.id.login_cipher_btn);
        loginBtn = (Button) view.findViewById(R.id.login_btn);
        mNotMemberOrder = view.findViewById(R.id.login_not_member_order);
        mPackageTips = view.findViewById(R.id.login_package_tips);
        cipherBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        view.findViewById(R.id.login_mobile_login).setOnClickListener(this);
        view.findViewById(R.id.login_cancel).setOnClickListener(this);
        String userName = LoginManager.getLoginSessionForKey("USER_ACCOUNT_NAME");
        if (!StringUtil.emptyOrNull(userName)) {
            accountETxt.getmEditText().setText(userName);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CtripEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CtripEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            doLogin();
        } else if (id == R.id.login_cipher_btn) {
            showPsword = !showPsword;
            cipherBtn.setImageResource(showPsword ? R.drawable.common_login_cleartext : R.drawable.common_login_cipher);
            passwordETxt.setInputType(showPsword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (id == R.id.login_mobile_login) {
            if (!CheckDoubleClick.isFastDoubleClick() && getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("LoginType", 1);
                CtripFragmentExchangeController.addFragment(getFragmentManager(),
                        CopyOfMobileLoginFragment.getInstance(bundle), android.R.id.content, "CopyOfMobileLoginFragment");
            }
        } else if (id == R.id.login_cancel) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * 登录业务
     */
    protected void doLogin() {
        String account = accountETxt.getEditorText();
        String passwd = passwordETxt.getEditorText();
        if (StringUtil.emptyOrNull(account)) {
            CommonUtil.showToast("请输入账号");
        } else if (StringUtil.emptyOrNull(passwd)) {
            CommonUtil.showToast("请输入密码");
        } else if (getActivity() != null) {
            SenderResultModel senderResultModel = LoginSender.getInstance().sendLogin(account, passwd,
                    SessionCache.LoginWidgetTypeEnum.NormalType, true);
            CtripBussinessExchangeModel.BussinessSendModelBuilder senderBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
            senderBuilder.setJumpFirst(false).setbIsShowErrorInfo(true).setbShowCover(true).setProcessText("登录中 ...");
            loginToken = senderResultModel.getToken();
            CtripBussinessExchangeModel bussinessModel = senderBuilder.create();
            bussinessModel.addServerInterface(serverInterface);
            CtripServerManager.getTargetNow(bussinessModel, this, (CtripBaseActivityV2) getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {
        if (SceneType.NORMAL_LOGIN != event.getSceneType()) {
            return;
        }
        if (event.success && event.response != null
                && StringUtil.equals(event.response.taskType, TaskType.CHANGE_PASSWORD.getCode())
                && StringUtil.equals(event.response.subTaskType, SubTaskType.FORCE.getCode())) {
            // 必须先修改密码：本次不登录
            CommonUtil.showToast(event.response.taskDesc);
            LoginUtil.logOut();
            return;
        }
        completeLogin(event.getUserInfoViewModel(), event.getLogWidgetType());
    }

    /**
     * 处理登录成功：保存账号、加密的密码和登录选项，保存会话，通知页面
     */
    private void completeLogin(UserInfoViewModel userInfoViewModel, SessionCache.LoginWidgetTypeEnum logWidgetType) {
        String account = accountETxt.getEditorText();
        LoginManager.updateLoginSession("USER_ACCOUNT_NAME", account);
        LoginManager.updateLoginSession("USER_ID", account);
        try {
            LoginManager.updateLoginSession("USER_PWD", EncryptUtil.encrypt(passwordETxt.getEditorText()));
        } catch (Exception exception) {
            LogUtil.d("登录加密UID和密码出错", exception);
        }
        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
        LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "T");
        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
        if (userInfoViewModel != null && logWidgetType != null) {
            LoginSender.getInstance().handleLoginSuccessResponse(userInfoViewModel, true, logWidgetType, true);
        }
        if (getActivity() instanceof CtripLoginInterface) {
            ((CtripLoginInterface) getActivity()).onMemberLogin(true);
        }
    }
}
