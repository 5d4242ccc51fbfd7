/*
 * Posts an advisor-event request built from a JSON string of product and order fields, and hands
 * the raw response text to a callback. getInstance reuses one shared instance, overwrites its
 * fields from the JSON and returns it. Send then reads those fields through buildRequest, so the
 * most recent getInstance call decides what the next Send posts. Send keeps the client and the
 * request tag it gets back, and cancelSender uses both to cancel the pending post on a separate
 * thread.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取坐席接口
 * 
 */
public class GetAdvisorEventV2Send extends BaseSend {

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares the same
	 * fields.
	 */
	private static GetAdvisorEventV2Send instance = null;
	private CtripHTTPClient mHttpClient;
	/**
	 * Tag returned by asyncPostWithTimeout for the last Send; it is empty until then, which keeps
	 * cancelSender from doing anything.
	 */
	private String mRetTag = "";
	private String jsonStr;
	private String IMCode;
	private String ProductId;
	private String saleCityId;
	private String departureCityId;
	private String orderId;
	private String ExtendJson;
	private boolean IsOnlyManual;// 是否只请求人工坐席

	private GetAdvisorEventV2Send() {
	}

	public static GetAdvisorEventV2Send getInstance(String jsonStr,boolean IsOnlyManual) {
		if (instance == null) {
			instance = new GetAdvisorEventV2Send();
		}
		instance.IsOnlyManual=IsOnlyManual;
		// If jsonStr is not valid JSON or is null, jsonObject stays null, each getString below
		// throws, and every field falls back to an empty string.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each key is read in its own try, so a missing key only empties that one field; input
			// keys are mixed case (IMCode, productId) and must match exactly.
			instance.IMCode = jsonObject.getString("IMCode");
		} catch (Exception e) {
			e.printStackTrace();
			instance.IMCode = "";
		}
		try {
			instance.ProductId = jsonObject.getString("productId");
		} catch (Exception e) {
			e.printStackTrace();
			instance.ProductId = "";
		}
		try {
			instance.saleCityId = jsonObject.getString("saleCityId");
		} catch (Exception e) {
			e.printStackTrace();
			instance.saleCityId = "";
		}
		try {
			instance.departureCityId = jsonObject.getString("departureCityId");
		} catch (Exception e) {
			e.printStackTrace();
			instance.departureCityId = "";
		}
		try {
			instance.orderId = jsonObject.getString("orderId");
		} catch (Exception e) {
			e.printStackTrace();
			instance.orderId = "";
		}
		try {
			instance.ExtendJson = jsonObject.getString("ExtendJson");
		} catch (Exception e) {
			e.printStackTrace();
			instance.ExtendJson = "";
		}
		return instance;
	}

	private String buildRequest() {

		JSONObject request = new JSONObject();
		try {
			// Output keys are capitalized differently from the input keys, e.g. input productId is
			// sent as ProductId and orderId as OrderId.
			request.put("head", CtripHTTPClient.buildRequestHead(null));
			request.put("IMCode", IMCode);
			request.put("ProductId", ProductId);
			request.put("OrderId", orderId);
			request.put("SaleCityId", saleCityId);
			request.put("DepartureCityId", departureCityId);
			request.put("ExtendJson", ExtendJson);
			request.put("Version", CommonUtil.Version);
			List<String> list = new ArrayList<String>();
			// IsOnlyManual true sends ["Manual"]; false sends ["Manual", "SelfMenu"].
			if (!IsOnlyManual) {
				list.add("Manual");
				list.add("SelfMenu");
			} else {
				list.add("Manual");
			}
			request.put("RequestTypeList", list);
			request.put("PlatformId", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return request.toString();
	}

	@Override
	public void Send(final CallBackObject callBack) {
		String url = TourConfig.getInstance().GetEnvURL(
				"index_GetAdvisorEventV2");
		// A new client is made for each Send and kept in mHttpClient so that cancelSender can
		// reach it.
		mHttpClient = CtripHTTPClient.getNewClient();
		String postEntity = buildRequest();
		mRetTag = mHttpClient.asyncPostWithTimeout(url, postEntity,
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request request, IOException e) {
						if (callBack != null) {
							// A network failure reports (false, null).
							callBack.CallbackFunction(false, null);
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						ResponseBody body = response.body();
						byte[] bytes = body.bytes();
						String responseString = new String(bytes, "utf-8");
						try {
							// The decoded body is passed on unparsed as success. The catch runs
							// only if the callback itself throws, and then the callback also
							// receives (false, null).
							if (callBack != null && responseString != null) {
								callBack.CallbackFunction(true, responseString);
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
		// Does nothing until a Send has stored both a client and a non-empty tag.
		if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {
			// The cancel runs on a new thread, so cancelSender returns before the request is
			// cancelled.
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
