/*
 * Tracks local login-success broadcasts in a private static counter. Each login moves the counter
 * between 1 and 2, and a logout resets it to 1; nothing in the class reads it for any other
 * purpose.
 */
package ctrip.android.tour.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ctrip.business.controller.CtripConfig;

/**
 * 登录接收广播
 */
public class LoginInOrOutReceiver extends BroadcastReceiver {

	private static int times = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!TextUtils.isEmpty(action)
				&& action.equals("GLOABLE_LOCAL_LOGIN_SUCCESS_NOTIFICATION")) {
			if(CtripConfig.IS_TEST){
				Log.e("LoginInOrOutReceiver", "--------------LoginInOrOutReceiver-------------");
			}
			// Starting from 1, successive logins give 2, 1, 2, 1, and a logout at any point puts
			// the count back to 1.
			if (times > 1) {
				// 如果登录成功的次数大于1，就修改为1。不做任何处理。
				times = 1;
			} else {
				times++;
			}
		} else if (!TextUtils.isEmpty(action)
				&& action.equals("GLOABLE_LOCAL_LOGOUT_SUCCESS_NOTIFICATION")) {
			times = 1;
		}
	}
}
