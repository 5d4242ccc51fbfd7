package ctrip.android.crunner.performance.utils;

import android.net.TrafficStats;
import android.os.Process;

/**
 * This app's received (r) and sent (t) bytes since initNetValue, split into mobile and Wi-Fi
 * (Wi-Fi = all app traffic minus the device's mobile traffic share).
 */
public class NetFlowUtil {
    private static long startRxMobile;
    private static long startTxMobile;
    private static long startRxAll;
    private static long startTxAll;

    public static void initNetValue() {
        startRxMobile = positive(TrafficStats.getMobileRxBytes());
        startTxMobile = positive(TrafficStats.getMobileTxBytes());
        startRxAll = positive(TrafficStats.getUidRxBytes(Process.myUid()));
        startTxAll = positive(TrafficStats.getUidTxBytes(Process.myUid()));
    }

    private static long positive(long v) {
        return v < 0 ? 0 : v;
    }

    public static long get_r_add_mobile() {
        return Math.min(positive(TrafficStats.getMobileRxBytes() - startRxMobile), get_r_add_all());
    }

    public static long get_t_add_mobile() {
        return Math.min(positive(TrafficStats.getMobileTxBytes() - startTxMobile), get_t_add_all());
    }

    public static long get_r_add_wifi() {
        return get_r_add_all() - get_r_add_mobile();
    }

    public static long get_t_add_wifi() {
        return get_t_add_all() - get_t_add_mobile();
    }

    private static long get_r_add_all() {
        return positive(positive(TrafficStats.getUidRxBytes(Process.myUid())) - startRxAll);
    }

    private static long get_t_add_all() {
        return positive(positive(TrafficStats.getUidTxBytes(Process.myUid())) - startTxAll);
    }
}
