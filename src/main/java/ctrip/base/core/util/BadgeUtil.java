package ctrip.base.core.util;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

/** The launcher badge (unread count); clearing it removes the app's notifications. */
public class BadgeUtil {
    public static void clearAppBadge(Application application) {
        if (application == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
