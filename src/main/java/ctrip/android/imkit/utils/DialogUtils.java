/*
 * Shows MessageDialog notices only when given an Activity context; any other context, including
 * null, shows nothing.
 */
package ctrip.android.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ctrip.android.imkit.widget.MessageDialog;

public class DialogUtils {

    public static void showNoticeDialog(Context context, String message, String leftPressTxt, String rightPressTxt, View.OnClickListener defaultCancelOnClick, View.OnClickListener defaultOnClick) {
        if (context instanceof Activity){
            MessageDialog dialog = new MessageDialog(context, null, message,leftPressTxt,rightPressTxt, defaultCancelOnClick, defaultOnClick);
            dialog.show();
        }

    }

    /**
     * Passes null for both button labels and for the title argument, which leaves their text up to
     * MessageDialog.
     */
    public static void showNoticeDialog(Context context, String message,  View.OnClickListener defaultCancelOnClick, View.OnClickListener defaultOnClick) {
        showNoticeDialog(context,message,null,null,defaultCancelOnClick,defaultOnClick);
    }
}
