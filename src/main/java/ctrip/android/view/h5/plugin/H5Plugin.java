/*
 * Base class for H5 plugins. It holds the attachment (an H5Fragment, a plain Fragment or an
 * H5WebView), a Handler bound to the main looper, and the application context. callBackToH5 sends
 * results to the fragment's web view first and falls back to the plugin's own web view. Home tag
 * names are intercepted: instead of a callback, the app opens its home url and finishes the
 * activity. An empty tag means no callback at all. writeLog echoes arguments into the page only in
 * the test environment.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.StringUtil;

/**
 * 
 * H5插件基类
 *
 */
public class H5Plugin{	
	protected static final String kCallTagName = "call";  
    protected static final String kCallTextTagName = "call_text";
    protected static final String kHomeTagName = "home";
    protected static final String kHomeTextTagName = "home_text";
    protected static final String kMoreHomeTagName = "more_home";
    protected static final String kSearchTagName = "search";
    protected static final String kSearchTextTagName = "search_text";

	public static final int REQUEST_CODE_LOCATE = 1;
	public static final int REQUEST_CODE_CAMERA = 2;
	public static final int REQUEST_CODE_READ_PHONE_STATE = 3;
	public static final int REQUEST_CODE_READ_SMS = 4;
	public static final int REQUEST_CODE_READ_CONTACT = 5;
	public static final int REQUEST_CODE_CALL_PHONE = 6;
	public static final int REQUEST_CODE_WRITE_CALENDAR = 7;
	protected CtripBaseActivityV2 h5Activity;
	protected H5WebView mWebView;

	protected Context mContext;
	protected Handler mHandler;
	protected H5URLCommand urlCommand;
	protected H5Fragment h5Fragment;
	protected Fragment mfragment;
	
	public H5Plugin() {
		// WebView invokes JavascriptInterface methods on a background thread, so subclasses post
		// UI work through this main-thread handler.
		mHandler = new Handler(Looper.getMainLooper());
		mContext = CtripBaseApplication.getInstance();
	}
	
	public H5Plugin(H5Fragment fragment) {
		this();
		h5Fragment = fragment;
		// Requires the fragment's activity to be a CtripBaseActivityV2, or the cast throws.
		h5Activity = (CtripBaseActivityV2) fragment.getActivity();
	}
	
	public H5Plugin(Fragment fragment) {
		this();
		mfragment = fragment;
		h5Activity = (CtripBaseActivityV2) fragment.getActivity();
	}
	
	public H5Plugin(H5WebView webview) {
		this();
		mWebView = webview;
	}
	
	/**
	 * Sets only the fields that match the given type and leaves earlier attachments in place.
	 * H5Fragment is checked before the plain Fragment case.
	 */
	public void setAttachedView(Object attachedView, H5WebView view){
		if (attachedView != null){
			if (attachedView instanceof H5Fragment){
				h5Fragment = (H5Fragment) attachedView;
				h5Activity = (CtripBaseActivityV2) h5Fragment.getActivity();
			}
			else if (attachedView instanceof H5WebView)
				mWebView = (H5WebView) attachedView;
			else if (attachedView instanceof Fragment) {
				mfragment = (Fragment) attachedView;
				if (view != null) {
					mWebView = view;
				}
				h5Activity = (CtripBaseActivityV2) mfragment.getActivity();
			}
		}
	}
	
	/**
	 * Sends the result to at most one web view, trying the fragment's view first. If neither view
	 * exists, the result is dropped silently.
	 */
	public void callBackToH5(String tagname, Object jsonObject){
		if(!handleDefaultActionForTagName(tagname)) {
			if (h5Fragment != null && h5Fragment.mWebView != null)
				h5Fragment.mWebView.callBackToH5(tagname, jsonObject);
			else if (mWebView != null)
				mWebView.callBackToH5(tagname, jsonObject);
		}
	}
	
	public void callBackToH5(String tagname, String errorCode, Object jsonObject){
		if(!handleDefaultActionForTagName(tagname)) {
			if (h5Fragment != null && h5Fragment.mWebView != null)
				h5Fragment.mWebView.callBackToH5(tagname, errorCode, jsonObject);
			else if (mWebView != null)
				mWebView.callBackToH5(tagname, errorCode, jsonObject);
		}
	}
	
	public void clear(){
			
	}
	
	public void writeLog(final String param){
		// Runs only in the test environment, and the log is dropped when there is no H5Fragment
		// web view to write to.
		if ((CtripConfig.isTestEnv()) && (mHandler != null))
			mHandler.post(new Runnable(){
				public void run(){
					if ((h5Fragment != null) && (h5Fragment.mWebView != null))
						h5Fragment.mWebView.writeLog("参数:" + param);
				}
			});
	}
	
	private boolean handleDefaultActionForTagName(String name){
		boolean flag = false;
		
		// An empty tag counts as handled, so callers that pass no tag send nothing back to the
		// page.
		if (StringUtil.emptyOrNull(name)){
			flag = true;
		}else if (name.equalsIgnoreCase(kHomeTagName)
							|| name.equalsIgnoreCase(kHomeTextTagName)
							|| name.equalsIgnoreCase(kMoreHomeTagName)){
			flag = true;
			// Opens the app home url and then closes the current activity, when there is one.
			IntentHandlerUtil.isJumpByUrl("ctrip://wireless/");
			if (h5Activity != null)
				h5Activity.finish();
		}
		
		return flag;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
	
	public H5URLCommand getUrlCommand(){
		return urlCommand;
	}
}
