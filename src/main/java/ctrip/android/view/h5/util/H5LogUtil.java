/*
 * Builds and sends H5 logging: metric events for package downloads and page loads, plus a local
 * timestamped text log. Download metrics carry the package name, URL, id and any error. Page
 * metrics start from fields derived from the page URL: a relative form, and for file URLs the
 * in-use and in-app package ids looked up through H5Global. Caller fields are then merged in. A
 * separate helper maps load error codes into their own code range.
 */
package ctrip.android.view.h5.util;

import android.content.Context;
import android.net.Uri;

import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.android.view.h5.pkg.H5Error;
import ctrip.android.view.h5.plugin.H5FilePath;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;

public class H5LogUtil {
    public static final String kH5LogNotShowWhenBack = "o_hy_not_show_when_back"; // H5页面无法回退错误日志
    public static final String kH5LogReceiveSSLError = "o_hy_receive_ssl_error"; // H5接收到SSL——error关键错误信息日志
    public static final String kH5LogStartLoad = "o_hy_start_load";              // H5开始加载日志
    public static final String kH5LogLoadSuccess = "o_hy_load_success";          // H5成功加载日志
    public static final String kH5LogLoadFailed = "o_hy_load_failed";            // H5失败加载日志

    public static final String h5DownloadSuccessTag = "o_h5_download_success"; // H5下载成功的Metrics
    public static final String h5DownloadFailedTag = "o_h5_download_failed"; // H5下载失败的Metrics

    public static final String h5InstallSuccessTag = "o_h5_install_success"; // H5安装成功的Metrics
    public static final String h5InstallFailedTag = "o_h5_install_failed"; // H5安装失败的Metrics

    /**
     * Computed once when the class loads, so the application instance must already exist by then;
     * Android's getDir creates the private directory if it is missing.
     */
    public static final String h5LogPath = CtripBaseApplication.getInstance().getDir("logds",Context.MODE_PRIVATE).getAbsolutePath() + "/h5.txt";


    /**
     * H5下载相关日志
     * @param monitorName
     * @param metrics
     * @param h5DownloadPackagedModel
     * @param error
     */
    public static void logDownloadMetrics(String monitorName,double metrics, H5DownloadedPackageModel h5DownloadPackagedModel, H5Error error) {
        if (StringUtil.emptyOrNull(monitorName) || h5DownloadPackagedModel == null) {
            return;
        }

        HashMap<String, String> info = new HashMap<>();
        info.put("pkgName",  h5DownloadPackagedModel.productName);
        // An empty name is logged as Unknown, and hybridPkgName is left out when the name starts
        // with http; pkgName always records the raw value.
        String hybridPkgName = h5DownloadPackagedModel.productName;
        if (StringUtil.emptyOrNull(hybridPkgName)) {hybridPkgName = "Unknown";}
        if (!hybridPkgName.startsWith("http")) {
            info.put("hybridPkgName", hybridPkgName);
        }
        info.put("pkgURL", h5DownloadPackagedModel.pkgURL);
        info.put("pkgID", h5DownloadPackagedModel.pkgId);
        // Error fields are added only for a real error; both null and H5Error.None skip them.
        if (H5Error.None != error && error != null) {
            info.put("error", error.description);
            info.put("errorCode", "" + error.code);
        }
        xlgLog("UBT记录："+"["+h5DownloadPackagedModel.productName+"]" + ", 事件："+monitorName);
        LogUtil.logMetrics(monitorName, metrics,info);
    }

    public static void xlgLog(String message) {
        // Appends to h5LogPath only when LogUtil.xlgEnabled() is true.
        if(LogUtil.xlgEnabled()){
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Calendar.MONTH is zero-based, hence the +1. For example, 5 March at 14:07:09 gives
            // 03-05 14:07:09.
            String date = String.format("%02d-%02d %02d:%02d:%02d",month+1,day,hour,minute,second);
            String data = date+" "+message;
            FileUtil.writeToFile(data,h5LogPath,true);
        }
    }


