package ctrip.android.call.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import ctrip.android.call.ui.VoIPAlertDialog;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * 网络状态：是否连网、网络类型（Wi-Fi 或 2G/3G/4G）及非 Wi-Fi 时的流量提示。
 */
public class ConnectivityUtil {

    /** getNetworkType: Wi-Fi */
    public static final int NETWORK_TYPE_WIFI = -101;
    /** getNetworkType: 无网络 */
    public static final int NETWORK_TYPE_NONE = -1;

    /** getNetworkClassByType 的网络分类 */
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;
    public static final int NETWORK_CLASS_UNKNOWN = 5;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * -101 Wi-Fi，-1 无网络，2/3/4 为 2G/3G/4G 移动网络，0 未知的移动网络
     */
    public static int getNetworkType(Context context) {
        switch (getNetworkClassByType(context)) {
            case NETWORK_CLASS_WIFI:
                return NETWORK_TYPE_WIFI;
            case NETWORK_CLASS_NONE:
                return NETWORK_TYPE_NONE;
            case NETWORK_CLASS_2_G:
                return 2;
            case NETWORK_CLASS_3_G:
                return 3;
            case NETWORK_CLASS_4_G:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * 0 无网络，1 Wi-Fi，2/3/4 为 2G/3G/4G，5 未知的移动网络
     */
    public static int getNetworkClassByType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_CLASS_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * 非 Wi-Fi 网络下通话前的流量提示；点"继续"执行 continueListener
     */
    public static void showNetNotWifiDialog(View.OnClickListener continueListener) {
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new VoIPAlertDialog(activity).show("当前为移动网络，通话会产生手机流量，是否继续？", "取消", "继续", null, continueListener);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
