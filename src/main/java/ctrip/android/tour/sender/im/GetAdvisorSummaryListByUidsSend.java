/*
 * Posts a single uid with advisorRoleId 10 and reports the Url of the matching advisor from the
 * response. getInstance stores the uid on one shared instance, buildRequest wraps it as a
 * one-element uids list, and Send posts it. The response callback then scans AdvisorSummaryList
 * for the entry whose Uid equals the stored uid. The uid is read again inside the callback, so a
 * getInstance call with another uid before the response arrives changes which entry matches.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvisorSummaryListByUidsSend extends BaseSend {
	private static GetAdvisorSummaryListByUidsSend instance = null;
	private String uid;

	private GetAdvisorSummaryListByUidsSend() {
	}

	public static GetAdvisorSummaryListByUidsSend getInstance(String uid) {
		if (instance == null) {
			if (instance == null) {
				instance = new GetAdvisorSummaryListByUidsSend();
			}
		}
		// Overwrites the uid on the shared instance on each call.
		instance.uid = uid;
		return instance;
	}

	private String buildRequest() {

		JSONObject request = new JSONObject();
		try {
			request.put("head", CtripHTTPClient.buildRequestHead(null));
			List<String> list = new ArrayList<String>();
			list.add(uid);
			// uids is a list with exactly one element, the stored uid.
			request.put("uids", list);
			request.put("advisorRoleId", 10);
		} catch (JSONException e) {
		}
		return request.toString();
	}

	@Override
	public void Send(final CallBackObject callBack) {
		String url = TourConfig.getInstance().GetEnvURL(
				"index_getAdvisorSummaryListByUids");
		CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
		String postEntity = buildRequest();
		httpClient.asyncPostWithTimeout(url, postEntity,
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request request, IOException e) {
						if (callBack != null) {
							callBack.CallbackFunction(false, null);
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						ResponseBody body = response.body();
						byte[] bytes = body.bytes();
						String responseString = new String(bytes, "utf-8");
						try {
							JSONObject object = new JSONObject(responseString);
							String AdvisorSummaryList = object
									.getString("AdvisorSummaryList");
							String Url = "";
							if (!TextUtils.isEmpty(AdvisorSummaryList)) {
								JSONArray array = new JSONArray(
										AdvisorSummaryList);
								// If several entries match, the last match wins; e.g. two entries
								// with the same Uid yield the second entry's Url.
								for (int i = 0; i < array.length(); i++) {
									JSONObject object1 = array
											.getJSONObject(i);
									String Uid = object1.getString("Uid");
									// If the stored uid is null, equals throws and control goes to
									// the catch.
									if (uid.equals(Uid)) {
										Url = object1.getString("Url");
									}
								}
							}
							// Success needs a non-empty Url; no match or an empty list reports
							// (false, null).
							if (callBack != null
									&& !TextUtils.isEmpty(Url)) {
								callBack.CallbackFunction(true, Url);
							} else {
								if (callBack != null) {
									callBack.CallbackFunction(false, null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (callBack != null) {
								callBack.CallbackFunction(false, null);
							}

						}

					}
				}, 20 * 1000);
	}
}
