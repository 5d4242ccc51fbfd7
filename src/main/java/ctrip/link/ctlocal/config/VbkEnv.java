/*
 * Builds service URLs for several host families (API, gateway, vbooking, mobile site and op). Each
 * getter chooses a host for the current environment and, given a key, appends a suffix looked up
 * in one shared static map. Every getter first calls getEnv: in debug builds that reads the
 * "envLocalType" preference, and in release builds it returns "PRE". "UAT" and "FAT" pick the test
 * hosts, and any other value picks the production host. All members are static, so callers need no
 * instance and all share the same map.
 */
package ctrip.link.ctlocal.config;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：VBK env
 *
 */
public class VbkEnv {
    /**
     * Hosts come in groups, one per environment, and each ends in a slash so map suffixes append
     * directly.
     */
    private static final String pFatHost = "http://vbk-api-fat.example/VBKH5API/";
    private static final String pUatHost = "http://vbk-api-uat.example/VBKH5API/";
    private static final String pHost = "https://vbk.example/VBKH5API/";
    private static final String pHostFatCtrip = "http://m-fat2.example/";
    private static final String pHostUatCtrip = "https://m-uat2.example/";
    private static final String pHostCtrip = "https://m.example/";

    private static final String pHostUatVbooking = "https://vbk-uat.example/";
    private static final String pHostFatVbooking = "http://vbk-fat.example/";


    private static final String pHostFatGetWay = "https://gateway-fat.example/restapi/soa2/";
    private static final String pHostUatGetWay = "https://gateway-uat.example/restapi/soa2/";
    private static final String pHostGetWay = "https://gateway.example/restapi/soa2/";

    private static final String pOpUatHostA = "https://m-uat.example/";
    private static final String pOpFatHostA = "http://m-fat.example/";
    private static final String pOpHostA = "https://m.example/";

    private static final String pHostVbooking = "https://vbk.example/";


    /**
     * Suffixes keyed by interface name and shared by every getter, so one key can be placed under
     * whichever host family a caller asks for.
     */
    private static Map<String, String> map = new HashMap<String, String>();;

    /**
     * 获取URL
     * @param infKey inf key
     * @return String
     */
    public static String getUrl(String infKey) {
        // Comparisons below are exact and case-sensitive, so a stored "uat" or "PRE" falls through
        // to the production host.
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        if (env.equals("UAT")) {
            host = pUatHost;
        } else if (env.equals("FAT")) {
            host = pFatHost;
        } else {
            host = pHost;
        }
        // An empty or null key returns the bare host, which ends in a slash; a key not in the map
        // returns "", as LocalConfig.GetEnvURL does.
        if (!TextUtils.isEmpty(infKey)) {
            host = map.get(infKey) == null ? "" : host + map.get(infKey);
        }
        return host;
    }

    /***
     *
     * 获取当前环境网关地址
     * @param infKey inf key
     * @return String
     */
    public static String getGetWayUrl(String infKey) {
        // The local host variable is reused below to hold the map suffix, not a host.
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        StringBuilder hostB=new StringBuilder();
        if (env.equals("UAT")) {
            hostB=hostB.append(pHostUatGetWay);
        } else if (env.equals("FAT")) {
            hostB=hostB.append(pHostFatGetWay);
        } else {
            hostB=hostB.append(pHostGetWay);
        }
        // With a key, the result is gateway host + suffix ("" for a key not in the map). Under FAT,
        // a suffix containing "11419" also gets "subEnv=fat1" appended directly after it.
        if (!TextUtils.isEmpty(infKey)) {
            host = map.get(infKey);
            if (host == null) {
                return "";
            }
            hostB=hostB.append(host);
            if(host != null && host.contains("11419")&& env.equals("FAT")){
                hostB=hostB.append("subEnv=fat1");
            }
        }
        return hostB.toString();
    }

    /**
     * 获取vbooking url
     * @param infKey inf key
     * @return String
     */
    public static String getVbookingUrl(String infKey) {
        // Same pattern as getUrl but with the vbooking hosts; the production one, pHostVbooking,
        // is declared apart from the other two.
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        if (env.equals("UAT")) {
            host = pHostUatVbooking;
        } else if (env.equals("FAT")) {
            host = pHostFatVbooking;
        } else {
            host = pHostVbooking;
        }
        if (!TextUtils.isEmpty(infKey)) {
            host = map.get(infKey) == null ? "" : host + map.get(infKey);
        }
        return host;
    }

    /**
     * 获取host
     * @return String
     */
    public static String getCtripHost() {
        // Returns only the host and never reads the map; getCtripUrl with an empty key returns
        // this same value.
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        if (env.equals("UAT")) {
            host = pHostUatCtrip;
        } else if (env.equals("FAT")) {
            host = pHostFatCtrip;
        } else {
            host = pHostCtrip;
        }
        return host;
    }
    /**
     * 获取op url
     * @param infKey inf key
     * @return String
     */
    public static String getOpUrl(String infKey) {
        // Op hosts: a key found in the map gets its suffix appended, an unknown key gives "", and
        // no key gives the bare host.
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        if (env.equals("UAT")) {
            host = pOpUatHostA;
        } else if (env.equals("FAT")) {
            host = pOpFatHostA;
        } else {
            host = pOpHostA;
        }
        if (!TextUtils.isEmpty(infKey)) {
            host = map.get(infKey) == null ? "" : host + map.get(infKey);
        }
        return host;
    }
    /**
     * getCtripUrl
     * @param infKey inf key
     * @return String
     */
    public static String getCtripUrl(String infKey) {
        String env = getEnv(CtripBaseApplication.getInstance());
        String host = "";
        if (env.equals("UAT")) {
            host = pHostUatCtrip;
        } else if (env.equals("FAT")) {
            host = pHostFatCtrip;
        } else {
            host = pHostCtrip;
        }
        if (!TextUtils.isEmpty(infKey)) {
            host = map.get(infKey) == null ? "" : host + map.get(infKey);
        }
        return host;
    }

    /**
     * 判断环境
     * @param c c
     * @return String
     */
    public static String getEnv(Context c) {
        // Release builds skip the preference entirely and so always reach the production hosts.
        // The "envLocalType" key is separate from the "envType" key that LocalConfig reads, so the
        // two classes take their environment from different settings.
        if (DebugOrRelease.getDebugOrRelease(c)) {
            return BusinessController.getApplication().getSharedPreferences(
                    "ConfigSetting", Context.MODE_PRIVATE).getString(
                    "envLocalType", "UAT");
        } else {
            // "PRE" matches no branch in the getters, which routes release builds to production;
            // returning "UAT" or "FAT" here would send them to test hosts instead.
            return "PRE";
        }
    }

}
