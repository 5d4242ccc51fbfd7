package ctrip.android.tour.im.utils;

import android.content.Context;

/**
 * Small helpers of the tour chat: the client version sent with the advisor requests, and sizes.
 */
public class CommonUtil {
    /** Client version sent as "Version" in the advisor / chat-info requests. */
    public static String Version = "7.3";

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
