/*
 * Shows a password login screen for a returning account: an avatar, the masked account name, a
 * password field and links to other ways of signing in. onCreate reads an optional login-model
 * builder and username from the arguments, and onCreateView binds the views and starts an entry
 * animation. The login button calls doLogin, which sends the request and attaches a server
 * callback that shows a progress dialog and error dialogs for the request whose token matches
 * loginToken. Between onStart and onStop the fragment listens on the event bus for member-task and
 * password-change events. A change-password task opens a security dialog; other outcomes go to
 * completeLogin, which writes session values and calls the activity's login interface.
 */
package ctrip.android.login.view.commonlogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;
import com.ctrip.android.asyncimageloader.core.display.SimpleBitmapDisplayer;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripLoginInterface;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripEditDialogFragment;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.imm.CtripInputMethodManager;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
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
import ctrip.base.core.util.permission.SharedPreferenceUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripCircleImageView;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.MaskHelper;
import ctrip.business.cache.SessionCache;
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

/**
 * @description 个性化登录
 */
public class CopyOfPersonalizedLoginFragment extends CtripBaseFragmentV2 implements View.OnClickListener{

    /**
     * Used as the fragment tag when the member-login fragment is added, and copied into the
     * builder's tag field when the user switches account.
     */
    public static final String TAG = CopyOfPersonalizedLoginFragment.class.getName();
    /**
     * The next four strings are the tags handed to the dialog builders below: network error,
     * repeated wrong password, single login error and password-change prompt.
     */
    public static final String NAME_OR_PASSWORD_ERROR = "name or password error";
    public static final String LOST_PASSWORD = "lost password";
    public static final String NETWORK_NOTAVAILABLE = "net_notavailable";
    public static final String LOGIN_SECURE = "login_secure";

    private TextView cancelBtn;// 顶部取消按钮
    private LinearLayout topLayout; //顶部用户信息布局
    private RelativeLayout userNameLayout;
    private RelativeLayout detailLayout; //中间布局

    private CtripCircleImageView headPortrait;//用户头像
    private TextView userText;//用户文本
    private ImageView cipherBtn;//密码/明文按钮
    private CtripEditText passwordETxt;//密码输入框
    private Button loginBtn;//默认登录按钮
    private TextView loginProblem;//登录问题
    private TextView changeAccount;//切换其它帐号

    /**
     * May stay null when no builder is passed; doLogin reads its loginType, and it is forwarded to
     * the member-login screen.
     */
    private CtripLoginModel.LoginModelBuilder mLoginModelBuilder = null;
    private CtripLoginModel loginModel;
    /**
     * Comes from the "username" argument and may be null; it is shown masked, sent with the
     * password and stored as both account name and user ID on completion.
     */
    private String username;// 登录用户名
    private ActionSheet mActionSheet;//动态密码登录和忘记密码
    /**
     * Reset to false whenever the view is created, so a new view always starts with the password
     * hidden.
     */
    private boolean showPsword;
    /**
     * Set in onCreateView only when the session value "IS_OVERSEAS" equals "T", ignoring case; it
     * changes how the name is masked and which widget type doLogin sends.
     */
    private boolean isOverseas;//是否为海外登录

    /**
     * This field and logWidgetType are filled from the member-task event; completeLogin passes
     * them on only when both are non-null.
     */
    private UserInfoViewModel userInfoViewModel;
    private SessionCache.LoginWidgetTypeEnum logWidgetType;

    /**
     * Shown when the login request starts, dismissed on failure or when the member-task event
     * arrives.
     */
    private CtripBaseDialogFragmentV2 loginLoadingDialig;//进度条dialog
    /**
     * Stays empty until doLogin records the token of the request it sends; the callbacks compare
     * incoming tokens with it to act only on this screen's request.
     */
    private String loginToken = "";//登录的Token

    /**
     * Counts failures whose cached error code is 10001 and is reset to zero on success. Example:
     * the third such failure makes the count 3, and the reset-password prompt replaces the error
     * dialog; it is not reset after the prompt, so later failures keep showing it.
     */
    private int inputErrorCount = 0; //记录输入错误的次数
    /**
     * Holds "T" throughout the shown code, so completeLogin stores the encrypted password and
     * saveLoginChoice writes "T" to both auto-login keys.
     */
    private String bIsAutoLogin = "T"; //是否自动登录
    private CtripEditDialogFragment loginSecurityDialog;

