/*
 * Submits a captcha id and the typed code to a verification endpoint chosen by environment, then
 * reports the outcome to the dialog registered most recently. commitIdentifyCode builds a JSON
 * body with client id, device IP, client token and app version, and posts it with a 10 second
 * timeout. The callbacks map network failure and the reply's status to OnIdentifySuccess,
 * OnIdentifyFailed or OnIdentifyTimeOut. On success a returned pass token replaces the stored
 * client token, so later submissions send it.
 */
package ctrip.business.security;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Button;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.view.utils.IdentifyFragmentDialog;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.comm.CommConfig;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitIdentifyManager {
    
    /**
     * getInstance overwrites this on every call, and the callbacks read the field when they fire,
     * so a reply to an earlier submission goes to whichever dialog is current at that moment.
     */
    private IdentifyFragmentDialog dialog;
    private Button button;
    /**
     * Chosen on each call to commitIdentifyCode; in the test environment it depends on the
     * "envType" setting, which defaults to "UAT".
     */
    String baseUrl;
	private static CommitIdentifyManager commitIdentifyManager;
	
	/**
	 * Only the first call creates the instance. Every call stores its dialog and button on that
	 * same instance, so results go to the most recent dialog.
	 */
	public static CommitIdentifyManager getInstance(IdentifyFragmentDialog dialog, Button button){
		if(commitIdentifyManager == null){
			synchronized (CommitIdentifyManager.class) {
				if(commitIdentifyManager == null){
					commitIdentifyManager = new CommitIdentifyManager(dialog, button);
				}
			}
		}
		commitIdentifyManager.dialog = dialog;
		commitIdentifyManager.button = button;
		return commitIdentifyManager;
	}
	
    private CommitIdentifyManager(IdentifyFragmentDialog dialog, Button button) {
        this.button = button;
        this.dialog = dialog;
    }

    /**
     * Returns "" at once; the verification result arrives only through the dialog callbacks.
     */
    public String commitIdentifyCode(String catchaId, String captchaCode){
        if(CtripConfig.isTestEnv()){
            SharedPreferences sharedPreferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0);
            String envType = sharedPreferences.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "http://10.2.6.91:9800/verificate";
            } else if (envType.equals("UAT")) {
                baseUrl = "http://10.2.24.152:9800/verificate";
            }
        }else {
            baseUrl = "https://m.ctrip.com/restapi/searchapi/appcaptcha/verificate";
        }
        JSONObject request = new JSONObject();
        try {
            request.put("captchaId", catchaId);
            request.put("captchaCode", captchaCode);
            request.put("clientId", CommConfig.getInstance().getCommConfigSource().getClientID());
            request.put("ip", NetworkStateUtil.getIPAddress(true));
            // This is the same attribute a successful verification overwrites with
            // captchaPassToken, so the next submission sends the pass token.
            request.put("clientToken", BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient));
            request.put("version", CommConfig.getInstance().getCommConfigSource().getVersion());
            CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
            httpClient.asyncPostWithTimeout(baseUrl, request.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A timeout is recognised only by "timeout" in the exception message; any
                    // other IO error, or one with no message, is reported as a failure.
                    if (e != null && e.getMessage() != null && e.getMessage().contains("timeout")) {
                        dialog.OnIdentifyTimeOut();
                    } else {
                        dialog.OnIdentifyFailed();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    ResponseBody body = response.body();
                    String respStr = new String(body.bytes(), "utf-8");
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        // A missing status or an unparsable body ends in the catch below, which
                        // reports a failure. A status other than the three checked gets no
                        // callback.
                        String status = jsonObject.getString("status");
                        if (status.equals("OK")) {
                            dialog.OnIdentifySuccess();
                            // The success callback runs before the token is stored; an empty or
                            // missing token leaves the stored one unchanged.
                            String captchaPassToken = jsonObject.optString("captchaPassToken");
                            if(!TextUtils.isEmpty(captchaPassToken)) {
                                BusinessController.setAttribute(CacheKeyEnum.client_id_createByClient, captchaPassToken);
                            }
                        } else if (status.equals("WRONG")) {
                            dialog.OnIdentifyFailed();
                        } else if (status.equals("TIMEOUT")) {
                            dialog.OnIdentifyTimeOut();
                        }
                    }  catch (JSONException e) {
                        dialog.OnIdentifyFailed();
                    }
                }
            }, 10000);
        } catch (JSONException e) {
            // If building the body throws, the error is only printed: no request is sent and no
            // dialog callback fires.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Callbacks for the three outcomes the HTTP callbacks report: verified, rejected or failed,
     * and timed out.
     */
    public interface OnCommitIdentify{
        void OnIdentifySuccess();
        void OnIdentifyFailed();
        void OnIdentifyTimeOut();
    }
}
