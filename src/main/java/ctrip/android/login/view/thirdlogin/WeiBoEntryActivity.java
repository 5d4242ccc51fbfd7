/*
 * Runs Weibo single sign-on as a short-lived screen: onCreate builds the AuthInfo and at once
 * starts authorize through a lazily created SsoHandler. The SDK's result comes back through
 * onActivityResult, which hands it to the same handler. The WeiboAListener callbacks then either
 * pass the access token on in a Message to mHandler or finish the activity. onResume also closes
 * the screen once the application-wide third-login success flag is set, which AccountBindActivity
 * sets after a completed bind.
 */
package ctrip.android.login.view.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import ctrip.android.login.R;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;

public class WeiBoEntryActivity extends ThirdLoginBaseActivity {

    /** 记录第三方平台授权信息 */
    private AuthInfo mAuthInfo;

    /** 微博Web授权接口类，提供登录等功能 */
    private SsoHandler mSsoHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before weiboSSOLogin, since getSsoHandler only builds the handler when
        // mAuthInfo is non-null; the third argument is the comma-separated list of requested
        // scopes.
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://m.app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboSSOLogin();
    }

    /**
     * 提交默认 SharedPreferences（当前不写入任何 token 数据）。
     *
     * @param context  applicatino context
     * @param token Oauth2AccessToken
     */
    public void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token skips the preferences step entirely.
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance());
        SharedPreferences.Editor editor = pref.edit();
        editor.commit();
    }

    /**
     * 获取 SsoHandler 对象，首次调用时创建。
     */
    public SsoHandler getSsoHandler()
    {
        // Creates the handler at most once; after onCancel clears the field, the next call builds
        // a fresh one from the same AuthInfo.
        if (null == mSsoHandler && mAuthInfo != null)
        {
            mSsoHandler = new SsoHandler(this, mAuthInfo);
        }
        return mSsoHandler;
    }

    /**
     * 微博 OAuth 2.0 认证，使用 SSO 授权
     *
     */
    public void weiboSSOLogin() {

        getSsoHandler();
        // Uses the field rather than the return value; it is non-null here only because onCreate
        // set mAuthInfo first.
        mSsoHandler.authorize(new WeiboAListener());
    }


    /**
     * 微博认证授权回调类。授权成功后将 access_token 发送给 mHandler。
     */
    private class WeiboAListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {

            LogUtil.d("goto WeiboAListener onComplete");
            Oauth2AccessToken mAccessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            // The token string is read before the validity check, so a parsed but expired token
            // still yields a string, though it is then discarded.
            String access_token = mAccessToken != null ? mAccessToken.getToken() : null;
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                writeAccessToken(getApplicationContext(), mAccessToken);
                // The token travels in the message data under the key access_token, and the
                // message goes to mHandler, so its consumer runs on that handler's thread.
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("access_token", access_token);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // Parsing failed or the session is invalid: the screen closes without any message
                // to the user.
                finish();
            }
        }

        @Override
        public void onCancel() {

            // Clearing the handler makes onActivityResult ignore any late result for this attempt.
            mSsoHandler = null;
            finish();
            CommonUtil.showToast(getString(R.string.ctlogin_cancel_tip));
        }

        @Override
        public void onWeiboException(WeiboException e) {

            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Covers returning from the bind screen: once the bind has marked third-party login as
        // successful, this entry screen closes.
        if(CtripBaseApplication.getInstance().isThirdLoginSuccess()){
            finish();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d("goto onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // The Weibo SSO result arrives as an activity result, and this call forwards it so the
            // WeiboAListener callbacks can fire.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
