/*
 * Opens URLs requested from JavaScript, and keeps the request's callback until a
 * ToggleUrlCallbackEvent arrives on the event bus. The callback is then answered with the string
 * held in H5Global. The open itself runs later on the UI thread, while the callback is stored at
 * once, so the answer does not depend on whether the open worked.
 */
package ctrip.crn.coreplugin;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;

public class CRNURLPlugin extends CRNPlugin {
	
	private Callback urlCallback;
	
	@Override
	public String getPluginName() {
		// Registration happens when the name is requested, not at construction, so events reach
		// this plugin only after getPluginName has been called.
		CtripEventBus.register(this);
		return "URL";
	}
	
	@Override
	public void callFunction(String function, ReadableMap param,
			final Callback callback) {
		if(isFunctionMatch(function, "openURL")) {
			final String urlString = checkValidString(param, "url");
			final String title = checkValidString(param, "title");
			UiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						boolean success = CtripH5Manager.openUrl(CtripBaseApplication.getInstance()
								,urlString
								, title);
						// When the H5 manager cannot open the URL, it is handed to the system as
						// an ACTION_VIEW intent from the current activity; any exception is only
						// logged.
						if(!success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(urlString));
							CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
						}
					} catch(Exception e) {
						LogUtil.e("error when open url", e);
					}
					
				}
			});
			// A later openURL replaces a callback that has not yet been answered, so only the
			// newest request gets the event's data.
			urlCallback = callback;
		}

	}
	
	@Subscribe
	public void onEvent(ToggleUrlCallbackEvent toggleUrlCallbackEvent) {
		if(urlCallback != null) {
			WritableMap writableMap = new WritableNativeMap();
			writableMap.putString("data", H5Global.h5WebViewCallbackString);
	        invokeCallback(urlCallback, buildSuccessMap("openURL") , writableMap);
	        // After the shared string and the callback are reset, a repeated event sends nothing
	        // until another openURL stores a new callback.
	        H5Global.h5WebViewCallbackString="";
	        urlCallback =  null;
		}
	}
	
	public static class ToggleUrlCallbackEvent {
		
	}
	
}
