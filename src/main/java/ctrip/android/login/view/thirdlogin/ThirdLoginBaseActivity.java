package ctrip.android.login.view.thirdlogin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.login.view.thirdlogin.binder.ToAccountBindActivity;
import ctrip.foundation.util.StringUtil;

/**
 * 三方登录授权页面的基类：子类拿到授权 token 后把 Bundle{"access_token"} 发给 mHandler，
 * 这里记下 token 并打开账号绑定页面（绑定已有账号并登录）。
 */
public class ThirdLoginBaseActivity extends CtripBaseActivityV2 {

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String accessToken = msg.getData().getString("access_token");
            if (StringUtil.emptyOrNull(accessToken)) {
                return;
            }
            ThirdLoginUtil.accessToken = accessToken;
            startActivity(new Intent(ThirdLoginBaseActivity.this, ToAccountBindActivity.class));
        }
    };
}
