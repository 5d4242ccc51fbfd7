package ctrip.base.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTCountryType;
import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTHMTType;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtripAppStatusManager {
    /**
     * Collects client code, MAC, IMEI and the WeChat wake-up flag. idfa is always the empty
     * string.
     */
    public static HashMap<String, Object> getMarketingInfo() {
        String clientCode = BusinessController.getAttribute(CacheKeyEnum.client_id);

        String macAddress = "";

        WifiManager wifi = (WifiManager) FoundationContextHolder.context.getSystemService(Context.WIFI_SERVICE);

        if (wifi != null) {
            WifiInfo info;
            // Any exception from the Wi-Fi service leaves macAddress as the empty string.
            try {
                info = wifi.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    // Colons are removed, so aa:bb:cc:dd:ee:ff is sent as aabbccddeeff.
                    macAddress = info.getMacAddress().replace(":", "");
                }
            } catch (Exception e) {
            }
        }

        String imei = "";
        // Reading the device ID needs phone-state permission. Without it the SecurityException is
        // logged and imei stays empty.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) FoundationContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        String idfaString = "";
        HashMap<String, Object> params = new HashMap<>();
        params.put("clientcode", clientCode);
        params.put("idfa", idfaString);
        params.put("mac", macAddress);
        params.put("imei", imei);
        params.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
        return params;
    }

    /**
     * Builds the status map on top of getMarketingInfo. Channel fields are added only when a
     * context is passed. Location fields fall back to "Unknown".
     */
    public static HashMap<String, Object> getAppStatusInfo(Context activity) {
        HashMap<String, Object> params = getMarketingInfo();
        if (params == null) {
            params = new HashMap<>();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(DateUtil.getCurrentCalendar().getTimeInMillis());
        String logTime = f.format(now);
        params.put("logtime", logTime);

        if (activity != null) {
            ChannelUtil.ChannelInfo info = ChannelUtil.getChannelInfo(activity);
            params.put("allianceid", info.alianceId);
            params.put("ouid", info.ouId);
            params.put("sid", info.sId);
            params.put("sourceID", info.sourceId);
            params.put("extendsourceid", "");
        }


        //基础信息
        params.put("systemCode", BusinessCommonParameter.SYSTEMCODE);
        params.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
        params.put("appVersion", BusinessCommonParameter.VERSION);

        params.put("os", "Android");
        params.put("osVersion", android.os.Build.VERSION.RELEASE);
        params.put("deviceType", android.os.Build.MODEL);
        params.put("deviceName", android.os.Build.USER);

        params.put("imsi", DeviceInfoUtil.getTelePhoneIMSI());
        params.put("androidID", DeviceInfoUtil.getAndroidID());

        params.put("serialNum", DeviceInfoUtil.getSerialNum());

        if(DeviceInfoUtil.isEmulator()){
            params.put("isEmulator",true);
            params.put("emulatorInfo",DeviceInfoUtil.getEmulatorInfo());
        }

        //屏幕信息
        int[] screenSize = DeviceInfoUtil.getScreenSize(BusinessController.getApplication().getResources().getDisplayMetrics());
        // Width and height are sent only when exactly two values come back.
        if (screenSize != null && screenSize.length == 2) {
            params.put("screenWidth", screenSize[0]);
            params.put("screenHeight", screenSize[1]);
        }

        params.put("preSourceId", getPreInstalledSourceId());

        //网络信息
        params.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        params.put("carrier", NetworkStateUtil.getCarrierName());

        //CTCoordinate2D
        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
        if (coordinate != null) {
            params.put("lat", coordinate.latitude);
            params.put("long", coordinate.longitude);
        }

        // Defaults are written first so cached city data can overwrite them field by field; a null
        // name keeps "Unknown".
        params.put("country", "Unknown");
        params.put("province", "Unknown");
        params.put("city", "Unknown");

        //CTCtripCity
        CTCtripCity city = CTLocationUtil.getCachedCtripCity();
        if (city != null) {
            if (city.CountryName != null) {
                params.put("country", city.CountryName);
            }
            if (city.ProvinceName != null) {
                params.put("province", city.ProvinceName);
            }

            ArrayList<CTCtripCity.CityEntity> cityEntities = city.CityEntities;
            // Only the first city entity is used.
            if (cityEntities.size() > 0) {
                params.put("city", cityEntities.get(0).CityName);
            }
        }

        CTCountryType countryType = CTLocationUtil.getCachedCountryType();
        // Domestic maps to 0, OVERSEA to 1 and anything else to 2.
        switch (countryType) {
            case Domestic:
                params.put("countryType", 0);
                break;
            case OVERSEA:
                params.put("countryType", 1);
                break;
            default:
                params.put("countryType", 2);
                break;
        }
        CTHMTType hmtType = CTLocationUtil.getCachedHMTType();
        // Runs after the city block, so these region names replace any cached country name, even
        // when no city is cached.
        switch (hmtType) {
            case HONGKONG:
                params.put("country", "中国香港");
                break;
            case MACAU:
                params.put("country", "中国澳门");
                break;
            case TAIWAN:
                params.put("country", "中国台湾");
                break;
            default:
                break;
        }

        // 1 when remote notifications are enabled, otherwise 0.
        int iPushSwitch = DeviceInfoUtil.isRemoteNotificationEnable() ? 1 : 0 ;
        params.put("PushSwitch", iPushSwitch);

        return params;
    }

    /** 尝试从系统属性中读取预安装渠道号 */
    private static String tryGetPreSourceIdFromProp() {
        String ctrippath = "";
        try {
            // Reads a system property through reflection on android.os.SystemProperties. The value
            // is returned only if it names an existing file; any failure gives the empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", new Class[] { String.class });
            String spath = (String) method.invoke(clazz, new Object[] { "ro.channelId.com.ctrip.appmarket" });
            File file = new File(spath);
            if(file.exists())
                ctrippath = spath;
        } catch (Exception e) {
        }
        return ctrippath;
    }

    /**
     * Set by getPreInstalledSourceId to the file a SourceID was taken from; empty until a file
     * parses as JSON.
     */
    private static String preFilePath = "";
    /**
     * Returns the SourceID from the first usable preinstall file, or the empty string. It also
     * records that file in preFilePath.
     */
    private static String getPreInstalledSourceId() {
        String preInstalledSourceId = "";
        if (!TextUtils.isEmpty(preInstalledSourceId)) {
            return preInstalledSourceId;
        }

        List<String> preSourceIdPath = new ArrayList<String>();

        String sPath = tryGetPreSourceIdFromProp();

        // A path from the system property replaces the fixed list entirely. The fixed paths are
        // tried only when the property gives none.
        if (!TextUtils.isEmpty(sPath)) {
            preSourceIdPath.add(sPath);
        } else {
            preSourceIdPath.add("/System/delapp/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/etc/appchannel/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/etc/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/lib/libctripPreInstalledInfo.so");
        }

        // Candidates are tried in list order. The first existing file that parses as a JSON object
        // wins, even without SourceID, which then yields the empty string. Unparsable files are
        // skipped.
        for (String preInstalledChannelPath : preSourceIdPath) {
            File preInstalledFile = new File(preInstalledChannelPath);
            if (preInstalledFile.exists()) {
                String content = FileUtil.readFile(preInstalledChannelPath);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jobj = new JSONObject(content);
                        if (jobj != null) {
                            preInstalledSourceId = jobj.optString("SourceID", "");
                            preFilePath = preInstalledChannelPath;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return preInstalledSourceId;
    }

    /**
     * 厂商检查。
     * @param context
     * @return
     */
    public static HashMap<String, String> getPreHealthCheckMap(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Version", H5UtilPlugin.getAppVersion(context));
        // This call must come before preFilePath is read, because it is what sets that field.
        map.put("PreSourceID", getPreInstalledSourceId());
        map.put("PreFilePath",preFilePath);
        map.put("BuildID",AppEnvTypeUtil.getPackageBuildID());
        return map;
    }

    /**
     * device profile info----设备画像信息|推动状态信息|安装app列表
     *
     * @return device info string.
     * @throws Exception
     */
    public static String getDeviceProfileInfo() throws Exception {
        // Builds the device profile as a JSON string. It throws if the package info cannot be
        // read. Applist and NearWifi are left out when their builders return null.
        JSONObject profileJson = new JSONObject();
        profileJson.put("OpenUUID", ""); // 设备ID
        profileJson.put("IMEI", DeviceInfoUtil.getTelePhoneIMEI());
        profileJson.put("IMSI", DeviceInfoUtil.getTelePhoneIMSI());
        profileJson.put("MAC", DeviceInfoUtil.getMacAddress());
        profileJson.put("Vendor", Build.BRAND);
        profileJson.put("OS", Build.BRAND);
        profileJson.put("OSVersion", android.os.Build.VERSION.RELEASE);
        profileJson.put("DeviceType", android.os.Build.MODEL);
        profileJson.put("DeviceName", android.os.Build.USER);

        // 设备参数
        JSONObject screenObj = new JSONObject();
        int[] screenSize = DeviceInfoUtil.getScreenSize(BusinessController.getApplication().getResources().getDisplayMetrics());
        if (screenSize != null && screenSize.length == 2) {
            screenObj.put("ScreenWidth", screenSize[0]);
            screenObj.put("ScreenHeight", screenSize[1]);
        }
        // ScreenDisplay is always present, but empty when the screen size is not two values.
        profileJson.put("ScreenDisplay", screenObj);
        profileJson.put("IDFA", "");
        profileJson.put("NetworkType", NetworkStateUtil.getNetworkTypeInfo());
        profileJson.put("CarrierName", NetworkStateUtil.getCarrierName());
        profileJson.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
        profileJson.put("DeviceToken", BusinessController.getAttribute(CacheKeyEnum.device_token));
        boolean areNotificationsEnabled = PermissionUtils.areNotificationsEnabled(FoundationContextHolder.context);
        // AndroidPush follows the system notification permission and PushSwitch the remote
        // notification setting, each as 1 or 0.
        int iAndroidPush = areNotificationsEnabled ? 1 : 0 ;
        profileJson.put("AndroidPush", iAndroidPush);
        int iPushSwitch = DeviceInfoUtil.isRemoteNotificationEnable() ? 1 : 0 ;
        profileJson.put("PushSwitch", iPushSwitch);
        profileJson.put("SourceID", BusinessCommonParameter.SOURCEID);
        profileJson.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
        profileJson.put("ClientVersion", BusinessCommonParameter.VERSION);

        PackageManager packageManager = FoundationContextHolder.context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(
                FoundationContextHolder.context.getPackageName(), 0);
        String version = info.versionName;
        profileJson.put("AppVersion", version);
        profileJson.put("IsRoot", DeviceInfoUtil.isRoot());
        profileJson.put("RomVersion", DeviceInfoUtil.getRomVersion());
        profileJson.put("AndroidID", Settings.Secure
                .getString(FoundationContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        profileJson.put("SerialNum", DeviceInfoUtil.getSerialNum());
        profileJson.put("marketSwitch", UserSettingUtil.getUserSetting("USER_SETTING_MARKET_IS_OPEN"));

        profileJson.put("BluetoothFlag", DeviceInfoUtil.isBluetoothPersistedStateOn() ? 1 : 0);


        // Per-type notification status is added only in the test environment.
        if (CtripConfig.isTestEnv()) {
            profileJson.put("CTNotificationTypeSystemStatus", isNotificationEnable(CTNotificationType.CTNotificationTypeSystem));
            profileJson.put("CTNotificationTypePromotionStatus", isNotificationEnable(CTNotificationType.CTNotificationTypePromotion));
        }

        profileJson.put("isEmulator",DeviceInfoUtil.isEmulator());

        JSONArray appList = getJsonAppList();
        if (appList != null) {
            LogUtil.d("appList",appList.toString());
            profileJson.put("Applist", appList);
        }
        JSONArray nearWifis = getJsonWifiInfoList();
        if(nearWifis != null) {
            profileJson.put("NearWifi",nearWifis);
        }

        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
        if(coordinate != null){
            profileJson.put("Latitude",coordinate.latitude);
            profileJson.put("Longitude",coordinate.longitude);
        }
        LogUtil.d("BuildInfo", new JSONObject(DeviceInfoUtil.getBuildExtInfo()).toString());
        profileJson.put("BuildInfo", new JSONObject(DeviceInfoUtil.getBuildExtInfo()));

        CTCtripCity city = CTLocationUtil.getCachedCtripCity();
        if(city != null){
            // Country and Province are written only when non-empty, so a missing key means no
            // data.
            if(!StringUtil.isEmpty(city.CountryName)){
                profileJson.put("Country",city.CountryName);
            }
            // Unlike getAppStatusInfo, the region override applies only when a cached city exists.
            CTHMTType hmtType = CTLocationUtil.getCachedHMTType();
            switch (hmtType) {
                case HONGKONG:
                    profileJson.put("Country","中国香港");
                    break;
                case MACAU:
                    profileJson.put("Country","中国澳门");
                    break;
                case TAIWAN:
                    profileJson.put("Country","中国台湾");
                    break;
                default:
                    break;
            }

            ArrayList<CTCtripCity.CityEntity> cityEntities = city.CityEntities;
            if(cityEntities !=  null){
                if(cityEntities.size() > 0){
                    profileJson.put("City",cityEntities.get(0).CityName);
                }
            }

            if(!StringUtil.isEmpty(city.ProvinceName)){
                profileJson.put("Province",city.ProvinceName);
            }
        }

        profileJson.put("SbcType", "agora-sbc");
        profileJson.put("p2pAudio", "1");

        return profileJson.toString();
    }


    public enum CTNotificationType {
        CTNotificationTypeSystem,
        CTNotificationTypePromotion
    }

    /**
     * System status follows remote notifications alone. Promotion also needs the market setting to
     * equal "T". Any other type gives false.
     */
    public static boolean isNotificationEnable(CTNotificationType notifyType) {
        boolean ret = false;
        switch (notifyType) {
            case CTNotificationTypeSystem:
                ret = DeviceInfoUtil.isRemoteNotificationEnable();
                break;
            case CTNotificationTypePromotion:
                if(DeviceInfoUtil.isRemoteNotificationEnable() && "T".equals(UserSettingUtil.getUserSetting("USER_SETTING_MARKET_IS_OPEN"))){
                    ret = true;
                }else{
                    ret = false;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns one {pkg, name} object per app, or null if listing or building fails. Callers must
     * check for null.
     */
    public static JSONArray getJsonAppList() {
        JSONArray array = null;
        try {
            List<DeviceInfoUtil.AppInfo> appInfoList = DeviceInfoUtil.getAppList(FoundationContextHolder.context);
            array = new JSONArray();
            for (DeviceInfoUtil.AppInfo appInfo : appInfoList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkg",appInfo.packageName);
                jsonObject.put("name",appInfo.appName);
                array.put(jsonObject);
            }
            LogUtil.d("getJsonAppList", array.toString());
        } catch (Exception e) {
            array = null;
        }

        return array;

    }

    /**
     * Returns one {ssid, bssid, level} object per scanned Wi-Fi network, or null on any failure.
     */
    public static JSONArray getJsonWifiInfoList() {
        JSONArray array = null;
        try {
            List<DeviceInfoUtil.WifiExtInfo> wifiExtInfoList = DeviceInfoUtil.getWifiListInfo(FoundationContextHolder.context);
            array = new JSONArray();
            for (DeviceInfoUtil.WifiExtInfo wifiExtInfo : wifiExtInfoList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ssid",wifiExtInfo.SSID);
                jsonObject.put("bssid",wifiExtInfo.BSSID);
                jsonObject.put("level",wifiExtInfo.SignalLevel);
                array.put(jsonObject);
            }
            LogUtil.d("getJsonWifiInfoList", array.toString());
        } catch (Exception e) {
            array = null;
        }

        return array;

    }
}
