/*
 * Two static network checks. The first asks whether the device has an available active network.
 * The second times a DNS lookup of a host name and returns a map: "remoteInet" holds the resolved
 * addresses (null when the host is unknown) and "useTime" holds the elapsed milliseconds as a
 * string.
 */
package ctrip.android.net.diagnose.LDNetDiagnoUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class LDNetUtil {
    public LDNetUtil() {
    }

    /**
     * Goes through the application context's ConnectivityManager; true only when an active network
     * exists and reports itself available.
     */
    public static Boolean isNetworkConnected(Context context) {
        Boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            connected = false;
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                connected = true;
            }
        }

        return connected;
    }

    public static Map<String, Object> getDomainIp(String _dormain) {
        Map<String, Object> map = new HashMap<>();
        long start = 0L;
        String time = null;
        InetAddress[] remoteInet = null;

        Map<String, Object> result;
        try {
            start = System.currentTimeMillis();
            remoteInet = InetAddress.getAllByName(_dormain);
            if (remoteInet != null) {
                long end = System.currentTimeMillis();
                time = "" + (end - start);
            }

            // The finally block runs before this return completes, so the returned map already
            // holds both entries; e.g. start 1000 and end 1045 give useTime "45".
            return map;
        } catch (UnknownHostException e) {
            long end = System.currentTimeMillis();
            time = "" + (end - start);
            remoteInet = null;
            e.printStackTrace();
            result = map;
        } finally {
            // 无论解析成功与否都记录结果与耗时
            map.put("remoteInet", remoteInet);
            map.put("useTime", time);
        }

        return result;
    }
}
