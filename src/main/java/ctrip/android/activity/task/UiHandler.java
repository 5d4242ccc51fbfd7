package ctrip.android.activity.task;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread. */
public class UiHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean post(Runnable runnable) {
        return HANDLER.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postDelayed(runnable, delayMillis);
    }
}
