/*
 * Posts a customer uid and turns the urls field of the response into an IMSessionUrlsDto for a
 * callback. getInstance stores the uid on one shared instance, and Send serializes it through
 * buildRequest. The response is parsed twice: first with org.json to pull out the urls string,
 * then with fastjson to map that string onto the model. Every outcome other than a parsed model
 * reports (false, null).
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.IMSessionUrlsDto;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIMSessionUrlsSend extends BaseSend{
	
	private static GetIMSessionUrlsSend instance = null;

	   private String customerUid;

	    private GetIMSessionUrlsSend() {
	    }
	    public static GetIMSessionUrlsSend getInstance(String customerUid) {
	        if (instance == null) {
	            instance = new GetIMSessionUrlsSend();
	        }
	        // Each call replaces the uid used by the next Send.
	        instance.customerUid = customerUid;
	        return instance;
	    }

	    private String buildRequest() {

	        JSONObject request = new JSONObject();
	        try {
	            request.put("head",CtripHTTPClient.buildRequestHead(null));
	            request.put("customerUid",customerUid);
	        } catch (JSONException e) {
	        }
	        return request.toString();
	    }

	    @Override
	    public void Send(final CallBackObject callBack) {
	        String url= TourConfig.getInstance().GetEnvURL("index_GetIMSessionUrls");
	        // The client is local and no request tag is kept, so nothing here can cancel the post.
	        CtripHTTPClient httpClient= CtripHTTPClient.getNewClient();
	        String  postEntity=buildRequest();
	        httpClient.asyncPostWithTimeout(url, postEntity, new CtripHTTPCallback() {

               @Override
               public void onFailure(Request request, IOException e) {
                   if(callBack!=null){
                       callBack.CallbackFunction(false,null);
                       System.out.println("onFailure--------HasCrmViewPermissionSend----->");
                   }
               }

               @Override
               public void onResponse(Response response) throws IOException {
                   ResponseBody body = response.body();
                   byte[] bytes = body.bytes();
                   String responseString = new String(bytes, "utf-8");
                   try {
	                    JSONObject	object = new JSONObject(responseString);
	                    // getString throws when urls is absent, which leads to the catch below.
	                    String urls = object.getString("urls");
	                    // If urls is empty or parses to null, callBack reports false.
	                    if (!TextUtils.isEmpty(urls)) {
	                    	// fastjson maps the urls JSON string onto the model, so the callback
	                    	// receives an object rather than a string.
	                    	IMSessionUrlsDto model=JSON.parseObject(urls, IMSessionUrlsDto.class);
								if(model!=null){
									callBack.CallbackFunction(true, model);
									// Returning here skips the failure report below after a
									// successful callback.
									return;
								}
						}
						if(callBack!=null){
							callBack.CallbackFunction(false,null);
						}
					} catch (Exception e) {
						// Parse failures are logged and callBack reports false.
						LogUtil.e("TAG", "解析失败---------->"+e.toString());
						if(callBack!=null){
							callBack.CallbackFunction(false,null);
						}
					}
                       
                   }

               }, 20*1000);
	    }

}
