package ctrip.android.login.view.commonlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.manager.LoginSender;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

/**
 * 找回密码：手机号收验证码，校验通过后用拿到的令牌设置新密码。
 */
public class CopyOfGetPasswordBackFragment extends CtripBaseFragmentV2 implements View.OnClickListener {

    /** 验证码业务的 appID（与动态码登录相同） */
    private static final int VERIFY_APP_ID = 10045;

    private CtripEditText mobileETxt;
    private CtripEditText codeETxt;
    private CtripEditText passwordETxt;

    public static CopyOfGetPasswordBackFragment getInstance(Bundle bundle) {
        CopyOfGetPasswordBackFragment fragment = new CopyOfGetPasswordBackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageCode = "widget_login_findpwd";
        View view = inflater.inflate(R.layout.common_get_password_back, null);
        mobileETxt = (CtripEditText) view.findViewById(R.id.find_pwd_mobile_infoBar);
        codeETxt = (CtripEditText) view.findViewById(R.id.find_pwd_verify_code_infoBar);
        passwordETxt = (CtripEditText) view.findViewById(R.id.find_pwd_password_infoBar);
        view.findViewById(R.id.find_pwd_verify_code_btn).setOnClickListener(this);
        view.findViewById(R.id.find_pwd_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileETxt.getEditorText();
        if (StringUtil.emptyOrNull(mobile)) {
            CommonUtil.showToast("请输入手机号");
            return;
        }
        if (v.getId() == R.id.find_pwd_verify_code_btn) {
            send(LoginSender.getInstance().sendGetVerifyCode(mobile, VERIFY_APP_ID, false, VerifyCodeCacheBean.getInstance()),
                    new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean finish) {
                            CommonUtil.showToast("验证码已发送");
                        }
                    });
        } else if (v.getId() == R.id.find_pwd_btn) {
            final String newPassword = passwordETxt.getEditorText();
            if (StringUtil.emptyOrNull(codeETxt.getEditorText()) || StringUtil.emptyOrNull(newPassword)) {
                CommonUtil.showToast("请输入验证码和新密码");
                return;
            }
            send(LoginSender.getInstance().sendCheckVerifyCode(mobile, codeETxt.getEditorText(), VERIFY_APP_ID, VerifyCodeCacheBean.getInstance()),
                    new CtripServerInterfaceNormal() {
                        @Override
                        public void bussinessSuccess(String token, ResponseModel responseModel, boolean finish) {
                            resetPassword(VerifyCodeCacheBean.getInstance().token, newPassword);
                        }
                    });
        }
    }

    private void resetPassword(String authToken, String newPassword) {
        send(LoginSender.getInstance().sendResetPwdByAuthToken(authToken, newPassword, AuthTokenCacheBean.getInstance()),
                new CtripServerInterfaceNormal() {
                    @Override
                    public void bussinessSuccess(String token, ResponseModel responseModel, boolean finish) {
                        CommonUtil.showToast("密码已重置，请用新密码登录");
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
    }

    private void send(SenderResultModel resultModel, CtripServerInterfaceNormal serverInterface) {
        if (getActivity() == null) {
            return;
        }
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        builder.setJumpFirst(false).setbIsShowErrorInfo(true).setbShowCover(true);
        CtripBussinessExchangeModel model = builder.create();
        model.addServerInterface(serverInterface);
        CtripServerManager.getTargetNow(model, this, (CtripBaseActivityV2) getActivity());
    }
}
