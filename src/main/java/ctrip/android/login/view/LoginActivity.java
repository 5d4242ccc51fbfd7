package ctrip.android.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripLoginInterface;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.view.commonlogin.CopyOfLoginFragmentForMember;
import ctrip.android.login.view.commonlogin.CopyOfPersonalizedLoginFragment;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.foundation.util.StringUtil;

/**
 * 登录页面的容器（由 CtripLoginManager.goLogin 打开）：记住了账号时先显示个性化登录，
 * 否则显示会员登录。登录成功以 RESULT_OK 结束，返回/取消以 RESULT_CANCELED 结束，并发出 CtripLoginEvent。
 */
public class LoginActivity extends CtripBaseActivityV2 implements CtripLoginInterface {

    public static final String KEY_LOGIN_TAG = "login_tag";

    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "widget_login";
        if (savedInstanceState != null) {
            return;
        }
        String tag = getIntent().getStringExtra(KEY_LOGIN_TAG);
        CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(1, tag == null ? "" : tag);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LoginModelBuilder", builder);

        String userName = LoginManager.getLoginSessionForKey("USER_ACCOUNT_NAME");
        boolean remembered = "T".equals(LoginManager.getLoginSessionForKey("IS_SAVE_USER_ID")) && !StringUtil.emptyOrNull(userName);
        if (remembered) {
            bundle.putString("username", userName);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CopyOfPersonalizedLoginFragment.getNewInstance(bundle), CopyOfPersonalizedLoginFragment.TAG)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CopyOfLoginFragmentForMember.getNewInstance(bundle), "CopyOfLoginFragmentForMember")
                    .commit();
        }
    }

    @Override
    public void onMemberLogin(boolean success) {
        finishLogin(success);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finishLogin(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void finishLogin(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        setResult(success ? RESULT_OK : RESULT_CANCELED, new Intent());
        CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(success && CtripLoginManager.isMemberLogin()));
        finish();
    }
}
