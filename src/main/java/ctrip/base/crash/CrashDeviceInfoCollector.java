/*
 * Gathers a one-shot JSON snapshot of the device, app build and version, locale, cached location,
 * storage and memory levels and user identifiers, which HeartBeatSender nests under "deviceInfo".
 * Values are read fresh on each call. The three storage entries share formatMemorySize to turn
 * byte counts into text. staticInfos is a separate small map holding only the visible CRN page
 * URL.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import ctrip.link.ctlocal.location.CTCtripCity;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CrashDeviceInfoCollector {

    public static JSONObject collector() {
        Context context = CtripBaseApplication.getInstance();
        JSONObject json = new JSONObject();
        json.put("buildId", AppEnvTypeUtil.getBuildTime(context));
        json.put("platform", "android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("androidPackage", context.getPackageName());
        json.put("sdkVersion", Build.VERSION.SDK_INT);
        json.put("deviceName", Build.MODEL);
        json.put("deviceType", Build.MODEL);
        json.put("model", Build.MODEL);
        // Style 0 is TimeZone.SHORT and daylight is false, so this is the short standard-time
        // name, which stays the same across daylight saving periods.
        json.put("timeZone", TimeZone.getDefault().getDisplayName(false,0));
        json.put("lang",context.getResources().getConfiguration().locale.getLanguage());
        json.put("mac", DeviceInfoUtil.getMacAddress());
        json.put("root", DeviceInfoUtil.isRoot());
        json.put("carrier", NetworkStateUtil.getCarrierName());
        json.put("screen", AppInfoUtil.getScreenWidth() + "*" + AppInfoUtil.getScreenHeight());
        json.put("networkType", NetworkStateUtil.getNetworkTypeInfo());

        // 缓存的国家与城市信息
        json.put("countryName", CTLocationUtil.getCachedCountryType());
        // Only the first city entity's name is used; a null city, a null or empty entity list, or
        // a null first entry leaves the "city" key out entirely.
        CTCtripCity cc = CTLocationUtil.getCachedCtripCity();
        if(cc != null){
            ArrayList<CTCtripCity.CityEntity> cityEntities = cc.CityEntities;
            if(cityEntities != null && cityEntities.size() != 0 && cityEntities.get(0) != null){
                json.put("city",cityEntities.get(0).CityName);
            }
        }

        // Each storage block has its own try, so a failing size getter drops only that key. The
        // value reads "available(ratio)": 1610612736 bytes free of 6442450944 gives
        // "1.5G(0.2500)". Because the division is done in float, a zero total gives Infinity or
        // NaN text rather than an exception.
        try {
            long availSize = AppInfoUtil.getSDAvailableSize();
            long wholeSize = AppInfoUtil.getSDTotalSize();
            String sdCardValue = String.format("%s(%s)",formatMemorySize(availSize),String.format("%.4f",(float)availSize / wholeSize));
            json.put("sdCard", sdCardValue);
        } catch (Exception e) {
        }

        try {
            long availSize = AppInfoUtil.getDiskAvailableSize();
            long wholeSize = AppInfoUtil.getDiskTotalSize();
            String diskValue = String.format("%s(%s)",formatMemorySize(availSize),String.format("%.4f",(float)availSize / wholeSize));
            json.put("disk", diskValue);
        } catch (Exception e) {
        }

        try {
            long availSize = AppInfoUtil.getAvailableMemory();
            long wholeSize = AppInfoUtil.getTotalMemorySize();
            String memoryValue = String.format("%s(%s)",formatMemorySize(availSize),String.format("%.4f",(float)availSize / wholeSize));
            json.put("memory", memoryValue);
        } catch (Exception e) {
        }

        json.put("uID", BusinessController.getAttribute(CacheKeyEnum.user_id));
        json.put("clientCode",BusinessController.getAttribute(CacheKeyEnum.client_id));
        json.put("sourceID", BusinessCommonParameter.SOURCEID);
        try {
            // If the package lookup fails, the two version keys are absent, but the rest of the
            // object is still returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            json.put("appVersionCode", packageInfo.versionCode);
            json.put("appVersion", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        json.put("cpu_abi", Build.CPU_ABI);
        json.put("cpu_abi2", Build.CPU_ABI2);
        json.put("rom",Build.BRAND);
        return json;
    } 

    /**
     * Returns a new map whose "CRN_URL" value is the globally recorded visible CRN view URL, with
     * null or empty turned into "" so the key is always present.
     */
    public static Map<String, Object> staticInfos(){
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("CRN_URL",StringUtil.isEmpty(H5Global.globalVisiableCRNViewURL) ? "" : H5Global.globalVisiableCRNViewURL);
        return jsonObject;
    }

    /**
     * Converts bytes to megabytes in float and switches to gigabytes at 1024 MB, one decimal in
     * both cases: 524288000 bytes gives "500.0M" and 1610612736 gives "1.5G". String.format uses
     * the default locale, so the decimal separator can be a comma.
     */
    private static String formatMemorySize(long memorySize) {
        float size = memorySize / 1024f / 1024f;
        String memorySizeStr;
        if (size >= 1024) {
            memorySizeStr = String.format("%.1fG", size / 1024);
        } else {
            memorySizeStr = String.format("%.1fM", size);
        }
        return memorySizeStr;
    }


}
