/*
 * Posts a request that carries only the common head and reports the advisorId from the response.
 * getInstance returns one shared instance that holds no per-call data, so repeated calls reuse it
 * unchanged. Send builds the body and posts it, and the callback parses the reply.
 */
package ctrip.android.tour.sender.im;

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

/**
 * 获取登录人的坐席信息
 * 
 */
public class LoginAdvisorInfoSend extends BaseSend{
	private static LoginAdvisorInfoSend instance = null;
	/**
	 * Log tag prefix; it is joined with the class name when the response is logged.
	 */
	private static String TAG = "advisorlog";

	    private LoginAdvisorInfoSend() {
	    }
	    public static LoginAdvisorInfoSend getInstance() {
	        if (instance == null) {
	            if (instance == null) {
	                instance = new LoginAdvisorInfoSend();
	            }
	        }
	        return instance;
	    }

	    private String buildRequest() {

	        JSONObject request = new JSONObject();
	        try {
	            // The body holds only the head object.
	            request.put("head", CtripHTTPClient.buildRequestHead(null));
	        } catch (JSONException e) {
	        }
	        return request.toString();
	    }

	    @Override
	    public void Send(final CallBackObject callBack) {
	        String url = TourConfig.getInstance().GetEnvURL("index_getLoginUserAdvisorInfo");
	        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
	        String postEntity = buildRequest();
	        httpClient.asyncPostWithTimeout(url, postEntity, new CtripHTTPCallback() {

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
				LogUtil.e(TAG+"LoginAdvisorInfoSend产生的", responseString);

                   try {
						System.out.println("responseString---index_LoginAdvisorInfo---->"+responseString);
						JSONObject object = new JSONObject(responseString);
						// getString throws when advisorId is missing; the catch only logs that
						// error.
						String advisorId = object.getString("advisorId");
						
						// Only a non-empty advisorId reaches the callback, as (true, advisorId);
						// an empty one produces no callback.
						if (StringUtil.isNotEmpty(advisorId) ) {
							callBack.CallbackFunction(true, advisorId);
						}
						
					} catch (Exception e) {
						LogUtil.e("TAG", "解析失败---------->" + e.toString());
					}

                       
                   }


               }, 20*1000);
	    }
}
