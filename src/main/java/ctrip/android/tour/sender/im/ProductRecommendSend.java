/*
 * Posts a request with only the common head and reports advisor data from the response, with a
 * fallback for replies that carry loginUserAdvisorInfo instead. getInstance returns one shared
 * instance with no per-call state. In the callback the body is parsed once; if reading advisor
 * fails, the catch reuses the parsed object to check loginUserAdvisorInfo.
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
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRecommendSend extends BaseSend {
    private static String TAG = "advisorlog";
	private static ProductRecommendSend instance = null;

	    private ProductRecommendSend() {
	    }
	    public static ProductRecommendSend getInstance() {
	        if (instance == null) {
	            if (instance == null) {
	                instance = new ProductRecommendSend();
	            }
	        }
	        return instance;
	    }

	    private String buildRequest() {

	        JSONObject request = new JSONObject();
	        try {
	            request.put("head", CtripHTTPClient.buildRequestHead(null));
	        } catch (JSONException e) {
	        }
	        return request.toString();
	    }

	    @Override
	    public void Send(final CallBackObject callBack) {
	        String url = TourConfig.getInstance().GetEnvURL("index_getAdvisorinfo");
	        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
	        String postEntity = buildRequest();
	        httpClient.asyncPostWithTimeout(url, postEntity, new CtripHTTPCallback() {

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
               LogUtil.e(TAG+"ProductRecommendSend产生的", responseString);

               // Declared outside the try so the catch can reuse the parsed object. If parsing
               // itself fails, it stays null, the fallback lookup throws, and both errors are only
               // logged.
               JSONObject object = null;
                   try {
						System.out.println("responseString------->"+responseString);
						object = new JSONObject(responseString);
						String advisor = object.getString("advisor");
						// Only a non-empty advisor string reaches the callback, as (true,
						// advisor).
						if (StringUtil.isNotEmpty(advisor) ) {
							callBack.CallbackFunction(true, advisor);
						}
					} catch (Exception e) {
						// no "advisor" field: fall back to an empty loginUserAdvisorInfo check
						try {
							String loginUserAdvisorInfo = object.getString("loginUserAdvisorInfo");
							// An empty value or the literal "{}" reports (true, null), i.e.
							// success with no advisor; any other value gives no callback.
							if ((TextUtils.isEmpty(loginUserAdvisorInfo))
									||("{}".equals(loginUserAdvisorInfo))) {
								callBack.CallbackFunction(true, null);
							}
						} catch (Exception e1) {
							LogUtil.e("TAG", "解析失败---------->" + e1.toString());
						}
						// The original error from reading advisor is logged after the fallback,
						// whether or not the fallback called back.
						LogUtil.e("TAG", "解析失败---------->" + e.toString());
					}

                       
                   }

               }, 20*1000);
	    }
}
