/*
 * Sends a captcha id and the code the user entered to a verification endpoint as a JSON POST, and
 * reports the outcome through the dialog held by the single shared instance. The endpoint depends
 * on the environment, and the request also carries the client id, the device IP, the stored client
 * token and the app version. When the server answers OK, the returned pass token replaces the
 * stored client token, which later requests then send as clientToken. The method returns at once;
 * results arrive only through the dialog's success, failure and timeout callbacks.
 */
package ctrip.sender.commonality.httpsender.system;

import android.content.Context;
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

/**
 * 提交验证码校验结果
 */

public class CommitIdentifyManager {

	/**
	 * A single instance is kept; each getInstance call replaces its dialog and button with the
	 * given ones.
	 */
	private static CommitIdentifyManager commitIdentifyManager;
	private IdentifyFragmentDialog dialog;
	private Button button;
	String baseUrl;

	/**
	 * 获取实例
	 */

	public static CommitIdentifyManager getInstance(IdentifyFragmentDialog dialog, Button button) {

		if (commitIdentifyManager == null) {
			synchronized (CommitIdentifyManager.class) {
				if (commitIdentifyManager == null) {
					commitIdentifyManager = new CommitIdentifyManager(dialog, button);
				}
			}
		}
		// The callbacks read the dialog field when they run, so a request still in flight reports
		// to the dialog passed by the most recent getInstance call.
		commitIdentifyManager.dialog = dialog;
		commitIdentifyManager.button = button;
		return commitIdentifyManager;
	}

	private CommitIdentifyManager(IdentifyFragmentDialog dialog, Button button) {
		this.button = button;
		this.dialog = dialog;
	}

	public interface OnCommitIdentify {
		void OnIdentifySuccess();
		void OnIdentifyFailed();
		void OnIdentifyTimeOut();

	}

	public String commitIdentifyCode(String catchaId, String captchaCode) {

		if (CtripConfig.isTestEnv()) {
			// The test environment picks the endpoint from the envType saved in ConfigSetting,
			// defaulting to UAT; a value other than FAT or UAT leaves baseUrl as it was.
			String envType = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
					.getString("envType", "UAT");
			if (envType.equals("FAT")) {
				baseUrl = "http://10.2.6.91:9800/verificate";
			} else if (envType.equals("UAT")) {
				baseUrl = "http://10.2.24.152:9800/verificate";
			}
		} else {
			baseUrl = "https://m.travelapp.example/restapi/searchapi/appcaptcha/verificate";
		}

		JSONObject request = new JSONObject();
		// A JSONException while building the body skips the request, so no callback runs.
		try {
			request.put("captchaId", catchaId);// catchaId
			request.put("captchaCode", captchaCode);// captchaCode
			request.put("clientId", CommConfig.getInstance().getCommConfigSource().getClientID());
			request.put("ip", NetworkStateUtil.getIPAddress(true));// ip
			request.put("clientToken", BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient));
			request.put("version", CommConfig.getInstance().getCommConfigSource().getVersion());
			CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
			// The timeout is 1000 * 10 = 10000 ms.
			httpClient.asyncPostWithTimeout(baseUrl, request.toString(), new CtripHTTPCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// A non-null exception whose message contains "timeout" reports a timeout.
					// Any other failure reports a failed identification.
					if (e != null) {
						if (e.getMessage() != null && e.getMessage().contains("timeout")) {
							((OnCommitIdentify)dialog).OnIdentifyTimeOut();
						} else {
							dialog.OnIdentifyFailed();
						}
					} else {
						dialog.OnIdentifyFailed();
					}
				}

				@Override
				public void onResponse(Response respon) throws IOException {
					ResponseBody responseBody = respon.body();
					// The body is read whole and decoded as UTF-8 before it is parsed.
					String respS = new String(responseBody.bytes(), "utf-8");// 将流转化为string。
					try {
						JSONObject jsonObject = new JSONObject(respS);
						// A missing status throws and is reported below as a failure. Statuses
						// other than OK, WRONG and TIMEOUT run no callback.
						String statusString = jsonObject.getString("status");
						if (statusString.equals("OK")) {
							dialog.OnIdentifySuccess();
							// optString gives an empty string when captchaPassToken is missing, so
							// the stored token is then kept.
							String eabClientString = jsonObject.optString("captchaPassToken");
							if (!TextUtils.isEmpty(eabClientString)) {
								BusinessController.setAttribute(CacheKeyEnum.client_id_createByClient, eabClientString);
							}
						} else if (statusString.equals("WRONG")) {
							dialog.OnIdentifyFailed();
						} else if (statusString.equals("TIMEOUT")) {
							dialog.OnIdentifyTimeOut();
						}
					} catch (JSONException e) {
						dialog.OnIdentifyFailed();
					}
				}

			}, 1000 * 10);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns an empty string; callers must rely on the callbacks for the result.
		return "";
	}
}
