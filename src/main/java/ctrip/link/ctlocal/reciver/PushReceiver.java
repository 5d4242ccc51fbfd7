/*
 * Turns an incoming push broadcast into a system notification. onReceive reads the message extras
 * and passes the subject and body to showNotification, together with a fixed ticker text and the
 * round launcher icon. showNotification reuses the same broadcast Intent as the tap target. That
 * target is MainActivity when the application reports its home screen as created, and
 * SplashActivity otherwise.
 */
package ctrip.link.ctlocal.reciver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.activity.SplashActivity;
import ctrip.link.ctlocal.util.StringUtil;

import org.json.JSONObject;

/**
 * 推送broadcast receiver
 *
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String tag = "PushReceiver";
    /**
     * Starts from the clock value truncated to int and is incremented for each notification. Each
     * PendingIntent therefore gets its own request code, so one push does not reuse another push's
     * pending intent and extras.
     */
    private static int requestCode = (int) System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent broadIntent) {
        // A null broadcast is ignored, and no notification is posted.
        if (broadIntent != null) {
            String pushMsgAcid = broadIntent.getStringExtra("PARAM_PUSH_MSG_ACID");
            String pushMsgMid = broadIntent.getStringExtra("PARAM_PUSH_MSG_MID");
            String pushMsgExpired = broadIntent.getStringExtra("PARAM_PUSH_MSG_EXPIRED");
            String pushMsgTitle = broadIntent.getStringExtra("PARAM_PUSH_MSG_TITLE");
            String pushMsgBody = broadIntent.getStringExtra("PARAM_PUSH_MSG_BODY");
            String pushMsgExtJson = broadIntent.getStringExtra("PARAM_PUSH_MSG_EXT");
            String title = "提示信息V-local";
            // Any failure while parsing the extension extra is caught, so the notification is
            // still posted.
            try {
                JSONObject pushMsgExt = new JSONObject(pushMsgExtJson);
            } catch (Exception e) {
            }
            int iconRes = R.drawable.local_tone_ic_launcher_round;
            // The fixed title is used only as the ticker. The message subject and body become the
            // content title and text.
            showNotification(iconRes, title, pushMsgTitle, pushMsgBody, context, broadIntent);
        }
    }

    /**
     * 创建通知
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(int iconRes, String title, String subject, String body, Context context, Intent intent) {
       // The broadcast Intent is retargeted rather than replaced, so the opened screen receives
       // all the push extras plus the come marker added below.
       if(CtripBaseApplication.getInstance().isHomeCreated) {
           intent.setClass(context, MainActivity.class);
       } else {
           intent.setClass(context, SplashActivity.class);
       }
        intent.putExtra("come", "r_push");
        // NEW_TASK is needed because the activity is started from a receiver context. CLEAR_TOP
        // brings an existing instance forward and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode++, intent, 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(subject);
        builder.setContentText(body);
        builder.setTicker(title);
        builder.setSmallIcon(iconRes);
        // Tapping the notification opens the target and also dismisses the notification.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(StringUtil.getRandomNumber(), notification);
    }
}
