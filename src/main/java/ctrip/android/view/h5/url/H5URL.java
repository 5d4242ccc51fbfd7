package ctrip.android.view.h5.url;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.plugin.H5FilePath;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;

public class H5URL {
    public final static String H5ModuleName_Pay = "payment2";
    public final static String H5ModuleName_My_Ctrip = "myctrip";
    public final static String H5ModuleName_Hotel = "hotel";
    public final static String H5ModuleName_Ticket = "ticket";
    public final static String H5ModuleName_Favorite = "favorite";
    public final static String H5ModuleName_Message = "message";
    public final static String H5ModuleName_Cruise = "cruise";
    public final static String H5ModuleName_MyInfo = "myinfo";
    public final static String H5ModuleName_H5MyInfo = "h5myinfo";
    public final static String H5ModuleName_Ifinance = "ifinance";
    public final static String H5ModuleName_Insurance = "insurance";
    public final static String H5ModuleName_Register = "register";
    public final static String H5ModuleName_Rewards = "rewards";
    public final static String H5ModuleName_Wallet = "wallet";
    public final static String H5ModuleName_Merchant = "topshop";
    public final static String H5ModuleName_Lipin = "lipin";
    public final static String H5ModuleName_Groupon = "tuan";
    public final static String H5ModuleName_Destionation = "destination";
    public final static String H5ModuleName_Food = "food";
    public final static String H5ModuleName_Tour = "tour";
    public final static String H5ModuleName_Cpage = "cpage";
    public final static String H5ModuleName_Invoicemgr = "invoicemgr";
    public final static String H5ModuleName_CALL_CENTER = "kefu";
    public final static String H5ModuleName_TourAssistant = "tourassistant";
    public final static String H5ModuleName_PromoCode = "promocode";
    public final static String H5ModuleName_ELECTRONICBILL = "ElectronicBill";
    public final static String H5ModuleName_MAILSUBSCRIBE = "edmmailsubscribe";
    public final static String H5ModuleName_TourVisa = "tourvisa";
    public final static String H5ModuleName_Diy = "diy";
    public final static String H5ModuleName_Deals = "deals";
    public final static String H5ModuleName_Mice = "mice";
    public final static String H5ModuleName_Use_Car = "car";
    public final static String H5ModuleName_HISTORY = "history";
    public final static String H5ModuleName_CorpCtrip = "corpctrip";
    public final static String H5ModuleName_HHTravel = "hhtravel";
    //	是否Debug模式  【线上请注意】
    public static boolean kIs_Debug_Local = false;

    /**
     * Returns a plain folder path ending in a separator: external storage plus "/webapp/" in debug
     * mode, otherwise the absolute path of the private app directory named by
     * H5Package.webappWorkDirName, which getDir creates if it is absent.
     */
    public static String getHybridWebappAbsolutePath() {
        String hybridModuleFolderPath = null;
        if (kIs_Debug_Local) {
            hybridModuleFolderPath = Environment.getExternalStorageDirectory().getPath() + "/webapp/";
        } else {
            hybridModuleFolderPath = CtripBaseApplication.getInstance().getDir(H5Package.webappWorkDirName, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
        }

        return hybridModuleFolderPath;
    }

    public static String getHybridModleFolderPath() {
        String hybridModuleFolderPath = null;
        if (kIs_Debug_Local) {
            hybridModuleFolderPath = "file://" + Environment.getExternalStorageDirectory().getPath() + "/webapp/";
        } else {
            hybridModuleFolderPath = "file://" + CtripBaseApplication.getInstance().getDir(H5Package.webappWorkDirName, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
        }

        return hybridModuleFolderPath;
    }


    /**
     * convert module url to file path
     */
    public static String getHybridModuleDirectoryPath(String url) {
        String hybridModuleFolderPath = getHybridModuleURL(url);
        String identifierStr = "file://";
        if (!TextUtils.isEmpty(hybridModuleFolderPath) && hybridModuleFolderPath.startsWith(identifierStr)) {
            hybridModuleFolderPath = hybridModuleFolderPath.substring(identifierStr.length());
        }

        return hybridModuleFolderPath;
    }

    public static String getHybridModuleURL(String hybridName) {
        String hybridModuleFolderPath = getHybridModleFolderPath();
        if (!TextUtils.isEmpty(hybridName)) {
            hybridModuleFolderPath += hybridName + File.separator;
        }
        return hybridModuleFolderPath;
    }

    public static String getGateWayUrl(String relativePath) {
        String url = "";
        // FAT and UAT get their test hosts, and every other environment falls to the production
        // host. relativePath is added after a slash, so a path starting with "/" produces a double
        // slash and null produces the text "null".
        switch (ConfigSettingUtil.getEnvironment()) {
            case FAT:
                url = "http://m.fat.internal.example/" + relativePath;
                break;
            case UAT:
                url = "http://m.uat.internal.example/" + relativePath;
                break;
            default:
                url = "http://m.app.example/" + relativePath;
                break;
        }
        return url;
    }

    /**
     * get hybrid module name by hybrid url; online urls are returned unchanged
     */
    public static String getHybridModuleNameByURL(String url) {
        // Null or empty input returns null before any other check.
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }

        String moduleName = null;
        if (CtripURLUtil.isOnlineHTTPURL(url)) {
            return url;
        }
        // For any URL that is not online HTTP, the result is whatever
        // H5FilePath.getSandboxNameByPageURL gives. Callers can therefore receive either a sandbox
        // name or the full online URL.
        moduleName = H5FilePath.getSandboxNameByPageURL(url);

        return moduleName;
    }

    /**
     * Case-insensitive substring test: "a.html?Orientation=Left" gives true and null or empty
     * gives false. "orientation=rightward" also matches, because the end of the value is not
     * checked.
     */
    public static boolean needScreenLandscape(String url) {
        return (!StringUtil.isEmpty(url))
                && (url.toLowerCase().contains("orientation=right") || url.toLowerCase().contains("orientation=left"));

    }

}
