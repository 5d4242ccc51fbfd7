package ctrip.base.core.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

    /** A toast drawn with the given layout; the text goes into its first TextView. */
    public static void showToast(final String text, final int layoutResId) {
        if (FoundationContextHolder.context == null || text == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(FoundationContextHolder.context).inflate(layoutResId, null);
                TextView textView = findText(view);
                if (textView != null) {
                    textView.setText(text);
                }
                Toast toast = new Toast(FoundationContextHolder.context);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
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
