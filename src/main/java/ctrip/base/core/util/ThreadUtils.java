package ctrip.base.core.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread. */
public class ThreadUtils {
    private static Handler mainHandler;

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }
}
