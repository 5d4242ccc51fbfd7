/*
 * Holds process-wide H5 state in static fields and provides static helpers around it. One helper
 * builds the JavaScript bridge callback string, and another runs the hybrid package upgrade
 * followed by package optimisation. It stores the WebView callback string and the CRN view
 * callback data, which getCallbackStringMap packs into a React Native map. It also looks up which
 * package id a product is currently using.
 */
package ctrip.android.view.h5.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.crn.manager.ReactNativeJson;
import ctrip.foundation.util.StringUtil;

/**
 * 此类用来保存全局的H5相关的变量
 * 此类的静态函数可看作全局函数
 * 不可新增此类的非静态变量成员和函数
 */

public class H5Global {
    /**
     * Set through setCrnViewCallbackData; getCallbackStringMap converts it only when it is
     * non-null.
     */
    private static JSONObject crnViewCallbackData;
    public static boolean isHiJacked = false;
    public static String USER_AGENT_STRING = "";
    public static String globalVisiableCRNViewURL;
    public static String h5WebViewCallbackString = "";

    /**
     * 把JSON参数进行Base64编码，生成回调桥接的js字符串
     * @param jsonObj : 回调参数
     * @return js命名字符串
     */
    public static String makeBridgeCallbackJSString(org.json.JSONObject jsonObj) {
        String s;
        if (jsonObj == null) {
            s = "";
        } else {
            String jsonString = jsonObj.toString();
            // NO_WRAP keeps the Base64 text on one line, and Base64 contains no quotes or
            // backslashes, so it can sit inside the double-quoted JS literal. For example, {"a":1}
            // becomes eyJhIjoxfQ==. The bytes use the platform default charset.
            String encodeStr = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
            // The try/catch makes the injected script do nothing if the page defines no
            // __bridge_callback.
            s = "try{ __bridge_callback(\"" + encodeStr + "\");} catch(e){;}";
        }

        return s;
    }

    /**
     * 执行升级包的优化和升级
     */
    public static void doHybridPackageOptIfNeed(){
        // Upgrade runs first and optimisation second, in this fixed order.
        H5InstallManager.doHybridUpgrade();
        H5InstallManager.optAllHybridPackagesIfNeed();
    }

    /**
     * 保存H5 WebView回调字符串
     * @param h5WebViewCallbackString
     */
    public static void setH5WebViewCallbackString(String h5WebViewCallbackString) {
        H5Global.h5WebViewCallbackString = h5WebViewCallbackString;
    }

    public static String getH5WebViewCallbackString() {
        return h5WebViewCallbackString;
    }

    public static void setCrnViewCallbackData(final JSONObject crnViewCallbackData) {
        H5Global.crnViewCallbackData = crnViewCallbackData;
    }

    public static JSONObject getCrnViewCallbackData() {
        return crnViewCallbackData;
    }

    public static WritableNativeMap getCallbackStringMap() {
        WritableNativeMap writableMap = new WritableNativeMap();
        // Each key is added only when its value is present, so with nothing stored the map is
        // returned empty.
        if (crnViewCallbackData != null) {
            writableMap.putMap("crnViewCallbackData", ReactNativeJson.convertJsonToMap(crnViewCallbackData));
        }
        if(!StringUtils.isEmpty(h5WebViewCallbackString)){
            writableMap.putString("callbackString", h5WebViewCallbackString);
        }
        return writableMap;
    }

    /**
     * 返回H5包对应的内包版本信息（PackageID）
     * @param pkgName 包名
     * @return 相应包的PackageID
     */

    public static String inAppPkgIdForProduct(String pkgName) {
        String result = null;
        JSONObject obj = localHybridPackagesVersionInfo();
        if (obj != null) {
            // fastjson getString returns null for an absent key, so an unknown product gives null,
            // as does a missing version config.
            result = obj.getString(pkgName);
        }
        return result;
    }

    /**
     * 查找当前某个产品在用的H5版本的信息，优先使用已下载的在用包，否则使用内包版本
     * @param productName ：产品名字
     * @return : 正在使用的产品包PackageId
     */
    public static String inUseH5PackageIdForProduct(String productName) {
        String pkgId = null;
        if (StringUtil.emptyOrNull(productName)) {
            return pkgId;
        }

        H5DownloadedPackageModel model = H5DBUtil.getInUsedDownloadedHybridPackageModel(productName);

        // A downloaded package marked as in use takes priority; otherwise the id comes from the
        // version config bundled in the APK.
        if (model != null) {
            pkgId = model.pkgId;
        } else {
            pkgId = inAppPkgIdForProduct(productName);
        }
        return pkgId;
    }

    /**
     * 获取离线包的版本信息JSON对象
     * @return 离线包版本信息
     */
    public static JSONObject localHybridPackagesVersionInfo() {
        return  H5DBUtil.getVersionConfigJSONFromAPK();
    }
}
