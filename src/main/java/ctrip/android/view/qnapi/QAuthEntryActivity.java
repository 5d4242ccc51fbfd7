/*
 * Runs an external authorization round trip and then binds the returned auth code to the current
 * login. start() stores the caller's callback in a static field and launches this activity with a
 * flag and a token. onCreate builds the QAuthAPI and, when the flag is set, sends the request. The
 * reply arrives as a new intent, which onNewIntent hands back to the API so that onResp runs. A
 * 200 status sends a bind request behind a progress dialog; each handled outcome is reported
 * through notifyCallback and then finishes the activity.
 */
package ctrip.android.view.qnapi;

import android.content.Intent;
import android.os.Bundle;

import com.qmp.sdk.api.QAPIFactory;
import com.qmp.sdk.api.QAuthAPI;
import com.qmp.sdk.api.QAuthEventHandler;
import com.qmp.sdk.model.QAuthReq;
import com.qmp.sdk.model.QAuthResp;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.login.manager.serverapi.QunaerBind;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.StringUtil;

public class QAuthEntryActivity extends CtripBaseActivityV2 implements QAuthEventHandler {
    private static final String NEED_SEND_REQ = "needSendReq";
    private static final String SPECIFIED_TOKEN = "specifiedToken";
    /**
     * Static so the callback set in start() is still reachable when the activity reports; it is
     * shared by all instances, so a second start() replaces the first caller's callback.
     */
    private static CtripLoginManager.QunaerBindCallback qunaerBindCallback;
    private QAuthAPI authAPI;
    private boolean needSendReq;
    private String specifiedToken;
    private CtripBaseDialogFragmentV2 loadingFragment;

    /**
     * Sets the static callback before launching, so results reach the caller only when the
     * activity is opened through this method rather than a plain startActivity.
     */
    public static void start(CtripBaseActivityV2 activity, String _specifiedToken, CtripLoginManager.QunaerBindCallback _qunaerBindCallback) {
        Intent intent = new Intent(activity, QAuthEntryActivity.class);
        intent.putExtra(NEED_SEND_REQ, true);
        intent.putExtra(SPECIFIED_TOKEN, _specifiedToken);
        qunaerBindCallback = _qunaerBindCallback;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authAPI = QAPIFactory.createQAuthAPI(this);
        // Defaults to false, so an intent without this extra sends no request.
        needSendReq = getIntent().getBooleanExtra(NEED_SEND_REQ, false);
        specifiedToken = getIntent().getStringExtra(SPECIFIED_TOKEN);
        if (needSendReq) {
            sendReq();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed first; otherwise getIntent() would still return the launching intent
        // instead of the reply.
        setIntent(intent);
        authAPI.handleIntent(getIntent(), this);
    }

    private void sendReq() {
        QAuthReq req = new QAuthReq();
        // Only UAT picks the test redirect URI and app id; every other environment takes the
        // production branch.
        if (ConfigSettingUtil.getEnvironment() == ConfigSettingUtil.EnvType.UAT) {
            //测试环境
            authAPI.setEnv(1);
            req.redirectUri = "http://accounts-uat.example";
            req.appid = "YOUR_UAT_APP_ID";
        } else {
            //生产环境
            req.redirectUri = "https://accounts.example";
            req.appid = "YOUR_PROD_APP_ID";
            authAPI.setEnv(2);
        }

        //调用api接口，发送请求
        req.ext = "{\"scope\":\"base_info,naquhua\",\"specifiedToken\":\"" + specifiedToken + "\"}";
        authAPI.sendReq(req);
    }

    @Override
    public void onResp(QAuthResp qAuthResp) {
        // Maps authorization statuses to callback codes: 200 starts the bind, 201 (cancelled)
        // reports 202, and 202 (failed) reports 201. Any other status reports nothing and leaves
        // the activity open.
        switch (qAuthResp.statusCode) {
            case 200:
                //授权成功。
                String authToken = qAuthResp.authCode;
                showLoading();
                // Sends the current login ticket together with the auth code; both outcomes below
                // hide the dialog, report once and finish.
                SOAHTTPHelper.getInstance().sendRequest(new QunaerBind.QunaerBindResquest(CtripLoginManager.getLoginTicket(), authToken), QunaerBind.QunaerBindResponse.class, new SOAHTTPHelper.HttpCallback<QunaerBind.QunaerBindResponse>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception e) {
                        hideLoading();
                        notifyCallback(201, "绑定失败");
                        finish();
                    }

                    @Override
                    public void onSuccess(QunaerBind.QunaerBindResponse qunaerBindResponse) {
                        //绑定成功提示、失败提示
                        hideLoading();
                        String message = qunaerBindResponse.message;
                        // ReturnCode 0 reports 200 and any other value reports 201; a non-empty
                        // server message replaces the default text in either case.
                        if (qunaerBindResponse.ReturnCode == 0) {
                            notifyCallback(200, StringUtil.isEmpty(message) ? "绑定成功" : message);
                        } else {
                            notifyCallback(201, StringUtil.isEmpty(message) ? "绑定失败" : message);
                        }
                        finish();
                    }
                });
                break;
            case 201:
                //授权取消
                notifyCallback(202, "授权取消");
                finish();
                break;
            case 202:
                //授权失败
                notifyCallback(201, "授权失败");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * With no registered callback the result is dropped without error.
     */
    private void notifyCallback(int code, String errorInfo) {
        if (qunaerBindCallback != null) {
            qunaerBindCallback.onResponse(new CtripLoginManager.QunaerResponse(code, errorInfo));
        }
    }

    private void showLoading() {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_qauth");
        // The back key cannot dismiss the dialog, but a business cancel can.
        builder.setBackable(false).setBussinessCancleable(true).setSpaceable(false).setDialogContext("绑定中...");
        loadingFragment = CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
    }

    private void hideLoading() {
        // The guard covers hideLoading running before showLoading ever created the dialog.
        if (loadingFragment != null) {
            loadingFragment.dismissSelf();
        }
    }
}
