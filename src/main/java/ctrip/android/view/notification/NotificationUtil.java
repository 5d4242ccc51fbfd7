package ctrip.android.view.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Helpers for the app's status-bar notifications.
 */
public class NotificationUtil {
    public static final String CHANNEL_ID = "ctrip_notify";

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notifyId);
        }
    }

    /** Closes the pulled-down status bar (best effort: not every system allows it). */
    public static void collapseStatusBar(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            if (service != null) {
                Method collapse = service.getClass().getMethod("collapsePanels");
                collapse.invoke(service);
            }
        } catch (Exception ignored) {
        }
    }

    /** The channel the app's notifications use (created once on Android 8+). */
    public static String ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }
}
