package ctrip.business.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebSettings;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;

/**
 * Device facts read from the platform: ids, model, screen, memory, network and a few environment checks.
 * Each getter answers "" / 0 / false when the platform refuses (missing permission, no service).
 */
public class DeviceInfoUtil {

    public static class AppInfo {
        public String packageName = "";
        public String appName = "";
    }

    public static class WifiExtInfo {
        public String SSID = "";
        public String BSSID = "";
        public int SignalLevel = 0;
    }

    private static Context context() {
        return FoundationContextHolder.context;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getProductName() {
        return Build.PRODUCT == null ? "" : Build.PRODUCT;
    }

    public static String getRomVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNum() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getAndroidID() {
        try {
            String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getTelePhoneIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getTelePhoneIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address, "" when unknown. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMac() {
        return getMacAddress();
    }

    public static String getPhoneUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(context());
        } catch (Throwable e) {
            String ua = System.getProperty("http.agent");
            return ua == null ? "" : ua;
        }
    }

    public static int getPixelFromDip(float dip) {
        return getPixelFromDip(context().getResources().getDisplayMetrics(), dip);
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics) + 0.5f);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isTablet() {
        try {
            return (context().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            return false;
        }
    }

    /** Free memory of the device, in MB. */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / (1024 * 1024);
    }

    /** Memory this process uses, in MB. */
    public static double getRunningMemory(Context context) {
        Runtime rt = Runtime.getRuntime();
        return (rt.totalMemory() - rt.freeMemory()) / (1024.0 * 1024.0);
    }

    public static boolean isRemoteNotificationEnable() {
        try {
            return NotificationManagerCompat.from(context()).areNotificationsEnabled();
        } catch (Throwable e) {
            return true;
        }
    }

    public static boolean isBluetoothPersistedStateOn() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = getDeviceModel();
        return fp.startsWith("generic") || fp.contains("robolectric") || model.contains("Emulator")
                || model.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE) || "robolectric".equals(Build.HARDWARE);
    }

    /** The build facts isEmulator looks at, as JSON text. */
    public static String getEmulatorInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("fingerprint", Build.FINGERPRINT);
            json.put("model", Build.MODEL);
            json.put("hardware", Build.HARDWARE);
            json.put("product", Build.PRODUCT);
            json.put("isEmulator", isEmulator());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isARMCPU() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.toLowerCase().contains("arm");
    }

    public static Map<String, String> getBuildExtInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("BOARD", Build.BOARD);
        map.put("BRAND", Build.BRAND);
        map.put("DEVICE", Build.DEVICE);
        map.put("DISPLAY", Build.DISPLAY);
        map.put("FINGERPRINT", Build.FINGERPRINT);
        map.put("HARDWARE", Build.HARDWARE);
        map.put("MANUFACTURER", Build.MANUFACTURER);
        map.put("MODEL", Build.MODEL);
        map.put("PRODUCT", Build.PRODUCT);
        map.put("RELEASE", Build.VERSION.RELEASE);
        map.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        return map;
    }

    /** Device facts as name/value pairs (used for crash reports and device profiles). */
    public static JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", getDeviceBrand());
            json.put("model", getDeviceModel());
            json.put("product", getProductName());
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", String.valueOf(getSDKVersionInt()));
            json.put("rom", getRomVersion());
            json.put("androidId", getAndroidID());
            json.put("isRoot", String.valueOf(isRoot()));
            json.put("isEmulator", String.valueOf(isEmulator()));
        } catch (Exception e) {
        }
        return json;
    }

    /** The installed apps that are not system apps. */
    public static List<AppInfo> getAppList(Context context) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            if (pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo info = new AppInfo();
                info.packageName = pi.packageName;
                info.appName = String.valueOf(pi.applicationInfo.loadLabel(pm));
                list.add(info);
            }
        }
        return list;
    }

    @SuppressWarnings("MissingPermission")
    public static List<WifiExtInfo> getWifiListInfo(Context context) {
        List<WifiExtInfo> list = new ArrayList<WifiExtInfo>();
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                WifiExtInfo info = new WifiExtInfo();
                info.SSID = r.SSID;
                info.BSSID = r.BSSID;
                info.SignalLevel = r.level;
                list.add(info);
            }
        }
        return list;
    }
}
