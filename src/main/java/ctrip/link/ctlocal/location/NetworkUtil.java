/*
 * Builds a short text label for the device's current connection, made of a carrier label followed
 * by a generation or Wi-Fi tag, and reports whether any connection is up. getNetType reads the
 * active NetworkInfo and calls updateNetProvider only for a connected, available network.
 * updateNetProvider folds the connectivity type with getSwitchedType, reads the radio type and
 * subscriber ID from TelephonyManager, and joins getNetworkProvider's label with the tag.
 * isNetworkAvailable treats any non-empty label as connected, and no state is kept between calls.
 */
package ctrip.link.ctlocal.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

class NetworkUtil {

    /**
     * 获取当前的网络类型
     *
     * @return String 网络类型
     */
    static public String getNetType(Context context) {
        // Stays empty when no connected, available network exists or when any step throws, and
        // isNetworkAvailable reads that empty result as offline.
        String netTypeStr = "";
        try {
            String strNetworkType = "";

            ConnectivityManager conManager = null;

            if (null == conManager)
                conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null == conManager) {
                return "";
            }

            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            // All three checks must pass, so a network that is still connecting or is unavailable
            // yields the empty string.
            if (null != networkInfo && networkInfo.isConnected() && networkInfo.isAvailable()) {
                int type = networkInfo.getType();
                strNetworkType = updateNetProvider(context, type);
                netTypeStr = strNetworkType;
            } else {
                netTypeStr = strNetworkType;
            }

        } catch (Exception e) {
            LocationLogUtil.e("获取网络类型失败：" + e);
        }

        return netTypeStr;

    }

    /**
     * 取得当前网络运营商信息
     */
    private static String updateNetProvider(Context context, int type) {
        String result = "";
        if (null == context)
            return "";

        // This default tag is kept for connectivity types that are neither Wi-Fi nor mobile, and
        // for radio types not listed in the switch below.
        String currNet = "UnKnow";
        // get switched type
        int tempType = getSwitchedType(type);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        int tmpType = 0;
        String netWorkOperator = null;
        if (null != tm) {
            try {
                // If getNetworkType throws SecurityException, tmpType stays 0
                // (NETWORK_TYPE_UNKNOWN), which matches no case below; if getSubscriberId throws,
                // the operator stays null and the carrier label falls back to 未知.
                tmpType = tm.getNetworkType();
                netWorkOperator = tm.getSubscriberId();
            } catch (SecurityException e) {
                LocationLogUtil.e(e.toString());
            }
        }
        int tempNetType = tmpType;
        String mNetworkOperator = netWorkOperator;

        String netProvide = getNetworkProvider(mNetworkOperator);

        // Only the folded mobile type consults the radio type; for example, LTE gives 4G, HSPA
        // gives 3G and EDGE gives 2G.
        if (tempType == ConnectivityManager.TYPE_MOBILE) {
            switch (tempNetType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    currNet = "2G";// GPRS
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    currNet = "2G";// EDGE
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    currNet = "3G";// UMTS
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    currNet = "2G";// CDMA
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    currNet = "3G";// EVDO_0
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    currNet = "3G";// EVDO_A
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    currNet = "2G";// 1xRTT
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    currNet = "3G";// HSDPA
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    currNet = "3G";// HSUPA
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    currNet = "3G";// HSPA
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    currNet = "2G";// IDEN
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    currNet = "3G";// EVDO_B
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    currNet = "4G";// LTE
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    currNet = "3G";// EHRPD
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    currNet = "3G";// HSPAP
                    break;
            }
        } else if (tempType == ConnectivityManager.TYPE_WIFI) {
            currNet = "WIFI";
        }

        // The carrier label always comes first, so for a non-null context the result is never
        // empty; for example, a subscriber ID starting with 46001 on LTE gives 联通4G, while a
        // mobile link with no readable telephony data gives 未知UnKnow.
        result = netProvide + currNet;

        return result;
    }

    /**
     * 获取sim卡上的网络运营商
     */
    private static String getNetworkProvider(String mNetworkOperator) {
        // Only the leading digits of the subscriber ID are compared, and a null ID or an unlisted
        // prefix keeps the default label.
        String result = "未知";
        if (mNetworkOperator != null) {
            if (mNetworkOperator.startsWith("46000")
                    || mNetworkOperator.startsWith("46002")
                    || mNetworkOperator.startsWith("46007")
                    ) {
                result = "移动";
            } else if (mNetworkOperator.startsWith("46001")) {
                result = "联通";
            } else if (mNetworkOperator.startsWith("46003")) {
                result = "电信";
            }
        }
        return result;
    }

    /**
     * Maps all mobile connection types to TYPE_MOBILE (0); any other type is returned unchanged.
     */
    private static int getSwitchedType(int type) {
        int result = type;

        // Each mobile case falls through to the MMS case, so it ends with result 0 before the
        // single break, while Wi-Fi becomes 1, equal to TYPE_WIFI.
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                result = 1;// 1 is wifi type
                break;
            case ConnectivityManager.TYPE_MOBILE:
                result = 0;// 0 is mobile type
            case ConnectivityManager.TYPE_MOBILE_DUN:
                result = 0;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                result = 0;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                result = 0;
                break;
            default:
                break;
        }

        return result;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        boolean result = false;
        if (null != ctx) {
            String netType = NetworkUtil.getNetType(ctx);
            // getNetType returns non-empty text only for a connected, available network, so this
            // is true in exactly that case and false when that call failed.
            if (netType != null && netType.length() != 0) {
                result = true;
            }
        }
        return result;
    }
}
