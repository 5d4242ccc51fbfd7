/*
 * Lets an H5 page send an HTTP request through the app's SOTP channel and get the result back by
 * callback tag. sotpSendHttpRequest reads the page's JSON arguments and fills in any missing
 * default headers. It packs url, method, headers, body and, for the app's own domains, the WebView
 * cookies into one JSON string, which becomes the request body. The asynchronous callback unpacks
 * the response JSON, stores the returned cookies in CookieManager, and answers the page with
 * either the body or an error code. Each path, including parse failures before sending, logs a
 * success or fail metric tagged with the url.
 */
package ctrip.android.view.h5.plugin;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.core.http.CtripAppHttpSotpManager;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.other.CtripAppHttpResponse;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class H5NetworkPlugin extends H5Plugin {
	public static String TAG = "Network_a";
	
	/**
	 * Errors reach the page as "1" or the HTTP status, while the metric records a finer code: the
	 * transport error, 603 for an unreadable response, or 604 for unreadable request arguments.
	 */
	@JavascriptInterface
	public void sotpSendHttpRequest(String param) {
		writeLog(param);
		final H5URLCommand cmd = new H5URLCommand(param, "fast");
		
		JSONObject object = cmd.getArgumentsDict2();

		// Declared outside the try so that the catch blocks can still report the sequence id and
		// url that were read before a failure.
		String msId = "";
		String outUrl = "";
		// Taken before sending so the callback's elapsed time covers the whole round trip.
		long requestStartTime = System.currentTimeMillis();
		try {
			// Both spellings are accepted; if both are present, "sequenceID" wins. If neither is
			// present, the id stays empty.
			if(object.containsKey("sequenceID")) {
				msId = object.getString("sequenceID");
			} else if(object.containsKey("sequenceId")) {
				msId = object.getString("sequenceId");
			}
			final String sequenceID = msId;
			final String url = object.getString("url");
			outUrl = url;
			String method = object.getString("method");
			String header = object.getString("header");
			String body = object.getString("body");
			
			CtripAppHttpRequest request = new CtripAppHttpRequest();
			
			JSONObject headerJson;
			// An absent, empty or literal "null" header string becomes an empty object, so the
			// defaults below make up the whole header set.
			if(StringUtil.emptyOrNull(header) || header.equalsIgnoreCase("null")) {
				headerJson = new JSONObject();
			} else {
				headerJson = JSON.parseObject(header);
			}
			
	    	// Each default is added only when the page did not set that header itself, so page
	    	// values always take precedence.
	    	if (!headerJson.containsKey("User-Agent"))
				headerJson.put("User-Agent", H5Global.USER_AGENT_STRING);
	    	if (!headerJson.containsKey("Accept"))
	    		headerJson.put("Accept", "application/json");
	    	if(!headerJson.containsKey("Accept-Encoding"))
	    		headerJson.put("Accept-Encoding", "gzip, deflate");
	    	if(!headerJson.containsKey("Accept-Language"))
				headerJson.put("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
			if(!headerJson.containsKey("Content-Type"))
				headerJson.put("Content-Type", "application/json");
			
			JSONObject bodyJson = new JSONObject();
			// The headers go in as a serialized string inside the outer JSON, not as a nested
			// object.
			bodyJson.put("header", headerJson.toString());
			// For any other host the cookies field is null, so the user's WebView cookies are not
			// sent.
			bodyJson.put("cookies", isCookieDomainURL(url) ? CookieManager.getInstance().getCookie(url) : null);
			bodyJson.put("url", url);
			bodyJson.put("method", method);
			bodyJson.put("body", body);
			
			request.body = bodyJson.toString();
			
			// the request body carries the cookies, so only the url is logged
			LogUtil.d("AAAAA", "sotp request = " + url);
			
			CtripAppHttpSotpManager.sendAppHttpRequest(request, new CtripAppHttpSotpManager.CallBack() {
				
				@Override
				public void onAppHttpRequestResult(BusinessResponseEntity responseEntity, int error) {
					// Milliseconds converted to seconds for the metric; for example, 1500 ms
					// becomes 1.5.
					double elapseTime = (System.currentTimeMillis() - requestStartTime) / 1000.0;
					HashMap<String, String> tagMap = new HashMap<String, String>();
					tagMap.put("url", url);
					
					org.json.JSONObject result = new org.json.JSONObject();
					// A nonzero transport error is logged with its own code, but the page only
					// ever receives "1".
					if(error != 0) {
						LogUtil.d("ZZ", "异常 code = " + error);
			    		
			    		try {
							result.put("sequenceId", sequenceID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String errorCode = String.valueOf(error);
			    		tagMap.put("error_code", errorCode);
			    		CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", elapseTime, tagMap);
						callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), result);
					} else {
						try {
							// The response body is itself JSON: "headers" holds a further JSON
							// string, next to "cookies", "url" and "body".
							CtripAppHttpResponse response = (CtripAppHttpResponse) responseEntity.getResponseBean();
							org.json.JSONObject jsonObject = new org.json.JSONObject(response.body);
							String header = jsonObject.optString("headers", "");
							org.json.JSONObject headerJson = new org.json.JSONObject(header);
							// A missing Status defaults to "1", which sends the response down the
							// failure branch.
							String status = headerJson.optString("Status", "1");
							String cookies = jsonObject.optString("cookies", "");
							// This url shadows the request url, so the cookies are stored for the
							// url the response reports.
							String url = jsonObject.optString("url", "");
							String body = jsonObject.optString("body", "");
							
							// Cookies are stored before the status check, so they are kept even
							// for non-200 responses.
							CookieManager.getInstance().setCookie(url, cookies);
							
							// Only the exact string "200" counts as success; "201", for example,
							// is reported to the page as error code "201".
							if(status.equals("200")) {
								result.put("sequenceId", sequenceID);
								result.put("status", status);
								result.put("response_header", header);
								result.put("body", body);
								
								callBackToH5(cmd.getCallbackTagName(), result);
								CtripActionLogUtil.logMetrics("o_sotp_send_http_request_success", elapseTime, tagMap);
							} else {
								result.put("sequenceId", sequenceID);
								tagMap.put("error_code", status);
								CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", elapseTime, tagMap);
							    callBackToH5(cmd.getCallbackTagName(), status, result);
							}
						} catch (JSONException e) {
				    		e.printStackTrace();
				    		
				    		try {
								result.put("sequenceId", sequenceID);
								LogUtil.d("ZZ", "异常 code = 603");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
				    		
				    		String errorCode = String.valueOf(603);
				    		tagMap.put("error_code", errorCode);
				    		CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", elapseTime, tagMap);
				    		callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), result);
				    	} catch (Exception e) {
				    		e.printStackTrace();
				    		
				    		try {
								result.put("sequenceId", sequenceID);
								LogUtil.d("ZZ", "异常 code = 1");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
				    		
				    		String errorCode = String.valueOf(1);
				    		tagMap.put("error_code", errorCode);
				    		CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", elapseTime, tagMap);
				    		callBackToH5(cmd.getCallbackTagName(), errorCode, result);
				    	}
					}
				}
			});
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
			
			org.json.JSONObject result = new org.json.JSONObject();
			try {
				result.put("sequenceId", msId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			String errorCode = String.valueOf(604);
			HashMap<String, String> tagMap = new HashMap<String, String>();
			tagMap.put("url", outUrl);
			tagMap.put("error_code", errorCode);
			CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", 0.0, tagMap);
			callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), result);
		} catch (Exception e) {
			e.printStackTrace();
			
			org.json.JSONObject result = new org.json.JSONObject();
			try {
				result.put("sequenceId", msId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			String errorCode = String.valueOf(1);
			HashMap<String, String> tagMap = new HashMap<String, String>();
			tagMap.put("url", outUrl);
			tagMap.put("error_code", errorCode);
			CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", 0.0, tagMap);
			callBackToH5(cmd.getCallbackTagName(), errorCode, result);
		}
	}
	
	/** The user's cookies go only to the app's own H5 domains, not to any site a page names. */
	private static boolean isCookieDomainURL(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host != null) {
			for (String domain : CtripLoginManager.COOKIE_DOMAINS) {
				// The leading dot lets a bare host match a domain entry written with a dot. For
				// example, "Example.com" becomes ".example.com", which ends with ".example.com".
				// Locale.US keeps the lowercasing independent of the device locale.
				if (("." + host.toLowerCase(Locale.US)).endsWith(domain)) {
					return true;
				}
			}
		}
		return false;
	}
	
}
