package ctrip.base.core.util;

import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

/** Toasts shown from anywhere in the app (posted to the main thread). */
public class CommonUtil {

    public static void showToast(final String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showMoreToast(final String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (FoundationContextHolder.context == null || text == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FoundationContextHolder.context, text, duration).show();
            }
        });
    }
}
