/*
 * Connects a WebView page to native Android screens through a WVJB bridge. The constructor
 * registers named handlers on the base client that the page calls by name. Some reply through the
 * callback, with the client ID, login state or user data. Others start native screens (login,
 * settings, product detail, chat, other URLs), share, or finish the hosting activity. Most
 * handlers take data as a Base64 string of JSON, decode it, read one field and catch errors. The
 * URL and SSL callbacks handle dial links, leave URLs that begin with "ctrip:" unloaded, and
 * refuse any page with an SSL error.
 */
package ctrip.link.ctlocal.webclient;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.clientinfo.CTClientIDManager;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.activity.OpenH5Activity;
import ctrip.link.ctlocal.activity.SettingsActivity;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.RequestImSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.ShareUtil;
import ctrip.link.ctlocal.util.StaticData;
import ctrip.link.ctlocal.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyWebViewClient extends WVJBWebViewClient {
	/**
	 * Compared case-insensitively with the parsed scheme plus a colon, then used to strip and
	 * rebuild the dial URI.
	 */
	private String tel="tel:";
	/**
	 * Context for every handler's intents, login call and finish; set once in the constructor.
	 */
	public DdtBaseActivity activity;
	
	private RequestImSender requestImSender;
	/**
	 * Consecutive failures of requestImData, reset to zero once DdtConst.COUNT_REQUEST_IM is
	 * reached.
	 */
	private int countRequestIm=0;
	
	public MyWebViewClient(WebView webview,DdtBaseActivity act) {
		// The default handler passed to the base class does nothing and never answers its
		// callback.
		super(webview, new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {

			}
		});
		activity  = act;
		enableLogging();
		registerHandler("getClientId", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				// Replies with {"clientId": ...} passed through StringUtil.encodeString; on an
				// exception no reply is sent.
				try {
					JSONObject json = new JSONObject();
					json.put("clientId", CTClientIDManager.getClientID(activity));
					callback.callback(StringUtil.encodeString(json.toString()));
				} catch (Exception e) {
					
					
				}
			}
		});

		registerHandler("memberlogin", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				// Only opens the login screen; no callback is made, so the page learns the outcome
				// through isLogin.
				CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
				builder.setShowMemberOrNot(false);
				CtripLoginModel model = builder.creat();
				CtripLoginManager.goLogin(model, activity);
			}
		});
		
		registerHandler("isLogin", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				try {
					boolean islogin = CtripLoginManager.isMemberLogin();//会员是否登录
					JSONObject json = new JSONObject();
					json.put("isLogin", islogin);
					// Reply shape is {"isLogin": true|false}, encoded the same way as
					// getClientId's reply.
					callback.callback(StringUtil.encodeString(json.toString()));
				} catch (Exception e) {
					
					
				}
			}
		});
		
		registerHandler("callCloseUrl", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				String encodedJson= (String)data; 
				// Every branch finishes the activity, whether the payload is empty, decodes or
				// fails to decode.
				if (!TextUtils.isEmpty(encodedJson)) {
					try {
						String content= new String(Base64.decode(encodedJson, Base64.DEFAULT));
						JSONObject json=new JSONObject(content);
						json.optString("back");
						activity.finish();
					} catch (Exception e) {
						activity.finish();
					}
				}else {
					activity.finish();
				}
			}
		});
		
		registerHandler("callOrderListSetAction", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				Intent intent = new Intent(activity,SettingsActivity.class);
				activity.startActivity(intent);
			}
		});

		registerHandler("openWebView", new WVJBHandler() {
			
			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				String encodedJson= (String)data; 
				// An empty payload does nothing; a payload without "url" still calls openUrl with
				// an empty string.
				if (!TextUtils.isEmpty(encodedJson)) {
					try {
						String content= new String(Base64.decode(encodedJson, Base64.DEFAULT));
						JSONObject json=new JSONObject(content);
						String url =json.optString("url");
						
						AndroidUtil.openUrl(activity, url);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		registerHandler("CallIM", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				String encodedJson= (String)data;
				if (!TextUtils.isEmpty(encodedJson)) {
					try {
						String content= new String(Base64.decode(encodedJson, Base64.DEFAULT));

						JSONObject json=new JSONObject(content);
						String method =json.optString("method");
						String uid = json.optString("uid");

						if("chat".equals(method)){//打开与uid的聊天界面
							String url = "ctrip://wireless/tour_chat?bizType=4&uid="+uid;
							Uri uri = Uri.parse(url);
							Bus.callData(activity,"tour/handleURL", uri);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		registerHandler("callProductDetailAction", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				String encodedJson= (String)data; 
				if (!TextUtils.isEmpty(encodedJson)) {
					try {
						String content= new String(Base64.decode(encodedJson, Base64.DEFAULT));
						JSONObject json=new JSONObject(content);
						String productid=json.optString("id");
						// A missing id makes optString return "", so parseLong throws and no
						// detail screen opens.
						long pid = Long.parseLong(productid);
						ArrayList<Long> productIds = new ArrayList<Long>();
						productIds.add(pid);
						// DetailPageActivity is given its product through StaticData, so these
						// values must be set before startActivity.
						StaticData.setProductIdsList(productIds);
						StaticData.setSearchKey("-1");
						StaticData.setPageHeadName("产品详情");
						Intent intent = new Intent(activity,DetailPageActivity.class);	
						intent.putExtra("fromH5","1");//是否由H5跳转后所用
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		registerHandler("closeWebView", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				
				activity.finish();
			}
		});
		//获取用户信息
		registerHandler("getUser", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				// Answers only when OpenH5Activity.isOwnPage accepts this web view; otherwise the
				// callback is never called.
				if (OpenH5Activity.isOwnPage(webView)) {
					 callback.callback(JSON.toJSONString(CtripLoginManager.getUserModel()));
				}
			}
		});
		//分享
		registerHandler("customShare", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				String encodedJson= (String)data; 
				if (!TextUtils.isEmpty(encodedJson)) {
					try {
						String content= new String(Base64.decode(encodedJson, Base64.DEFAULT));
						// The decoded JSON text goes unchanged to ShareUtil; decode or share
						// errors are swallowed.
						ShareUtil.callCustomShare(content, activity);
					} catch (Exception e) {
						
					}
				}
			}
		});
	}
	/**
	 * Asks for a chat UID and opens chat with it on success; on failure it calls itself again
	 * until countRequestIm reaches DdtConst.COUNT_REQUEST_IM. With a limit of 3, failures raise
	 * the count to 1 and 2 and retry, and the third failure resets the count and shows a toast, so
	 * three requests in all.
	 */
	private void requestImData() {
		requestImSender = new RequestImSender(activity,"0102000100");
		requestImSender.send(new BaseSend.CallBackObject() {
			@Override
			public void CallbackFunction(final boolean success,final Object data) {

				if (success) {
					String ProcessorUID = data.toString();
					String url = "ctrip://wireless/tour_chat?uid="+ProcessorUID;
					Uri uri = Uri.parse(url);
					Bus.callData(activity,"tour/handleURL", uri);
				}else {
					countRequestIm++;
					if (countRequestIm<DdtConst.COUNT_REQUEST_IM) {
						requestImData();
						DdtLogUtil.e("请求IM次数："+countRequestIm);
					}else {
						countRequestIm=0;
						// Posted with runOnUiThread so the Toast shows on the main thread; it
						// shows the returned data text if present, else a default message.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity,data != null ? data.toString() : "分配客服失败，请重试~", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			}
		});
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Starts true, so URLs beginning with "ctrip:" are reported as handled and never loaded by
		// the WebView.
		boolean result=true;
		
		if (!url.startsWith("ctrip:")) {
			Uri uri = Uri.parse(url);
			if (tel.equalsIgnoreCase(uri.getScheme()+":")) {
				try{
					// For "tel:10086" this yields "10086"; ACTION_DIAL opens the dialer with the
					// number filled in without placing the call.
					String phonenum = url.replaceAll(tel, "");
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel+phonenum));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// Every other non-"ctrip:" URL is left to the WVJB base class to decide.
				result = super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		return result;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Cancelling on every SSL error stops the page from loading.
		handler.cancel();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Both shouldInterceptRequest forms defer to the base class; Android calls the request-object
	 * form only on API 21 and later.
	 */
	@TargetApi(21)	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

}
