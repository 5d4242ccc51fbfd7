/*
 * Dispatches three broadcast actions. On boot it reschedules the alarm with the saved reminder
 * time and resets the sale reminder; the two custom actions are forwarded to the notify manager's
 * localNotify and saleNotify. Any exception is printed and swallowed, so a failure never escapes
 * onReceive.
 */
package ctrip.android.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.view.notification.CtripLocalNotifyManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.controler.CtripAlarmController;
import ctrip.foundation.util.LogUtil;

/**
 * 本地通知管理
 *
 */
public class CtripLocalNotifyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try{
        // A null intent or an empty action is ignored.
        if(intent != null && !TextUtils.isEmpty(intent.getAction()))
        {
            String receiveAction = intent.getAction();
            if(receiveAction.equals(Intent.ACTION_BOOT_COMPLETED))
            {
                //开机启动,恢复Notification
            	SharedPreferences pref = CtripBaseApplication.getInstance().getApplicationContext()
                		.getSharedPreferences(CtripLocalNotifyManager.getInstance().REMINDFILE, Context.MODE_PRIVATE);
            	// The fallback is computed every time, from the recycle time passed through
            	// checkAndSetTime, but is used only when no time was saved; the parse of its own
            	// string form yields the same long.
            	long localRemindTime = pref.getLong(CtripLocalNotifyManager.getInstance().REMINDTIME,//用户上次选择的通知时间
            			CtripAlarmController.getInstance().checkAndSetTime(Long.parseLong(
            					Long.toString(CtripLocalNotifyManager.getInstance().getRecyleTimeInMillis()))));
            	CtripAlarmController.getInstance().setLocalNotification(localRemindTime);
            	//营销通知重置
            	CtripLocalNotifyManager.getInstance().setSaleNotifyRemind();
            	
            }
            else if(receiveAction.equals("ctrip.android.view.LOCAL_NOTIFY"))
            {
            	LogUtil.d("localNotify", "receive local!");
            	CtripLocalNotifyManager.getInstance().localNotify(context);
            }
            else if(receiveAction.equals("ctrip.android.view.SALE_NOTIFY"))
            {
            	CtripLocalNotifyManager.getInstance().saleNotify(context);
            }
        }
    }catch(Exception ex)
    {
    	ex.printStackTrace();
    }
          
    }
}
