/*
 * Keeps one static captcha dialog and shows it only when it is not already showing, the context is
 * non-null, and the context is the base activity type and not finishing. Separately,
 * sendOpenIdentifyBroadcast logs a counter event and sends a local broadcast with the identify
 * action through the application-wide LocalBroadcastManager.
 */
package ctrip.android.view.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SingleIdentifyDialog {
	private static IdentifyFragmentDialog identifyFragmentDialog;
	/**
	 * Static and synchronized, so concurrent callers share one instance and only one show check
	 * runs at a time.
	 */
	public synchronized static void showDialog(Context context) {	
		if(identifyFragmentDialog ==null){
			identifyFragmentDialog = IdentifyFragmentDialog.getInstance();
		}
		
		if (identifyFragmentDialog != null && identifyFragmentDialog.checkDialogShowing()) {
			return;
		} else {
			if (context == null) {
				return ;
			}
			try {
				// 宿主Activity未结束
				if (context instanceof CtripBaseActivityV2) {
					// Contexts of any other type are silently ignored.
					if (!((CtripBaseActivityV2) context).isFinishing()) {
							identifyFragmentDialog.showDialog(context);
					}
				}
			} catch (Exception e) {
				// Only the trace tag is logged; the exception itself is dropped.
				CtripActionLogUtil.logTrace("IdentifyFragmentException","");
			}
		}		
	}
	
	public static void sendOpenIdentifyBroadcast() {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("clientid", CommConfig.getInstance().getCommConfigSource().getClientID());
		map.put("uid", CommConfig.getInstance().getCommConfigSource().getUserID());
		CtripActionLogUtil.logCode("c_checkLayer_times", map);
		LogUtil.d("buge_broad","start");
		Intent intent = new Intent("ctrip.android.identify.action");
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(CtripBaseApplication.getInstance());
		mLocalBroadcastManager.sendBroadcast(intent);
	}
}