    /**
     * Uses the default avatar for an empty URI or a failed load, caches in memory and on disk,
     * decodes with an integer sample factor and uses RGB_565, two bytes per pixel with no alpha,
     * to keep avatar bitmaps small.
     */
    private DisplayImageOptions mAvatarOption = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(getDefaultAvatarRes())
            .showImageOnFail(getDefaultAvatarRes()).cacheInMemory(true)
            .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer()).build();

    //登录的head请求回调
    private CtripServerInterfaceNormal ctripServerInterfacePersonalized = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {
            super.bussinessStar(senderResultModel);
            // The progress dialog is tagged with the request token, tying it to the request that
            // opened it.
            showLoginDialog("登录中 ...", senderResultModel.getToken());
        }

        @Override
        public void bussinessSuccess(String token,
                                     ResponseModel responseModel, boolean finish) {
            // Results for other tokens are ignored; a matching success clears the wrong-password
            // count.
            if (token.equals(loginToken)) {
                passwordETxt.getEditorText();
                inputErrorCount=0;
            }
        }

        @Override
        public void bussinessFail(String token,
                                  ResponseModel responseModel, boolean flag) {
            // The loading dialog is dismissed first so that any error dialog below is not stacked
            // under it.
            hideLoginDialog();

            // Error code 90001 is answered with the network-not-connected dialog, whatever the
            // token, offering a call button and an acknowledge button.
            if (responseModel != null
                    && responseModel.getErrorCode() == 90001) {
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder exchangeModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                        CtripDialogType.EXCUTE, NETWORK_NOTAVAILABLE);

                exchangeModelBuilder
                        .setDialogContext(getString(R.string.ctlogin_commom_error_net_unconnect))
                        .setDialogTitle(
                                getString(R.string.ctlogin_commom_error_net_unconnect_title))
                        .setPostiveText("拨打电话")
                        .setNegativeText(
                                getString(R.string.ctlogin_yes_i_konw));
                CtripDialogManager.showDialogFragment(getFragmentManager(),
                        exchangeModelBuilder.creat(),
                        CopyOfPersonalizedLoginFragment.this,
                        (CtripBaseActivityV2) getActivity());
            } else if (token.contains(loginToken)) {
                LoginCacheBean loginBean = LoginCacheBean.getInstance();
                // Only the cached bean's error code 10001 adds to the count; other failures show
                // their message without counting.
                if (loginBean.errorCode == 10001) {
                    inputErrorCount++;
                }
                if (inputErrorCount >= 3) {
                    //有可能是忘记密码了，要告诉他去找回密码
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, LOST_PASSWORD);
                    builder.setBackable(true)
                            .setSpaceable(false)
                            .setDialogContext("是不是忘记密码了？可以试试重置密码")
                            .setPostiveText("好的")
                            .setNegativeText("取消");
                    CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), CopyOfPersonalizedLoginFragment.this,
                            (CtripBaseActivityV2) getActivity());
                } else {
                    // A single-button dialog with the server's error text that the back key cannot
                    // close; it is shown only while the fragment still has a fragment manager.
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, NAME_OR_PASSWORD_ERROR);
                    builder.setBackable(false)
                            .setSpaceable(false)
                            .setDialogContext(responseModel.getErrorInfo());
                    FragmentManager manager = getFragmentManager();
                    if (manager != null) {
                        CtripDialogManager.showDialogFragment(
                                manager,
                                builder.creat(),
                                CopyOfPersonalizedLoginFragment.this,
                                (CtripBaseActivityV2) getActivity());
                    }
                }
            }
        }
    };

    /**
     * Builds the fragment with the given bundle as its arguments; the bundle may carry
     * "LoginModelBuilder" and "username".
     */
    public static CopyOfPersonalizedLoginFragment getNewInstance(Bundle bundle) {
        CopyOfPersonalizedLoginFragment fragment = new CopyOfPersonalizedLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited PageCode field to this screen's code.
        PageCode = "personalized_login";
        if (getArguments() != null) {
            // Both arguments are optional.
            mLoginModelBuilder = (CtripLoginModel.LoginModelBuilder) getArguments().getSerializable("LoginModelBuilder");
            if (mLoginModelBuilder != null) {
                // The builder is read as a Serializable, and a model is built from it only when
                // one was supplied.
                loginModel = mLoginModelBuilder.creat();
            }
            username = (String) getArguments().get("username");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root size parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.common_personalized_login, null);
        cancelBtn = (TextView) view.findViewById(R.id.personalized_login_cancel);
        cancelBtn.setOnClickListener(this);
        topLayout = (LinearLayout) view.findViewById(R.id.personalized_login_top_layout);
        // Touching the page outside the input closes the keyboard; returning false leaves the
        // event unconsumed for other handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // ACTION_DOWN falls through to ACTION_MOVE, so both hide the soft keyboard.
                    case MotionEvent.ACTION_DOWN:
                        // 隐藏键盘
                    case MotionEvent.ACTION_MOVE:
                        CtripInputMethodManager
                                .hideSoftInput(passwordETxt.getmEditText());
                        break;

                    default:
                        break;
                }

                return false;
            }
        });
        userNameLayout = (RelativeLayout) view.findViewById(R.id.personalized_login_username_layout);
        detailLayout = (RelativeLayout) view.findViewById(R.id.personalized_login_detail_layout);
        // Kept invisible until the fade at the end of showAnimation completes.
        detailLayout.setVisibility(View.INVISIBLE);
        headPortrait = (CtripCircleImageView) view.findViewById(R.id.personalized_login_head_portrait);
        // The avatar is requested only when the layout contains the image view.
        if(headPortrait!=null) {
            ImageLoader.getInstance().displayImage(getAvatarUrl(), headPortrait, mAvatarOption);
        }
        userText = (TextView) view.findViewById(R.id.personalized_login_username);
        String isOverseasMember = CtripLoginManager.getLoginSessionForKey("IS_OVERSEAS");
        isOverseas = false;
        if(!StringUtil.emptyOrNull(isOverseasMember) && isOverseasMember.equalsIgnoreCase("T")){
            isOverseas= true;
        }
        // An overseas name of the form code-number keeps the part before the dash and masks the
        // part after it. Example: "852-12345678" shows "852-" followed by the masked "12345678";
        // anything after a second dash is dropped.
        if(!StringUtil.emptyOrNull(username) && username.contains("-") && isOverseas) {
            String[] temp = username.split("-");
            userText.setText(temp[0] + "-" + MaskHelper.maskIDNumber(temp[1]));
        }else{
            // Non-overseas names, and overseas names without a dash, are masked whole.
            userText.setText(MaskHelper.maskIDNumber(username));
        }
        cipherBtn = (ImageView) view.findViewById(R.id.personalized_login_cipher_btn);
        cipherBtn.setOnClickListener(this);
        passwordETxt = (CtripEditText) view.findViewById(R.id.personalized_login_password_infoBar);
        loginBtn = (Button) view.findViewById(R.id.personalized_login_btn);
        loginBtn.setOnClickListener(this);
        loginProblem = (TextView) view.findViewById(R.id.personalized_login_problem);
        loginProblem.setOnClickListener(this);
        changeAccount = (TextView) view.findViewById(R.id.personalized_login_change_account);
        changeAccount.setOnClickListener(this);
        showPsword = false;
        // Runs while the view is built, before it is attached; topLayout is measured by hand for
        // that reason.
        showAnimation();
        return view;
    }

    //个性化登录点击事件处理
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id through an if-else chain over the R ids.
        int i = v.getId();
        //切换其它帐号，跳转到普通登录页面
        if (i == R.id.personalized_login_change_account) {
            CtripActionLogUtil.logCode("c_personalized_login_change_account");
            // The tag marks this fragment as the origin for the member login fragment, which is
            // added over the content with the same tag. Without a builder the member login gets
            // none either.
            if (mLoginModelBuilder != null) {
                mLoginModelBuilder.tag = TAG;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("LoginModelBuilder", mLoginModelBuilder);
            // The member-login screen is added over android.R.id.content under TAG rather than
            // replacing this fragment.
            CopyOfLoginBaseFragment fragmentForMember = CopyOfLoginFragmentForMember.getNewInstance(bundle);
            CtripFragmentExchangeController.addFragment(getFragmentManager(),
                    fragmentForMember, android.R.id.content, TAG);

        } else if (i == R.id.personalized_login_cipher_btn) {
            // Each tap flips between visible-password and hidden-password input and swaps the icon
            // to match.
            if (!showPsword) {
                cipherBtn.setImageResource(R.drawable.common_login_cleartext);
                passwordETxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPsword = true;
            } else {
                cipherBtn.setImageResource(R.drawable.common_login_cipher);
                passwordETxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPsword = false;
            }

            // Changing the input type can move the caret, so it is put back at the end of the
            // current text.
            passwordETxt.getmEditText().setSelection(
                    passwordETxt.getEditorText().length());
        } else if (i == R.id.personalized_login_problem) {
            CtripActionLogUtil.logCode("c_personalized_login_question");
            showActionSheet();

        } else if (i == R.id.personalized_login_btn) {
            CtripActionLogUtil.logCode("c_personalized_login");
            doLogin();

        } else if (i == R.id.personalized_login_cancel) {
            // Cancel behaves like the hardware back key.
            sendKeyBackEvent();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events arriving while the fragment
        // is stopped are not delivered here.
        CtripEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CtripEventBus.unregister(this);
    }

    /**
     * 发送按键事件
     */
    private void sendKeyBackEvent() {
        Context context = getActivity();
        if (context instanceof CtripBaseActivityV2) {
            // Only a key-down event is built, and only when the activity is that base activity
            // type; otherwise cancel does nothing.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((CtripBaseActivityV2) context).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
        }
    }

    /**
     * 修密码成功后的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.ChangePasswordEvent event) {
        // A failed change leaves the security dialog open; a successful one closes it and finishes
        // the login.
        if (event.success) {
            if (loginSecurityDialog != null) {
                loginSecurityDialog.dismiss();
            }
            completeLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {
        // Events of other scenes are ignored, including their effect on the loading dialog.
        if (SceneType.NORMAL_LOGIN == event.getSceneType()) {
            hideLoginDialog();
            // Kept for completeLogin, which may run later from the security dialog or a
            // password-change event.
            userInfoViewModel = event.getUserInfoViewModel();
            logWidgetType = event.getLogWidgetType();

            if (event.success) {
                GetMemberTaskById.GetMemberTaskByIdResponse response = event.response;
                if (response != null) {
                    // A change-password task logs its type and subtype and shows the security
                    // dialog, which is forced when the subtype equals the FORCE code; other task
                    // types finish the login at once.
                    if (StringUtil.equals(response.taskType, TaskType.CHANGE_PASSWORD.getCode())) {
                        // 密码安全检查任务
                        Map<String, Object> actionPrams = new HashMap<>();
                        actionPrams.put("taskType", response.taskType);
                        actionPrams.put("subTaskType", response.subTaskType);
                        CtripActionLogUtil.logTrace("o_login_tasktip_show", actionPrams);

                        showLoginSecurityDialog(response.taskDesc, StringUtil.equals(response.subTaskType, SubTaskType.FORCE.getCode()));

                    } else {
                        // 其它任务直接继续登录流程
                        completeLogin();
                    }
                }
            } else {
                // 任务查询失败，继续后续登录流程
                completeLogin();
            }
        }
    }

    /**
     * 处理登录成功
     */
    private void completeLogin() {
        // The password is read again from the field, so the field must still hold the text that
        // was used to log in.
        String passwd = passwordETxt.getEditorText();
        // The same username is written under both the account-name and user-ID keys.
        CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", username);
        CtripLoginManager.updateLoginSession("USER_ID", username);
        // The password is encrypted and stored only when auto-login is "T"; an encryption error is
        // logged and the login still completes.
        if ("T".equals(bIsAutoLogin)) {
            try {
                LoginManager.updateLoginSession("USER_PWD", EncryptUtil.encrypt(passwd));
            } catch (Exception exception) {
                LogUtil.d("登录加密UID和密码出错", exception);
            }
        }

        saveLoginChoice();

        // Skipped when no member-task event has supplied both values.
        if (userInfoViewModel != null && logWidgetType != null) {
            LoginSender.getInstance().handleLoginSuccessResponse(
                    userInfoViewModel, true, logWidgetType, true);
        }

        // The activity is told of the member login last, after the session values are written.
        gotoLoginInterface();
    }

    /**
     * 安全警告
     *
     * @param msg 提示内容
     * @param isForce 是否强制修改密码
     */
    private void showLoginSecurityDialog(String msg, final boolean isForce) {
        // An edit dialog asking for a new password, with a hint of 8 to 20 letters, digits or
        // symbols; a null message shows as empty text.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EDIT, LOGIN_SECURE);

        builder.setBackable(true)
                .setSpaceable(false)
                .setEditHint("8-20 位字母、数字或符号")
                .setDialogContext(msg == null ? "" : (msg));
        // The forced version has no negative button, so the only button on it is the change; back
        // still closes it because it is backable.
        if (isForce) {
            builder.setDialogTitle("设定密码");
            builder.setPostiveText("确认修改");
        } else {
            builder.setDialogTitle("登录安全提醒");
            builder.setPostiveText("确认修改").setNegativeText("稍后修改");
        }

        // The cast relies on an EDIT dialog being shown as an edit-dialog fragment; the listeners
        // are attached after it is shown.
        loginSecurityDialog = (CtripEditDialogFragment) CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), this,
                (CtripBaseActivityV2) getActivity());
        loginSecurityDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtripActionLogUtil.logTrace("o_login_tasktip_modify", null);
                // Passes the current password from the field, the new one typed in the dialog,
                // this fragment, the activity and the logged-in user's mobile number to the
                // "myctrip/changePassword" route.
                Bus.callData(getContext(), "myctrip/changePassword",
                        passwordETxt.getEditorText(),
                        loginSecurityDialog.getEditContent(),
                        CopyOfPersonalizedLoginFragment.this, getActivity(), CtripLoginManager.getUserModel().mobilephone);
            }
        });
        loginSecurityDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a non-forced change logs it and finishes the login; in every case the
                // dialog is dismissed.
                if (!isForce) {
                    CtripActionLogUtil.logTrace("o_login_tasktip_later", null);
                    completeLogin();
                }
                loginSecurityDialog.dismiss();
            }
        });
        // A touch outside only hides the keyboard and leaves the dialog open.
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
     * 保存登录选项配置
     */
    private void saveLoginChoice() {

        // Both auto-login and save-password flags take bIsAutoLogin, while saving the user ID is
        // always "T".
        LoginManager.updateLoginSession("IS_AUTO_LOGIN", bIsAutoLogin);
        LoginManager.updateLoginSession("IS_SAVE_USER_PWD", bIsAutoLogin);
        //登录成功后保存用户ID
        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");

    }

    private void gotoLoginInterface() {
        // Nothing is notified when the activity is gone or does not implement the login interface.
        if (getActivity() != null && getActivity() instanceof CtripLoginInterface) {
            CtripLoginInterface loginInterfaceSender = (CtripLoginInterface) getActivity();
            if (loginInterfaceSender != null){
                loginInterfaceSender.onMemberLogin(true);
            }
        }
    }

    /*** 获取用户头像 */
    public static String getAvatarUrl() {
        String url = (String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "HeadPortrait", "");
        if (StringUtil.emptyOrNull(url)) {
            url = "drawable://" + getDefaultAvatarRes();
        }
        return url;
    }

    /*** 获取默认用户头像 */
    public static int getDefaultAvatarRes() {
        return R.drawable.common_myctrip_home_avatar_ico;
    }


    /**
     * 底部Action Sheet
     */
    public void showActionSheet() {
        // The sheet is created on first use and reused afterwards, keeping its listener.
        if (mActionSheet == null) {
            mActionSheet = new ActionSheet(getActivity());
            mActionSheet
                    .addMenuItem("手机动态密码登录")
                    .addMenuItem("找回密码");
            mActionSheet.setCancelable(true);
            mActionSheet.setCanceledOnTouchOutside(true);
            mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
                @Override
                public void onItemSelected(int posite, String str) {
                    // Positions follow the order the items were added: 0 is the mobile
                    // dynamic-password login, 1 is password recovery.
                    switch (posite) {
                        case 0: // 动态密码登录
                            CtripActionLogUtil.logCode("c_personalized_login_mobile");
                            // The value 1 is passed through as the "LoginType" argument of the
                            // mobile-login screen.
                            goMobileLogin(1);
                            break;
                        case 1: // 找回密码
                            getPassword();
                            CtripActionLogUtil.logCode("c_personalized_login_reset_pwd");
                            break;
                        default:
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
        // Fast repeat taps and a detached activity both leave the screen unchanged; the recovery
        // screen receives an empty bundle.
        if(!CheckDoubleClick.isFastDoubleClick()) {
            if(getActivity() != null) {
                Bundle bundle = new Bundle();

                CopyOfGetPasswordBackFragment mGetPasswordBackFragment = CopyOfGetPasswordBackFragment.getInstance(bundle);
                CtripFragmentExchangeController.addFragment(getFragmentManager(),
                        mGetPasswordBackFragment, android.R.id.content,
                        "GetPasswordBackFragment");
            }
        }
    }

    /**
     * 登录类型
     */
    private void goMobileLogin(int loginType) {
        // Same guards as password recovery: no fast double tap and an attached activity.
        if(!CheckDoubleClick.isFastDoubleClick()) {
            if(getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("LoginType", loginType);
                CopyOfMobileLoginFragment mobileLoginFragment = CopyOfMobileLoginFragment.getInstance(bundle);
                CtripFragmentExchangeController.addFragment(getFragmentManager(),
                        mobileLoginFragment, android.R.id.content,
                        "CopyOfMobileLoginFragment");
            }
        }
    }


    /**
     * 登录业务
     */
    protected void doLogin() {
        String passwd = passwordETxt.getEditorText();
        // An empty password only shows a toast; no request is sent.
        if (StringUtil.emptyOrNull(passwd)) {
            CommonUtil.showToast("请输入密码");
        } else {
            SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum =
                    SessionCache.LoginWidgetTypeEnum.NormalType;

            // Overseas wins over the builder's loginType. Example: an overseas user opened with
            // loginType 5 is sent as OverseasLogin; a non-overseas user with loginType 5 is sent
            // as ThirdPartType; all others are NormalType.
            if (isOverseas) {
                loginWidgetTypeEnum = SessionCache.LoginWidgetTypeEnum.OverseasLogin;
            } else {
                if (mLoginModelBuilder != null && mLoginModelBuilder.loginType == 5) {
                    // 其他 APP 唤起
                    loginWidgetTypeEnum = SessionCache.LoginWidgetTypeEnum.ThirdPartType;
                }
            }

            // The request is sent even when the activity is gone; only with an attached activity
            // is the token recorded and the callback registered.
            SenderResultModel senderResultModel = LoginSender.getInstance().sendLogin(username, passwd, loginWidgetTypeEnum, true);

            if (getActivity() != null) {
                CtripBussinessExchangeModel.BussinessSendModelBuilder senderBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
                senderBuilder.setJumpFirst(false).setbIsShowErrorInfo(true).setbShowCover(false);
                // The token is stored before the request is handed to the server manager, so the
                // callbacks can match it.
                loginToken = senderResultModel.getToken();
                CtripBussinessExchangeModel mBussinessModel = senderBuilder.create();
                mBussinessModel.addServerInterface(ctripServerInterfacePersonalized);
                CtripServerManager.getTargetNow(mBussinessModel, this, (CtripBaseActivityV2) getActivity());
            }
        }
    }

    /**
     * 登陆的时候的加载框
     *
     * @param content
     * @param flag
     */
    private void showLoginDialog(String content, String flag) {
        // A progress dialog tagged with the token that neither the back key nor the business
        // cancel can close.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, flag);
        builder.setBackable(false).setSpaceable(false)
                .setDialogContext(content);
        // Uses the activity's support fragment manager rather than this fragment's own.
        loginLoadingDialig = CtripDialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), builder.setBussinessCancleable(false).creat(),
                CopyOfPersonalizedLoginFragment.this, (CtripBaseActivityV2) getActivity());

    }

    /**
     * 隐藏登陆的等待框
     */
    private void hideLoginDialog() {
        // Does nothing when no loading dialog has been shown yet.
        if (loginLoadingDialig != null) {
            loginLoadingDialig.dismiss();
        }
    }

    private void showAnimation() {
        // Measuring with UNSPECIFIED specs gives topLayout's natural height before any layout
        // pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topLayout.measure(w, h);
        int mH = topLayout.getMeasuredHeight();
        // Fades the detail area in over 350 ms and keeps the final state.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(350);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detail area becomes visible only after the fade ends.
                detailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Slides the username block down from one topLayout height above its place over 850 ms;
        // when it ends the fade starts, about 1.2 s in total. Example: a measured height of 200 px
        // starts the block 200 px higher.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -mH, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(850);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailLayout.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        userNameLayout.startAnimation(translateAnimation);
    }
}
