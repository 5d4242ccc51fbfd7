/*
 * Posts a processor uid and an app source derived from an event id, and passes the response's Data
 * string to a callback. getInstance sets both values on one shared instance, and Send reads them
 * through buildRequest, so getInstance must come before Send. Send keeps the client and the
 * request tag so that cancelSender can cancel the pending post on a new thread.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 获取会话的相关信息
 * 
 */
public class GetIMChatRelateInfoSend extends BaseSend {
	private static GetIMChatRelateInfoSend instance = null;
	private CtripHTTPClient mHttpClient;
	/**
	 * Empty until Send stores the tag; cancelSender checks it before cancelling.
	 */
	private String mRetTag = "";
	private String uid;
	private String event_id;

	private GetIMChatRelateInfoSend() {
	}

	public static GetIMChatRelateInfoSend getInstance(String uid,String event_id) {
		if (instance == null) {
			instance = new GetIMChatRelateInfoSend();
		}
		instance.uid = uid;
		instance.event_id=event_id;
		return instance;
	}

	private String buildRequest() {

		JSONObject request = new JSONObject();
		try {
			request.put("head", CtripHTTPClient.buildRequestHead(null));
			request.put("ProcessorUid", uid);
			request.put("Version", CommonUtil.Version);
			request.put("PlatformId", "0");
			// Only the exact event_id "CtripApp" yields a non-empty AppSource; null or any other
			// value sends an empty string.
			if("CtripApp".equals(event_id)){
				request.put("AppSource", "LocaltoneApp");
			}else{
				request.put("AppSource", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request.toString();
	}

	@Override
	public void Send(final CallBackObject callBack) {
		String url = TourConfig.getInstance().GetEnvURL(
				"index_GetIMChatRelateInfo");
		mHttpClient = CtripHTTPClient.getNewClient();
		String postEntity = buildRequest();
		mRetTag = mHttpClient.asyncPostWithTimeout(url, postEntity,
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
							JSONObject data = new JSONObject(responseString);
							// A missing Data key throws, and the catch reports (false, null).
							String Data = data.getString("Data");
							// An empty Data value reaches neither branch, so the callback is not
							// called at all.
							if (callBack != null && !TextUtils.isEmpty(Data)) {
								callBack.CallbackFunction(true, Data);
							}
						} catch (Exception e) {
							if (callBack != null) {
								callBack.CallbackFunction(false, null);
							}
							e.printStackTrace();
						}

					}
				}, 20 * 1000);
	}

	@Override
	public void cancelSender() {
		// Does nothing until a Send has set the client and a non-empty tag; the cancel itself runs
		// on a new thread.
		if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mHttpClient.cancelRequest(mRetTag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