    private static String relativeURLForLog(String urld) {
        String retValue = null;
        if (!StringUtil.emptyOrNull(urld)) {
            // Local pages are reduced to their sandbox name via H5FilePath. Remote URLs keep their
            // scheme, host and path and drop any query or fragment.
            if (urld.toLowerCase().startsWith("file://")) {
                retValue = H5FilePath.getSandboxNameByPageURL(urld);
            } else {
                Uri uri = Uri.parse(urld);
                retValue = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
            }
            // A null result from either branch becomes empty, so only an empty input yields null.
            if (retValue == null) { retValue = ""; }

        }
        return retValue;
    }

    private static HashMap<String, String> commonInfoForH5Log(String inURL) {
        HashMap<String, String> dict = null;
        if (!StringUtil.emptyOrNull(inURL)) {
            dict = new HashMap<>();
            String relativeURL = relativeURLForLog(inURL);
            if (!StringUtil.emptyOrNull(relativeURL)) {
                dict.put("relativeURL", relativeURL);
            }

            // For file URLs, the sandbox name from relativeURLForLog is used as the product name
            // for both package-id lookups.
            if (inURL.startsWith("file")) {
                String productName = relativeURL;
                String inUsePkgId = H5Global.inUseH5PackageIdForProduct(productName);
                if (!StringUtil.emptyOrNull(inUsePkgId)) {
                    dict.put("inUsePkgId", inUsePkgId);
                }

                String inAppPkgId = H5Global.inAppPkgIdForProduct(productName);
                if (!StringUtil.emptyOrNull(inAppPkgId)) {
                    dict.put("inAppPkgId", inAppPkgId);
                }

            }
            // absoluteURL is always present for a non-empty input; an empty URL gives a null map,
            // which the caller replaces with an empty one.
            dict.put("absoluteURL", inURL);
        }

        return dict;
    }

    public static void logH5MetricsForURL(String inURL, String metricsName, Number value, HashMap<String, String> userInfo) {
        if (StringUtil.emptyOrNull(inURL) || StringUtil.emptyOrNull(metricsName))
            return ;

        HashMap<String, String> retUserInfo = commonInfoForH5Log(inURL);
        if (retUserInfo == null) {
            retUserInfo = new HashMap<>();
        }
        if (userInfo != null) {
            // Caller entries are copied after the derived ones, so a caller key such as
            // relativeURL overrides the derived value.
            for (String key : userInfo.keySet()) {
                String valued = userInfo.get(key);
                retUserInfo.put(key, valued);
            }
        }

        LogUtil.logMetrics(metricsName,value,retUserInfo);
    }

    // 网络错误和默认H5LoadError都是-1，需要把网络错误code转义成业务自定义的错误码段
    public static int formatNetworkErrorCode(int inCode) {
        int ret;
        // The listed codes from -1 to -15 (all but -3 and -5) get fixed values, for example -13
        // becomes -301 and -7 becomes -801, and -101 stays -101. Any other code is moved down by
        // 1000, so -3 gives -1003 and 5 gives -995.
        switch (inCode) {
            case -15:
                ret = -1209;
                break;
            case -14:
                ret = -302;
                break;
            case -13:
                ret = -301;
                break;
            case -12:
                ret = -1210;
                break;
            case -11:
                ret = -1208;
                break;
            case -10:
                ret = -1203;
                break;
            case -9:
                ret = -1207;
                break;
            case -8:
                ret = -1206;
                break;
            case -6:
                ret = -1205;
                break;
            case -4:
                ret = -1204;
                break;
            case -2:
                ret = -1202;
                break;
            case -1:
                ret = -1201;
                break;
            case -101:
                ret = -101;
                break;
            case -7:
                ret = -801;
                break;
            default:
                ret = inCode - 1000;
        }

        return ret;
    }
}
