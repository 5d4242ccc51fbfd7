package ctrip.link.ctlocal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ctrip.android.login.manager.LoginUtil;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.activity.OpenH5Activity;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.RequestImSender;

/**
 * Device, network, size, preference and page helpers shared by the local app's screens.
 */
public class AndroidUtil {
    private static final String SP_NAME = "ctlocal_sp";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context app() {
        return CtripBaseApplication.getInstance();
    }

    // ---------------------------------------------------------------- network / device

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile.
     */
    public static int GetNetworkTypeInt() {
        NetworkInfo info = activeNetwork(app());
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT: case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0: case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EHRPD: case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    public static String GetNetworkTypeString() {
        switch (GetNetworkTypeInt()) {
            case 1: return "WIFI";
            case 2: return "2G";
            case 3: return "3G";
            case 4: return "4G";
            case 5: return "Mobile";
            default: return "None";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the user allows notifications from this app.
     */
    public static boolean checkOp(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Country/region of the device locale, e.g. "CN".
     */
    public static String getCountryAndRegion(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return locale == null ? "" : locale.getCountry();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // ---------------------------------------------------------------- versions

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionName(Context context) {
        return getStringVersionName(context);
    }

    public static int getIntVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    // ---------------------------------------------------------------- sizes

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean dequals(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    // ---------------------------------------------------------------- preferences / files / json

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A file in the directory dirName of external storage (or the app's files when there is none);
     * the directory is created, an old file of that name is removed.
     */
    public static File newFile(String dirName, String name) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = app().getFilesDir();
        }
        File dir = new File(root, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonValue(json.opt(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    // ---------------------------------------------------------------- ui / pages

    public static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Loads url into the view; with keepOld false the view is cleared first.
     */
    public static void showUrlImageCommon(ImageView view, String url, boolean keepOld) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        if (!keepOld) {
            view.setImageDrawable(null);
        }
        loader.displayImage(url, view);
    }

    /**
     * Opens an H5 page of the app in OpenH5Activity.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, OpenH5Activity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- IM

    /**
     * Asks the advisor service (imCode) for the person in charge and opens the chat with them.
     * fromPage says which screen asked (0 detail, 2 home, 3 list); the strings are extra chat
     * parameters, sent when not empty.
     */
    public static void nativeOpenImPage(final Context context, int fromPage, final String imCode, long productId,
                                        String salesCity, String departCity, String orderId, String orderStatus, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("fromPage", String.valueOf(fromPage));
        params.put("salesCity", salesCity);
        params.put("departCity", departCity);
        params.put("orderId", orderId);
        params.put("orderStatus", orderStatus);
        params.put("extra", extra);
        openChatWithAdvisor(context, imCode, productId, params);
    }

    /**
     * IM opened for an H5/order page: channelId is the advisor code, cityIds the destination ids.
     */
    public static void h5OpenImPage(Context context, String channelId, long productId, String salesCity,
                                    String departCity, JSONArray cityIds, String orderId, String orderStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("salesCity", salesCity);
        params.put("departCity", departCity);
        params.put("cityIds", cityIds == null ? "" : cityIds.toString());
        params.put("orderId", orderId);
        params.put("orderStatus", orderStatus);
        openChatWithAdvisor(context, channelId, productId, params);
    }

    /**
     * The H5 "CallIM" bridge: data is Base64 JSON, either {method:"chat", uid} for a direct chat
     * or {channelId, productId, orderId, orderStatus, ...} for an advisor chat.
     */
    public static void h5CallIm(Context context, Object data) {
        if (data == null || TextUtils.isEmpty(data.toString())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(data.toString(), Base64.DEFAULT)));
            if ("chat".equals(json.optString("method")) && !TextUtils.isEmpty(json.optString("uid"))) {
                Bus.callData(context, "tour/handleURL", Uri.parse("ctrip://wireless/tour_chat?bizType=4&uid=" + json.optString("uid")));
                return;
            }
            long productId = 0L;
            try {
                productId = Long.parseLong(json.optString("productId", "0"));
            } catch (NumberFormatException ignored) {
            }
            h5OpenImPage(context, json.optString("channelId"), productId, json.optString("salesCity"),
                    json.optString("departCity"), json.optJSONArray("cityIds"), json.optString("orderId"),
                    json.optString("orderStatus"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openChatWithAdvisor(final Context context, final String imCode, final long productId,
                                            final Map<String, String> params) {
        BaseSend.CallBackObject callBack = new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, Object data) {
                if (success && data != null) {
                    StringBuilder url = new StringBuilder("ctrip://wireless/tour_chat?uid=").append(Uri.encode(data.toString()))
                            .append("&channelId=").append(Uri.encode(imCode));
                    if (productId > 0) {
                        url.append("&productId=").append(productId);
                    }
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (!TextUtils.isEmpty(e.getValue())) {
                            url.append('&').append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
                        }
                    }
                    final Uri uri = Uri.parse(url.toString());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            Bus.callData(context, "tour/handleURL", uri);
                        }
                    });
                } else {
                    showToast(context, data != null ? data.toString() : "分配客服失败，请重试~");
                }
            }
        };
        RequestImSender sender = productId > 0 ? new RequestImSender(context, imCode, productId) : new RequestImSender(context, imCode);
        sender.send(callBack);
    }

    // ---------------------------------------------------------------- account / tracing

    public static void signOut(Activity activity) {
        LoginUtil.logOut();
    }

    /**
     * Fills the fields every trace of the local app carries: city, location, network, version.
     */
    public static void setBasicStatistics(Context context, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Context ctx = context != null ? context : app();
        map.put("platform", "android");
        map.put("network", GetNetworkTypeString());
        if (ctx != null) {
            map.put("version", getStringVersionName(ctx));
            map.put("cityid", MultiDestinationUtils.getValidCacheCityId(ctx));
        }
        Object uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        map.put("uid", uid == null ? "" : uid);
    }
}
