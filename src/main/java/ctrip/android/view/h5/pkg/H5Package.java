/*
 * Works out where hybrid web packages live on disk and builds a per-module record of what is
 * already there. Two private app directories, one for downloads and one for unpacked working
 * copies, are created by getDir when the class loads. Both names carry
 * BusinessCommonParameter.VERSION, so each app version gets its own pair. The static path helpers
 * append a product name and a fixed suffix to one of these directories, and getH5ModuleByName uses
 * them to check which files exist for a module.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.foundation.util.StringUtil;

import java.io.File;

/**
 * H5包存取相关工具类
 */
public class H5Package {

    /**
     * Filled by getH5ModuleByName with the module name it was asked for.
     */
    public String moduleName; // 如果是一个单独的H5模块，会有这个字段
    /**
     * getH5ModuleByName leaves this set only if the .all file in the download directory existed at
     * lookup time; otherwise it clears it to null.
     */
    public String downloadedFullPackagePath; // 下载好的全量包路径

    public static final String webappDirNameInAPK           = "webapp";

    public static final String webappWorkDirNamePrefix      = "ctripwebapp";
    /**
     * Because the app version is part of the name, a version upgrade opens a new working directory
     * instead of reusing the previous version's files.
     */
    public static final String webappWorkDirName            = webappWorkDirNamePrefix + "_" + BusinessCommonParameter.VERSION;
    private static final String webAppDownloadDirName        = "wbDownload_" + BusinessCommonParameter.VERSION;
    public static final String kWebAppCacheDirName          = "wb_cache";

    public static final String kH5PreferenceKey             = "h5_version_key";
    /**
     * Suffix for backup copies in the working directory; see toBeRenamedBackPathForPackage.
     */
    public static final String kBackdNewPackageSplitTag     = "-bak";

    /**
     * webapp包下载路径
     */
    public static final File webAppDownloadDir = CtripBaseApplication.getInstance().getDir(webAppDownloadDirName, Context.MODE_PRIVATE);

    /**
     * webapp工作路径，各个H5包的路径可以基于这个目录算出来
     */
    public static final File webappWorkDir = CtripBaseApplication.getInstance().getDir(webappWorkDirName, Context.MODE_PRIVATE);

    /**
     * 获取H5的包对象
     */
    public static H5Package getH5ModuleByName(Context context, String moduleName) {
        // Returns null when context is null or moduleName is null or empty; apart from that check,
        // context is not used.
        H5Package retModule = null;
        if (context != null && !StringUtil.emptyOrNull(moduleName)) {
            retModule = new H5Package();
            retModule.moduleName = moduleName;
            String moduleWorkPath = H5URL.getHybridModuleDirectoryPath(moduleName);
            File moduleDir = new File(moduleWorkPath);
            // Only a directory at the module's hybrid path marks the module as already unpacked; a
            // plain file at that path does not count.
            retModule.isUnzipedFromAppPackage = moduleDir.exists() && moduleDir.isDirectory();

            retModule.downloadedFullPackagePath = toBeSavedDownloadFullPackagePath(moduleName);
            File fullPackageFile = new File(retModule.downloadedFullPackagePath);
            // Example: module "hotel" gives <download dir>/hotel.all; if that file is absent the
            // path is cleared, so callers can test for null.
            if (!fullPackageFile.exists()) {
                retModule.downloadedFullPackagePath = null;
            }
        }
        return retModule;
    }

    /**
     * 返回全量包下载到本地的文件路径
     */
    public static String toBeSavedDownloadFullPackagePath(String productName) {
        return webAppDownloadDir.getAbsolutePath() + File.separator + productName + ".all";
    }

    /**
     * 包对象下载到本地的文件路径
     */
    public static String toBeSavedDownloadPathForPackage(H5PackageModel packageModel) {
        if (packageModel == null) {
            return null;
        } else {
            // increFlag 1 selects an incremental package saved as <name>.zip; any other value is
            // treated as full and shares the <name>.all path that getH5ModuleByName checks.
            if (packageModel.increFlag == 1) {
                return webAppDownloadDir.getAbsolutePath() + File.separator + packageModel.productName + ".zip";
            } else {
                return toBeSavedDownloadFullPackagePath(packageModel.productName);
            }
        }
    }

    /**
     * merge包的保存 文件路径
     */
    public static String toBeSavedMergePathForPackage(String productName) {
        // Merge output sits in the working directory rather than the download directory, as
        // <name>-merge.
        return webappWorkDir.getAbsolutePath() + File.separator + productName + "-merge";
    }

    /**
     * 包对象备份重命名的文件路径
     */
    public static String toBeRenamedBackPathForPackage(String productName) {
        return webappWorkDir.getAbsolutePath() + File.separator + productName + kBackdNewPackageSplitTag;
    }

    /**
     * 此包是否是从APK包解压出来的
     */
    public boolean isUnzipedFromAppPackage;

    /**
     * 根据下载包路径获取保存下来的文件夹名称。<br>
     *  只保留最后一个"/"之后的全名作为文件夹名称。
     *
     *
     * 增量包文件路径传入"aaa/bbb/xxxx.zip";那么返回就是 "xxxx.zip";
     * 全量包文件路径传入"aaa/bbb/dddd.all";那么返回就是 "dddd.all";
     */
    public static String getSavedFileNameByLocalFilePath(String localFilePath) {
        String savedFileName = null;
        // Null or empty input returns null.
        if (StringUtil.emptyOrNull(localFilePath)) {
        } else {
            savedFileName = "";
            int lastSlashIndex = localFilePath.lastIndexOf("/");
            // Only "/" is searched. No slash, or a slash only at index 0, returns ""; for example
            // "/x.zip" gives "" while "a/b/x.zip" gives "x.zip".
            if (lastSlashIndex <= 0) {
            } else {
                savedFileName = localFilePath.substring(lastSlashIndex + 1);
            }
        }
        return savedFileName;
    }

}
