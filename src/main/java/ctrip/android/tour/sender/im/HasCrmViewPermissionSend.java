/*
 * Posts a customer uid to a CRM-view permission endpoint and hands any non-empty response body to
 * a callback without parsing it. getInstance sets the uid on one shared instance, and Send builds
 * and posts the request from it.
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否拥有CRM查看权限
 * 
 */
public class HasCrmViewPermissionSend extends BaseSend{
	
	private static HasCrmViewPermissionSend instance = null;

	   private String uid;

	    private HasCrmViewPermissionSend() {
	    }
	    public static HasCrmViewPermissionSend getInstance(String uid) {
	        if (instance == null) {
	            instance = new HasCrmViewPermissionSend();
	        }
	        // Overwrites the uid that the next Send will post.
	        instance.uid = uid;
	        return instance;
	    }

	    private String buildRequest() {

	        JSONObject request = new JSONObject();
	        try {
	            request.put("head",CtripHTTPClient.buildRequestHead(null));
	            // The stored uid is sent under the key customerUid.
	            request.put("customerUid",uid);
	        } catch (JSONException e) {
	        }
	        return request.toString();
	    }

	    @Override
	    public void Send(final CallBackObject callBack) {
	        String url= TourConfig.getInstance().GetEnvURL("index_HasCrmViewPermission");
	        CtripHTTPClient httpClient= CtripHTTPClient.getNewClient();
	        String  postEntity=buildRequest();
	        httpClient.asyncPostWithTimeout(url, postEntity, new CtripHTTPCallback() {

               @Override
               public void onFailure(Request request, IOException e) {
                   if(callBack!=null){
                       // A network failure reports (false, null).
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
						// An empty body produces no callback at all; a non-empty one is passed on
						// as success, whatever it contains.
						if (!TextUtils.isEmpty(responseString)) 
						{
							System.out.println("responseString--HasCrmViewPermissionSend----->"+responseString);
							callBack.CallbackFunction(true, responseString);
						}
					} catch (Exception e) {
						// Only logs the error; the callback is not told about the exception.
						LogUtil.e("TAG", "解析失败---------->"+e.toString());
					}
                       
                   }

               }, 20*1000);
	    }

}
