/*
 * Exposes page operations to JavaScript: naming the page, going back to a named page, showing or
 * hiding the loading view, and reloading. Most calls post their work to mHandler so that it runs
 * on the main thread, and call back to the page once it is done. Page names set by setPageName are
 * what backToPage matches against in the H5PageManager list.
 */
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class H5PagePlugin extends H5Plugin {
	public static final String TAG = "Page_a";

	public H5PagePlugin() {
		super();
	}

	public H5PagePlugin(H5Fragment fragment) {
		super(fragment);
	}

	public H5PagePlugin(H5WebView webview) {
		super(webview);
	}
	
	@JavascriptInterface
	public void setPageName(final String param) {
		writeLog(param);
		
		if (h5Fragment != null) {
			final H5URLCommand cmd = new H5URLCommand(param);
			final String pageName = cmd.getArgumentsDict().optString("pageName", "");
			mHandler.post(new Runnable() {
				public void run() {
					h5Fragment.setPageName(pageName);
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			});
		}
	}
	

	@JavascriptInterface
	public void backToPage(final String param) {
		writeLog(param);
		
		final H5URLCommand cmd = new H5URLCommand(param);
		
		final String pageName = cmd.getArgumentsDict().optString("pageName", "");
		String callbackString = cmd.getArgumentsDict().optString("callbackString", "");
        // Stored globally before the posted work runs, so it is set whether or not the page is
        // found.
        H5Global.h5WebViewCallbackString = callbackString;

		mHandler.post(new Runnable() {
			public void run() {
				int findPageIndex = -1;
				ArrayList<H5PageObject> pageList = H5PageManager.getH5PageList();
				
				// Scans from the oldest entry, so the first case-insensitive match wins. Entries
				// with no name are skipped.
				for (int i = 0; i < pageList.size(); i++) {
					H5PageObject pageObj = pageList.get(i);
					if(StringUtil.emptyOrNull(pageObj.pageName))
						continue;
					
					if(pageObj.pageName.equalsIgnoreCase(pageName)) {
						findPageIndex = i;
						break;
					}
				}
				
				if(findPageIndex >= 0) {
					// Closes every page above the match, from the top down, finishing each
					// activity with no transition. For example, with five entries and a match at
					// index 1, indexes 4, 3 and 2 are removed.
					for (int i = pageList.size() - 1; i > findPageIndex; i--) {
						H5PageObject pageObj = pageList.get(i);
						H5Fragment h5Fragment = pageObj.h5Container;
						if(h5Fragment != null) {
							Activity activity = h5Fragment.getActivity();
							if(activity != null) {
								activity.finish();
								activity.overridePendingTransition(0,0);
							}
						}
						pageList.remove(i);
					}
				}
				 
				// When no page matches, nothing is closed and the page gets error -201.
				if(findPageIndex == -1) {
					callBackToH5(cmd.getCallbackTagName(), "(-201)指定的PageName未找到", null);
				} else {
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}
	

	@JavascriptInterface
	public void showLoadingPage(final String param) {
		writeLog(param);
		
		if (h5Fragment != null) {
			final H5URLCommand cmd = new H5URLCommand(param);
			mHandler.post(new Runnable() {
				public void run() {
					// "meta.tipsMessage" is optional; without meta, the loading view is shown with
					// no custom message.
					JSONObject metaObj = cmd.getArgumentsDict().optJSONObject("meta");
					if(metaObj != null) {
						String tipMsg = metaObj.optString("tipsMessage", "");
						h5Fragment.showLoadingView(tipMsg);
					} else {
						h5Fragment.showLoadingView();
					}
					
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void hideLoadingPage(final String param) {
		writeLog(param);
		if (h5Fragment != null) {
			final H5URLCommand cmd = new H5URLCommand(param);
			mHandler.post(new Runnable() {
				public void run() {
					h5Fragment.hideLoadingView();
					
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void enableDragAnimation(final String param){
		final H5URLCommand cmd = new H5URLCommand(param);
		callBackToH5(cmd.getCallbackTagName(), null);
	}
	
	@JavascriptInterface
	public void reloadCurrentPage(final String param){
		final H5URLCommand cmd = new H5URLCommand(param);
		mHandler.post(new Runnable() {
			public void run() {
				String currentUrl = "";
				// Prefers the fragment's web view and falls back to the plugin's own web view; if
				// neither exists, the url stays empty.
				if (h5Fragment != null && h5Fragment.mWebView != null) {
					h5Fragment.mWebView.reload();
					currentUrl = h5Fragment.mWebView.getUrl();
				} else if (mWebView != null) {
					mWebView.reload();
					currentUrl = mWebView.getUrl();
				}
				String callbackTagName = cmd.getCallbackTagName();
				// An automatic reload tag is logged as a trace with the page url instead of being
				// answered by callback.
				if("auto_x_reloadCurrentPage".equalsIgnoreCase(callbackTagName)) {
					HashMap<String, String> pageInfo = new HashMap<String, String>();
					pageInfo.put("pageURL",currentUrl);
					LogUtil.logTrace("o_auto_reload_H5_page", pageInfo);
				} else {
					callBackToH5(callbackTagName, null);
				}
			}
		});
	}
}
