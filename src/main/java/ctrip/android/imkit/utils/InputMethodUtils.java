/*
 * Hides or shows the soft keyboard for a given view through the system input-method service; a
 * null view makes either method do nothing.
 */
package ctrip.android.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    public static void hideSoftKeyboard(final View view) {
        if (view != null) {
            Context mContext = view.getContext();
            if (mContext == null) {
                return;
            }
            // Hiding is skipped when the activity window's soft input mode equals
            // SOFT_INPUT_STATE_HIDDEN.
            if (mContext instanceof Activity) {
                int softInputMode = ((Activity) mContext).getWindow().getAttributes().softInputMode;
                if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    return;
                }
            }
            final InputMethodManager mInputManager = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The hide call is routed through ThreadUtils.runOnUiThread, and the window token is
            // read when the runnable runs, not when the hide is requested.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    public static void showSoftKeyboard(View view) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard with no extra flags; a null context does nothing.
                keyboard.showSoftInput(view, 0);
            }
        }
    }
}
