/*
 * Handles a tap on a posted notification: it cancels that notification by id, collapses the status
 * bar, logs an action event and opens the destination. A "target" Intent in the extras is launched
 * as is; otherwise the broadcast's own data URI is wrapped in an intent for the boot activity.
 */
package ctrip.android.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.view.notification.NotificationUtil;
import ctrip.android.view.view.CtripBootActivity;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 闪动条广播
 *
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras nothing happens, not even the cancel.
        if (intent != null && intent.getExtras() != null) {
            // getInt yields 0 when the extra is missing.
            int notifyId = intent.getExtras().getInt("notifyId");
            NotificationUtil.cancelNotification(context, notifyId);
            NotificationUtil.collapseStatusBar(context);
            Object target = intent.getExtras().get("target");
            String pid = intent.getStringExtra("pid");
            int businessType = intent.getIntExtra("businessType", 0);
            Map<String,Object> logParam = new HashMap<>();
            logParam.put("pid",pid);
            logParam.put("businessType",businessType);
            if (target != null) {//act方式下的
                // The cast requires the target extra to be an Intent; any other type throws
                // ClassCastException here.
                Intent myIntent = (Intent) target;
                if(myIntent.getData() != null){
                    logParam.put("url", myIntent.getData().toString());
                }
                CtripActionLogUtil.logCode("widget_notification_action", logParam);
                context.startActivity(myIntent);
            } else {//纯url方式下的
                if (intent.getData() != null) {
                    logParam.put("url",intent.getData().toString());
                }
                CtripActionLogUtil.logCode("widget_notification_subaction", logParam);
                Intent myIntent = new Intent(context, CtripBootActivity.class);
                LogUtil.d("NotificationReceiver",intent.getAction());
                myIntent.setData(intent.getData());
                // NEW_TASK is required because a receiver's context is not an activity.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.getData() != null && intent.getData().toString().startsWith("http://")) {
                    myIntent.setAction("load url");
                }
                context.startActivity(myIntent);
            }
        }
    }
}
