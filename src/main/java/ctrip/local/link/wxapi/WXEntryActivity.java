/*
 * Receives callbacks from the WeChat SDK and turns them into share results, deep-link launches or
 * a third-party login. onCreate hands the launching intent to the SDK, which calls onReq for
 * messages sent from WeChat and onResp for share and authorization results. A login response goes
 * through an access-token age check, which refreshes the token over HTTP when it is stale. It then
 * passes through mHandler to checkAccountHasBind, which either starts the auto-bind login service
 * or opens the account-binding screen. Token data is shared through default SharedPreferences
 * keys, the auth code through mAuthCode, and login success through a flag on the application
 * object that onResume checks.
 */
package ctrip.local.link.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.login.R;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.SubTaskType;
import ctrip.android.login.manager.TaskType;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.http.LoginHttpServiceManager;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.login.view.thirdlogin.binder.ToAccountBindActivity;
import ctrip.android.view.view.CtripBootActivity;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.WeixinAuthConstant;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.ShareUtil;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.CtripConfig;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.business.viewmodel.ThirdPary_SourceType;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调activity
 */
public class WXEntryActivity extends CtripBaseActivityV2 implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    /**
     * Progress dialog shown while login requests run; hideLoginDialog dismisses whichever dialog
     * was stored here last.
     */
    private CtripBaseDialogFragmentV2 loginLoadingDialig;
    private CtripProcessDialogFragmentV2 mCtripProcessDialogFragmentV2;

    /**
     * Default SharedPreferences that hold the cached token data under the keys access_token,
     * access_token_time, expires_in, refresh_token, openid and weixin_nick_name.
     */
    private SharedPreferences mSharePreference;

    /**
     * Auth code from the latest authorization response, kept in a field so the asynchronous
     * refresh callback can still forward it to mHandler.
     */
    private String mAuthCode;

    /**
     * Shows a progress dialog that neither the back key nor a tap outside can close, and that the
     * business layer cannot cancel, so the user waits until hideLoginDialog runs;
     * sendThirdLoginService passes the sender token as the tag.
     */
    private void showLoginDialog(String title, String tag) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder dialogBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.PROGRESS, tag);
        dialogBuilder.setBackable(false).setSpaceable(false).setDialogContext(title);
        loginLoadingDialig = CtripDialogManager.showDialogFragment(getSupportFragmentManager(),
                dialogBuilder.setBussinessCancleable(false).creat(), null, this);

    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    private void hideLoginDialog() {
        if (loginLoadingDialig != null) {
            loginLoadingDialig.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("tag", "onCreate executed");
        // The SDK dispatches the intent back to onReq or onResp on this activity;
        // weixinLoginCallBackHandle fetches the preferences again itself, so it does not depend on
        // the assignment below having run first.
        ShareUtil.getInstance(this).getIWXAPI().handleIntent(getIntent(), this);
        mSharePreference = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("tag", "WxEntryActivity onResume exeuted");
        // Once a third-party login has been marked successful on the application object, returning
        // to this screen closes it at once; completeLogin sets the flag and the business failure
        // and cancel paths clear it.
        if (CtripBaseApplication.getInstance().isThirdLoginSuccess()) {
            finish();
        }

    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.d(TAG, "req msg");
        // Only show-message requests are acted on, and every request type reaches finish() below,
        // so the activity never stays open after handling a request.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                // 透传消息
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                WXMediaMessage wxMsg = showReq.message;
                if (wxMsg != null) {
                    // The media object is cast to an app-extend object, whose extInfo carries a
                    // URL-encoded link.
                    WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                    if (obj != null) {
                        String url = obj.extInfo;
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // In the test environment each received link is appended as a
                                // "time|url" line to a log file in the external storage root
                                // before it is parsed.
                                if (CtripConfig.isTestEnv()) {
                                    String time = DateUtil.getCurrentTime();
                                    String content = time + "|" + url + "\r\n";
                                    String filePath = Environment.getExternalStorageDirectory()
                                            + File.separator + "WechatLog.txt";
                                    FileUtil.writeToFile(content, filePath);
                                }

                                // The link is URL-decoded as UTF-8 and parsed; the boot activity
                                // starts with the URI as data only when both scheme and host match
                                // the two literals below, and any other link is ignored. A bad
                                // encoding or malformed argument skips the launch, and the
                                // activity still finishes.
                                Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                                String schemeStr = uri.getScheme();
                                String urlStr = uri.getHost();
                                boolean isScheme = schemeStr != null && urlStr != null && schemeStr.equals("ctrip")
                                        && urlStr.equals("wireless");
                                if (isScheme) {
                                    Intent intent = new Intent(getApplicationContext(),
                                            CtripBootActivity.class);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }

                            } catch (UnsupportedEncodingException e) {

                            } catch (IllegalArgumentException e) {

                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "response msg BaseResp " + resp.errCode + "errstr:" + resp.getType());
        // A type-2 response with a non-empty transaction is treated as a share result: a
        // registered share listener receives it and the screen closes, otherwise the local handler
        // maps the error code to a toast. Every other response, including type 2 without a
        // transaction, goes to the login path.
        if (resp.getType() == 2) {
            if (!StringUtil.emptyOrNull(resp.transaction)) {
                if (WXBaseEntryActivity.shareResultListener != null) {
                    CTShareUtil.getInstance(this).weixinShareCallBackHandle(WXBaseEntryActivity.shareResultListener,
                            WXBaseEntryActivity.shareTypeEnum, resp);
                    finish();
                } else {
                    weixinShareCallBackHandle(resp.errCode);
                }
                return;
            }
        }
        weixinLoginCallBackHandle(resp);
    }

    private void weixinLoginCallBackHandle(BaseResp baseResp) {

        // For authorization responses in the test environment only, the raw auth code is saved
        // under WxAuthCode in the application's default preferences.
        if (baseResp instanceof SendAuth.Resp) {
            LogUtil.d("tag", "response msg BaseResp auth " + baseResp.errCode);
            if (CtripConfig.isTestEnv()) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication.getInstance());
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("WxAuthCode", ((SendAuth.Resp) baseResp).code);
                editor.commit();
            }
        }
        int errCode = baseResp.errCode;
        // A cancellation closes the screen and shows the cancel tip, with no token check or
        // network call.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || errCode == -4) {
            finish();
            CommonUtil.showToast(getString(R.string.ctlogin_cancel_tip));
        } else {
            // Any other result is handled as an authorization response, since the casts below
            // expect a SendAuth.Resp. With no cached access token the code goes straight to
            // mHandler; with one, the cached token's age decides whether a refresh runs first.
            mSharePreference = PreferenceManager.getDefaultSharedPreferences(this);
            String accessToken = mSharePreference.getString("access_token", "");
            if (TextUtils.isEmpty(accessToken)) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("CODE", ((SendAuth.Resp) baseResp).code);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // Stored in a field because the refresh path forwards it from an asynchronous
                // callback.
                mAuthCode = ((SendAuth.Resp) baseResp).code;
                JudgeAccessTokenIsVaild(accessToken);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event-bus subscription lasts from onStart to onStop, so member-task events posted
        // while the activity is stopped are not received here.
        CtripEventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CtripEventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.GetMemberTaskEvent event) {
        // Only events from the third-party scene are handled. A successful task result that
        // demands a forced password change logs the user out instead of completing; any other
        // result, including a failed task lookup, still completes the login.
        if (SceneType.THIRD_PART == event.getSceneType()) {
            hideLoginDialog();
            if (event.success) {
                // 提示修改密码
                if (StringUtil.equals(event.response.taskType, TaskType.CHANGE_PASSWORD.getCode())
                        && StringUtil.equals(event.response.subTaskType, SubTaskType.FORCE.getCode())) {
                    showSecurityDialog(event);
                } else {
                    completeLogin(event.getUserInfoViewModel(), event.getLogWidgetType());
                }

            } else {
                LogUtil.e("get member task failed");
                completeLogin(event.getUserInfoViewModel(), event.getLogWidgetType());

            }
        }
    }

    /**
     * Shows the server's task description as a toast, then logs the session out and closes the
     * screen, so the login never completes on this path.
     */
    private void showSecurityDialog(LoginEvents.GetMemberTaskEvent event) {
        CommonUtil.showToast(event.response.taskDesc);
        //提示后退出登录
        LoginUtil.logOut();
        finish();
    }

    /**
     * Hands the user model to the login sender as a successful login, then sets the
     * application-wide success flag that onResume checks before closing.
     */
    private void completeLogin(UserInfoViewModel userModel, SessionCache.LoginWidgetTypeEnum logWidgetType) {
        LoginSender.getInstance().handleLoginSuccessResponse(userModel, true, logWidgetType, true);
        LogUtil.d("tag", "userId:" + userModel.userID + "userName:" + userModel.userName);
        CtripBaseApplication.getInstance().setThirdLoginSuccess(true);
        finish();
    }

    // 判断accessToken过期
    private void JudgeAccessTokenIsVaild(final String accessToken) {

        // Ages are compared in whole seconds. With the default expires_in of 7200 and a token
        // saved 7300 seconds ago, 7300 >= 7200 triggers a refresh; at 7000 seconds the cached
        // token is kept and only the auth code is forwarded. A missing access_token_time reads as
        // 0, so the difference equals the current epoch seconds and a refresh follows.
        long currentTime = new Date().getTime();
        long lastTime = mSharePreference.getLong("access_token_time", 0);
        String openId = mSharePreference.getString("openid", "");
        long expireIn = mSharePreference.getLong("expires_in", 7200);

        // 上次认证的时间与现在时间间隔超过expireIn时refresh_token
        LogUtil.d("tag", "currentTime -lastTime:" + (currentTime / 1000 - lastTime / 1000)
                + "expireIn:" + expireIn);
        if (currentTime / 1000 - lastTime / 1000 >= expireIn) {
            LogUtil.d("tag", "accessToken invalid ");
            String refreshToken = mSharePreference.getString("refresh_token", "");
            // The refresh URL is built by replacing the APPID and REFRESH_TOKEN placeholders with
            // the app id and the stored refresh token.
            String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="
                    + "APPID&grant_type=refresh_token&refresh_token=REFRESH_TOKEN";
            url = url.replace("APPID", WeixinAuthConstant.APP_ID);
            url = url.replace("REFRESH_TOKEN", refreshToken);
            LogUtil.d("tag", "refreshToken url built");
            JSONObject jo = new JSONObject();
            CtripHTTPClient client = CtripHTTPClient.getNewClient();
            // The request is posted with an empty JSON object as body; every parameter travels in
            // the query string.
            client.asyncPost(url, jo.toString(), new CtripHTTPCallback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        ResponseBody body = response.body();
                        String respStr = new String(body.bytes(), "utf-8");
                        LogUtil.d("refreshToken & respStr received");
                        JSONObject object = new JSONObject(respStr);
                        // A body containing errcode counts as a failed refresh: the error toast
                        // shows and the screen closes without reaching mHandler.
                        if (object.has("errcode")) {
                            CommonUtil.showToast(WXEntryActivity.this.getString(R.string.weixin_login_error));
                            WXEntryActivity.this.finish();
                            return;
                        }
                        String newAccessToken = object.getString("access_token");
                        long expireIn = object.getLong("expires_in");
                        String newRefreshToken = object.getString("refresh_token");
                        String newOpenId = object.getString("openid");
                        LogUtil.d("tag", "expireIn:" + expireIn + "newOpenId:" + newOpenId);
                        // Saves the new token, its lifetime and the new refresh token with a fresh
                        // timestamp, and clears the cached nickname so toAccountBindActivity will
                        // build a user-info URL again.
                        mSharePreference.edit().putString("access_token", newAccessToken)
                                .putLong("expires_in", expireIn)
                                .putString("refresh_token", newRefreshToken)
                                .putString("weixin_nick_name", "")
                                .putLong("access_token_time", new Date().getTime()).commit();
                        // Posting through mHandler moves the rest of the flow off the HTTP
                        // callback and onto the thread the handler was created on.
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("access_token", newAccessToken);
                        bundle.putString("openid", newOpenId);
                        bundle.putString("CODE", mAuthCode);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    CommonUtil.showToast(WXEntryActivity.this.getString(R.string.weixin_login_error));
                    WXEntryActivity.this.finish();
                }
            });

        } else {
            // A token still within its lifetime needs no refresh, so only the auth code is
            // forwarded.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("CODE", mAuthCode);
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

    /**
     * Created during activity construction without an explicit looper, so each message runs
     * checkAccountHasBind on the activity's thread regardless of which thread posted it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String code = msg.getData().getString("CODE");
            checkAccountHasBind(code);

        }
    };

    /**
     * 查询微信账号绑定状态
     */
    private void checkAccountHasBind(String code) {
        showLoginDialog("请稍候...", "");
        // Sends the auth code to the server's third-party authentication; on success the callback
        // reads the outcome from the OtherThirdAccountCacheBean singleton rather than from the
        // response argument.
        LoginHttpServiceManager.thirdPartAuthenticate(
                "WeChat",
                code,
                new LoginHttpServiceManager.LoginHttpServiceCallback() {
                    @Override
                    public void finish(boolean issuccess, BaseHTTPResponse httpResponse) {
                        hideLoginDialog();
                        if (issuccess) {
                            OtherThirdAccountCacheBean cache = OtherThirdAccountCacheBean
                                    .getInstance();
                            int result = cache.result;
                            String openID = cache.openID;
                            // Publishes the account's access token on ThirdLoginUtil, where
                            // sendThirdLoginService and toAccountBindActivity read it.
                            ThirdLoginUtil.accessToken = cache.accessToken;
                            LogUtil.d("tag", "reuslt success message" + result);

                            // A result of 0 leads to the auto-bind login; any other value opens
                            // the binding screen with the returned openID.
                            if (result == 0) {
                                sendThirdLoginService();
                            } else {
                                toAccountBindActivity(openID);
                            }

                        } else {
                            CommonUtil.showToast(getString(R.string.weixin_login_error));
                            finishCurrentActivity();
                        }
                    }

                }
        );
    }

    /**
     * 三方登录的服务
     */
    private void sendThirdLoginService() {
        // Builds the auto-bind login request from the token stored by checkAccountHasBind, the
        // entrance recorded in ThirdLoginUtil, and the app as the login way.
        SenderResultModel model = LoginSender.getInstance().sendAutoBindThirdPartyLogin(
                ThirdLoginUtil.accessToken,
                ThirdPary_SourceType.WeChat,
                ThirdLoginUtil.loginEntranceEnum,
                LoginWayEnum.App
        );
        CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(model);
        // The framework shows errors itself, draws no cover and does not let the request be
        // cancelled; the progress dialog comes from bussinessStar instead.
        sendModelBuilder.setJumpFirst(false);
        sendModelBuilder.setbIsShowErrorInfo(true);
        sendModelBuilder.setbShowCover(false);
        sendModelBuilder.setbIsCancleable(false);
        sendModelBuilder.addServerInterface(new BaseServerInterface() {

            @Override
            public void bussinessStar(SenderResultModel resultModel) {
                showLoginDialog("请稍候...", resultModel.getToken());
            }

            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isBreakPointComeback) {
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isBreakPointComeback) {
                hideLoginDialog();
                CtripBaseApplication.getInstance().setThirdLoginSuccess(false);
                if (responseModel != null) {
                    LogUtil.d("tag", "bind account result fail message " + responseModel.getErrorInfo()
                            + "errcode:" + responseModel.getErrorCode());
                }
                // Error code 90001 gets a dialog with the network-unavailable text and a call
                // button, and the screen stays open; any other failure shows the registration
                // message from LoginCacheBean and closes.
                if (responseModel != null && responseModel.getErrorCode() == 90001) {
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder executeDialog = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "net_notavailable");
                    executeDialog.setDialogContext(getString(R.string.ctlogin_commom_error_net_unconnect))
                            .setDialogTitle(getString(R.string.ctlogin_commom_error_net_unconnect_title))
                            .setPostiveText("拨打电话").setNegativeText(getString(R.string.ctlogin_yes_i_konw));
                    CtripDialogManager.showDialogFragment(getSupportFragmentManager(), executeDialog.creat(), null, WXEntryActivity.this);
                } else {
                    LoginCacheBean cacheBean = LoginCacheBean.getInstance();
                    LogUtil.d("tag", "cacheBean errcode:" + cacheBean.errorCode);
                    CommonUtil.showToast(cacheBean.regMsgString);
                    finish();
                }
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
                hideLoginDialog();
                LogUtil.d("tag", "bind account result bussinessCancel message " + token);
                CtripBaseApplication.getInstance().setThirdLoginSuccess(false);
                finish();
            }

        });
        // Starts the request at once with this activity as host, so the callbacks above run
        // against it.
        CtripServerManager.getTargetNow(sendModelBuilder.create(), null, this);

    }

    /**
     * 跳转至绑定activity
     */
    private void toAccountBindActivity(String openId) {

        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added.
        Intent intent = new Intent(CtripBaseApplication.getInstance().getApplicationContext(),
                ToAccountBindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an access token nothing is started and this screen stays open.
        if (!TextUtils.isEmpty(ThirdLoginUtil.accessToken)) {
            String userInfoNickName = mSharePreference.getString("weixin_nick_name", "");
            // The binding screen receives a user-info URL only when no nickname is cached, and an
            // empty string otherwise; because the refresh path clears the nickname, a refreshed
            // token leads to a URL being passed.
            if (TextUtils.isEmpty(userInfoNickName)) {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
                url = url.replace("ACCESS_TOKEN", ThirdLoginUtil.accessToken)
                        .replace("OPENID", openId);
                LogUtil.d("tag", "request userInfo url built");
                intent.putExtra("user_info_url", url);
            } else {
                intent.putExtra("user_info_url", "");
            }
            // This activity finishes right after the hand-off, leaving the binding screen in
            // front.
            startActivity(intent);
            finish();
            LogUtil.d("tag", "finsish WxEntry Activity" + isFinishing());
        }

    }

    /**
     * Maps a share result code to a toast and closes; an OK result counts as success only when the
     * network is reachable at that moment. Any code not listed here shows no toast and leaves the
     * screen open.
     */
    private void weixinShareCallBackHandle(int errorCode) {
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                CommonUtil.showToast("auth denied");
                finish();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                CommonUtil.showToast(getString(R.string.share_failure));
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (NetworkStateUtil.checkNetworkState()) {
                    CommonUtil.showToast(getString(R.string.share_success));
                } else {
                    CommonUtil.showToast(getString(R.string.share_failure));
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                CommonUtil.showToast("分享已取消");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
