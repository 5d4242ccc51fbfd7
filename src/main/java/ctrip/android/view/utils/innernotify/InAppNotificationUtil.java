package ctrip.android.view.utils.innernotify;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Announces an in-app notice to the screens of the app (local broadcast
 * {@link #ACTION_INNER_NOTIFY}, the model under {@link #KEY_NOTIFY_MODEL}).
 */
public class InAppNotificationUtil {
    public static final String ACTION_INNER_NOTIFY = "ctrip.android.view.innernotify.action";
    public static final String KEY_NOTIFY_MODEL = "inner_notify_model";

    public static void sendOpenIdentifyBroadcast(InnerNotifyModel model) {
        if (model == null || CtripBaseApplication.getInstance() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_INNER_NOTIFY);
        intent.putExtra(KEY_NOTIFY_MODEL, model);
        LocalBroadcastManager.getInstance(CtripBaseApplication.getInstance()).sendBroadcast(intent);
    }
}
