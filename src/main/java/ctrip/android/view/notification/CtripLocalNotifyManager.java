package ctrip.android.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.controler.CtripAlarmController;

import java.util.Calendar;

/**
 * The local reminder: an alarm brings a "come back" notification after a cycle of days; the time
 * chosen is kept in {@link #REMINDFILE}/{@link #REMINDTIME}. The sale alarm is re-armed for the
 * next morning.
 */
public class CtripLocalNotifyManager {
    public final String REMINDFILE = "ctrip_local_notify";
    public final String REMINDTIME = "remind_time";
    public static final int LOCAL_NOTIFY_ID = 1800;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long RECYCLE_DAYS = 7;

    private static CtripLocalNotifyManager instance;

    public static synchronized CtripLocalNotifyManager getInstance() {
        if (instance == null) {
            instance = new CtripLocalNotifyManager();
        }
        return instance;
    }

    /** The reminder cycle in milliseconds. */
    public long getRecyleTimeInMillis() {
        return RECYCLE_DAYS * DAY;
    }

    /** Arms the reminder one cycle from now and records the chosen time. */
    public void setLocalNotifyRemind() {
        long remindTime = getRecyleTimeInMillis();
        SharedPreferences pref = CtripBaseApplication.getInstance().getSharedPreferences(REMINDFILE, Context.MODE_PRIVATE);
        pref.edit().putLong(REMINDTIME, remindTime).apply();
        CtripAlarmController.getInstance().setLocalNotification(remindTime);
    }

    /** Arms the sale alarm for 10:00 of the next day. */
    public void setSaleNotifyRemind() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        CtripAlarmController.getInstance().setSaleNotification(calendar.getTimeInMillis());
    }

    /** Shows the reminder (a tap opens the app) and arms the next one. */
    public void localNotify(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            PendingIntent pi = PendingIntent.getActivity(context, LOCAL_NOTIFY_ID, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, NotificationUtil.ensureChannel(context))
                    : new Notification.Builder(context);
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("携程")
                    .setContentText("好久不见，看看身边有什么好玩的吧")
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(LOCAL_NOTIFY_ID, builder.build());
            }
        }
        setLocalNotifyRemind();
    }

    /** No sale content is held on the device: the alarm is only re-armed. */
    public void saleNotify(Context context) {
        setSaleNotifyRemind();
    }
}
