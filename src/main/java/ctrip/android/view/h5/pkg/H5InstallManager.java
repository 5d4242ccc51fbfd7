/*
 * Installs web and RN packages into the work directory and applies downloaded updates. When a page
 * is entered, its URL is mapped to a product name, and any pending "-bak" directory is swapped in.
 * The bundled 7z from assets is unzipped if needed, then a downloaded full package is unzipped on
 * top and marked in use in the database. A separately delivered file is first checked against its
 * RSA-SHA256 signature, then sent by pkgType to the hotfix, plugin or hybrid/RN installer, and the
 * database is updated on success. The static optedPackageSet carries "just swapped" products from
 * the swap and unzip steps to the next page entry, which reports that a refresh is needed.
 */
package ctrip.android.view.h5.pkg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.hu.andun7z.AndUn7z;

import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.framework.BundleFacade;
import ctrip.android.bundle.framework.BundleImpl;
import ctrip.android.bundle.hotpatch.HotPatchManager;
import ctrip.android.view.h5.plugin.H5FilePath;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.util.H5DiffUtil;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class H5InstallManager {

    /**
     * Sign code that asks for a Bundle reset; verifyPackage and installPlugin compare against the
     * same "rst" text.
     */
    private static final String kRestoreFlag = "rst";

    /**
     * Returns whether the app-bundled copy is in place, either already unzipped or just extracted
     * from assets. The downloaded full package is unzipped only after that, and its own unzip
     * result does not change the return value.
     */
    public static boolean installPackagesForPackageName(Context context, String productName) {
        if(context == null || StringUtil.emptyOrNull(productName)) return false;
        boolean isSuccess = false;

        // Runs before the module lookup, so the lookup happens after any pending backup directory
        // has been renamed into place.
        optHybridPackageForProductIfNeed(productName);

        H5Package module = H5Package.getH5ModuleByName(context, productName);
        isSuccess = module.isUnzipedFromAppPackage;

        //app中的7zip
        if(!isSuccess) {
            //对于app自带的package，如果还没有从7z解压过，那么解压一下
            boolean unzipRet = unzipModule7zFileToWorkDir(productName, H5Package.webappWorkDir.getAbsolutePath());

            // A missing asset also yields true here, because unzipModule7zFileToWorkDir treats
            // FileNotFoundException as success.
            isSuccess = unzipRet;


            // XLog.
            HashMap<String, String> userInfo = new HashMap<String,String>();
            userInfo.put("product", productName);
            userInfo.put("isSuccess", String.valueOf(isSuccess));
            LogUtil.logMetrics("o_h5_unzip_from_app",1.0,userInfo);

            String log = "####从apk目录解压:[" + productName + "]" + ", unzipRet=" + unzipRet;
            H5LogUtil.xlgLog(log);

        }

        //下载下来的

        if(isSuccess && module.downloadedFullPackagePath != null) {
            // Extracts into the same work directory that the bundled 7z went to, so this step must
            // come after the asset extraction.
            boolean ret = H5DiffUtil.unzipFile(module.downloadedFullPackagePath, H5Package.webappWorkDir.getAbsolutePath());


            // XLog.
            HashMap<String, String> userInfo = new HashMap<String,String>();
            userInfo.put("product", productName);
            userInfo.put("isSuccess", String.valueOf(ret));
            LogUtil.logMetrics("o_h5_unzip_from_download",1.0,userInfo);

            if(ret) {
                H5DBUtil.updateDownloadedHybridPackageStatusToInUse(module.moduleName);
            }
            // Added even when ret is false, so the next URL-based entry for this product reports a
            // refresh and removes the name.
            if(!optedPackageSet.contains(productName)) {
                optedPackageSet.add(productName);
            }
            // The downloaded archive is deleted whether or not the unzip succeeded.
            File file = new File(module.downloadedFullPackagePath);
            file.delete();
        }

        return isSuccess;
    }

    /**
     * Names of products whose content changed since their last page entry; the entry methods below
     * remove a name when they report it.
     */
    private static HashSet<String> optedPackageSet = new HashSet<String>();
    /**
     * Returns true when the caller should reload: either the product was in optedPackageSet, or
     * the URL's source type is Sdcard or Assets. It returns false for null input, when the sdcard
     * test switch is on, and for online HTTP URLs.
     */
    public synchronized static boolean installPackagesForCRNURLIfNeed(Context context, CRNURL crnurl) {
        boolean isNeedRefresh = false;
        if(crnurl == null || context == null) {
            return isNeedRefresh;
        }
        //测试环境下若设置了从sdcard加载，则不安装
        if(!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) {
            boolean isFromSdcard = CtripBaseApplication.getInstance().getSharedPreferences("test_rn_sdcard", Context.MODE_PRIVATE).getBoolean("rn_from_sdcard", false);
            if(isFromSdcard) {
                return isNeedRefresh;
            }
        }
        if(!CtripURLUtil.isOnlineHTTPURL(crnurl.getUrl())) {
            if(crnurl.getRnSourceType() != CRNURL.SourceType.Sdcard &&
                    crnurl.getRnSourceType() != CRNURL.SourceType.Assets ) {
                // If no product name can be parsed from the URL, a toast shows the URL and nothing
                // is installed.
                String productName = H5FilePath.getSandboxNameByPageURL(crnurl.getUrl());
                if(!StringUtil.emptyOrNull(productName)) {
                    String log = "[Begin]进入业务:" + productName;
                    H5LogUtil.xlgLog(log);
                    //先看看需不需要重命名一波增量包
                    optHybridPackageForProductIfNeed(productName);

                    //刚刚合并的package，需要刷新一下ViewPage
                    if (optedPackageSet.contains(productName)) {
                        // The flag is consumed here, so only the first entry after a swap or unzip
                        // reports a refresh.
                        isNeedRefresh = true;
                        optedPackageSet.remove(productName);
                    }

                    // The shared rn_common package is installed only when the product itself
                    // installed, and its result is ignored.
                    if(installPackagesForPackageName(context, productName)) {
                        installPackagesForPackageName(context, "rn_common");
                    }

                    log = "[End]进入业务:" + productName;
                    H5LogUtil.xlgLog(log);
                } else {
                    CommonUtil.showToast("不能解析出业务名, URL有错:" + crnurl.getUrl());
                }
            } else {
                //sdcard或assets中的包
                isNeedRefresh = true;
            }
        } else {
            String log = "-----------进入直连业务:[" + crnurl.getUrl() + "]";
            H5LogUtil.xlgLog(log);
        }

        return isNeedRefresh;
    }

    /**
     * Same flow as the CRNURL variant for plain page URLs, but without the sdcard test switch or
     * the Sdcard/Assets source check. After the product succeeds, it installs seven shared
     * packages.
     */
    public synchronized static boolean installPackagesForURLIfNeed(Context context, String rnPageURL) {
        boolean isNeedRefresh = false;
        if(!StringUtil.emptyOrNull(rnPageURL) && !CtripURLUtil.isOnlineHTTPURL(rnPageURL)){ //线上离线包不打开
            String productName = H5FilePath.getSandboxNameByPageURL(rnPageURL);
            if(!StringUtil.emptyOrNull(productName)) {
                String log = "[Begin]进入业务:" + productName;
                H5LogUtil.xlgLog(log);
                //先看看需不需要重命名一波增量包
                optHybridPackageForProductIfNeed(productName);

                //刚刚合并的package，需要刷新一下ViewPage
                if (optedPackageSet.contains(productName)) {
                    isNeedRefresh = true;
                    optedPackageSet.remove(productName);
                }
                // Shared packages are installed in this fixed order, each only after the product
                // succeeded; their results do not affect the return value.
                if(installPackagesForPackageName(context, productName)) {
                    installPackagesForPackageName(context, "advertisement");
                    installPackagesForPackageName(context, "app");
                    installPackagesForPackageName(context, "res");
                    installPackagesForPackageName(context, "lizard");
                    installPackagesForPackageName(context, "ubt");
                    installPackagesForPackageName(context, "basewidget");
                    installPackagesForPackageName(context, "TBCommon");
                }


                log = "[End]进入业务:" + productName;
                H5LogUtil.xlgLog(log);
            } else {
                CommonUtil.showToast("不能解析出业务名, URL有错:" + rnPageURL);
            }
        } else {
            String log = "-----------进入直连业务:[" + rnPageURL + "]";
            H5LogUtil.xlgLog(log);
        }
        return isNeedRefresh;
    }

    /**
     * Copies assets/webapp/<name>.7z to a temp file, deletes workDir/<name> and extracts the
     * archive into workDir. The return value reflects the copy, not the extraction.
     */
    private static boolean unzipModule7zFileToWorkDir(String mName, String workDir) {

        if(StringUtil.emptyOrNull(mName)) return false;

        boolean unzipRet = false;

        File file = null;
        try {
            file = File.createTempFile("prefix_" + mName, ".p7z");
            try {
                AssetManager assetManager = CtripBaseApplication.getInstance().getAssets();
                InputStream inputStream = assetManager.open("webapp/" + mName + ".7z");
                unzipRet = FileUtil.copyFile(inputStream, new FileOutputStream(file));
                if(unzipRet) {
                    LogUtil.d("FileUtil.deleteFolderAndFile =" + workDir + "/" + mName);
                    // The old module directory is removed only after the copy succeeded, so a
                    // failed copy leaves the previous content in place.
                    FileUtil.deleteFolderAndFile(new File(workDir + "/" + mName));
                    AndUn7z.extract7z(file.getAbsolutePath(), workDir);
                }
            } catch (FileNotFoundException e1) {
                // An absent asset counts as success, so a product with no bundled 7z is treated as
                // installed from the app.
                unzipRet = true;
                e1.printStackTrace();
            } catch (IOException e) {
                unzipRet = false;
                e.printStackTrace();
            } finally {
                // The temp file is removed on every path once it was created.
                file.delete();
            }
        } catch (IOException e) {
            // If the temp file cannot be created, unzipRet stays false.
            e.printStackTrace();
        }

        return unzipRet;
    }

    /**
     * Any exception from opening the file or installing counts as failure and maps to
     * HotFix_Install. The downloaded file is always deleted and the result logged.
     */
    private static H5Error installHotfix(H5PackageModel packageModel, String toBeSaveFilePath){
        H5Error errorType = H5Error.None;
        boolean isInstallSuccess = false;
        try {
            isInstallSuccess = HotPatchManager.getInstance().installHotPatch(packageModel.productName, new FileInputStream(toBeSaveFilePath));
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!isInstallSuccess) {
            errorType = H5Error.HotFix_Install;
        }
        //清理文件
        new File(toBeSaveFilePath).delete();
        logPackageInstall(packageModel, isInstallSuccess, errorType);
        return errorType;
    }

    private static H5Error installPlugin(H5PackageModel packageModel, String toBeSaveFilePath){
        H5Error errorType = H5Error.None;
        boolean isInstallSuccess = false;
        // Returns before deleting or logging, so the downloaded file stays on disk in this case.
        if(packageModel == null || packageModel.productName == null){
            errorType = H5Error.Unknown;
            return errorType;
        }
        LogUtil.d("install_plugin", "in model:" + packageModel.productName);
        // 重置Plugin状态
        if ("rst".equalsIgnoreCase(packageModel.signCode)) {
            isInstallSuccess = BundleFacade.remoteLoadUpgrade(packageModel.productName, "to_be_reset_rst");
            LogUtil.d("install_plugin", "model:" + packageModel.productName + "_ret=" + isInstallSuccess);
            if (!isInstallSuccess) {
                errorType = H5Error.Plugin_Install;
            }
        } else {
            BundleImpl bundle = (BundleImpl) BundleCore.getInstance().getBundle(packageModel.productName);
            LogUtil.e("BundleMerger", "installPlugin" + packageModel.productName);
            if (bundle != null) {
                String originalApkPath = bundle.getOriginBundlePath();
                // For example "/d/pkg.bin" gives "/d/pkg.bin.cz".
                String outputApkPath = toBeSaveFilePath + ".cz";
                int mergeRet = H5DiffUtil.mergeZipFile(CtripBaseApplication.getInstance(), originalApkPath, toBeSaveFilePath, outputApkPath, packageModel);
                // A merge result of 0 means success; any other value maps to Plugin_Merge and
                // skips the upgrade.
                if (mergeRet == 0) {
                    isInstallSuccess = BundleFacade.remoteLoadUpgrade(packageModel.productName, outputApkPath);
                    LogUtil.e("BundleMerger", "isInstallSuccess:" + isInstallSuccess);
                    if (!isInstallSuccess) {
                        errorType = H5Error.Plugin_Install;
                    }
                } else {
                    errorType = H5Error.Plugin_Merge;
                    LogUtil.e("BundleMerger", "mergeRet:" + mergeRet);
                }
            } else {
                LogUtil.e("BundleMerger", "Bundle" + packageModel.productName + " is null");
                // A product with no loaded bundle cannot be merged and reports Unknown.
                errorType = H5Error.Unknown;
            }
        }
        //清理文件
        new File(toBeSaveFilePath).delete();
        logPackageInstall(packageModel, isInstallSuccess, errorType);
        return errorType;
    }

    /**
     * Only incremental packages (increFlag 1) are merged here, and that file is then deleted and
     * logged. For any other flag, the file is left in place and None is returned, so the caller
     * still records the download.
     */
    private static H5Error installHybridOrRN(H5PackageModel packageModel, String toBeSaveFilePath){
        H5Error errorType = H5Error.None;
        boolean isInstallSuccess = true;
        if(packageModel.increFlag == 1) {
            errorType = H5DiffUtil.mergeHybridFile(toBeSaveFilePath, packageModel);
            isInstallSuccess = errorType == H5Error.None;
            //清理文件
            new File(toBeSaveFilePath).delete();
            logPackageInstall(packageModel, isInstallSuccess, errorType);
        }
        return errorType;
    }

    /**
     * Chooses the success or failure metric name from isSuccess. It converts the model so the log
     * carries the derived "-bak" local name.
     */
    private static void logPackageInstall(H5PackageModel packageModel, boolean isSuccess, H5Error errorType){
        String s = "o_h5_install_failed";
        if(isSuccess){
            s = "o_h5_install_success";
        }
        H5DownloadedPackageModel downloadedModel = new H5DownloadedPackageModel(packageModel);
        H5LogUtil.logDownloadMetrics(s, 1.0, downloadedModel,errorType);
    }

    /**
     * Checks the file's RSA-SHA256 signature against signCode with the general public key. On
     * failure, including any exception, it deletes the file, logs the failure and returns
     * Check_Signature.
     */
    private static H5Error verifyPackage(H5PackageModel packageModel, String toBeSaveFilePath){
        H5Error errorType = H5Error.None;
        if(packageModel == null || packageModel.productName == null){
            errorType = H5Error.Unknown;
            return errorType;
        }
        boolean isVerified = true;
        // 重置Plugin状态
        if ("rst".equalsIgnoreCase(packageModel.signCode) && "Bundle".equalsIgnoreCase(packageModel.pkgType)) {
        }else{
            try {
                File outputFile = new File(toBeSaveFilePath);
                isVerified = RSAUtil.RSAVerifyBySHA256(outputFile, RSAUtil.getGeneralPubKey(), packageModel.signCode);
            } catch (Exception e) {
                e.printStackTrace();
                isVerified = false;
            }
            if (!isVerified) {
                //清理文件
                new File(toBeSaveFilePath).delete();
                errorType = H5Error.Check_Signature;
                logPackageInstall(packageModel, isVerified, errorType);
            }
        }
        return errorType;
    }

    /**
     * Steps run in a fixed order: verify, install by pkgType, then record the download status. Any
     * error stops the chain. An unrecognised pkgType installs nothing but still returns None and
     * is recorded.
     */
    public static H5Error installDownloadedPackageIfNeed(H5PackageModel packageModel, String toBeSaveFilePath) {
        H5Error errorType = H5Error.None;

        //校验
        errorType = verifyPackage(packageModel, toBeSaveFilePath);
        if(errorType != H5Error.None){
            return errorType;
        }

        // Package types are compared case-insensitively, so "hotfix" and "HOTFIX" both match.
        if ("Hotfix".equalsIgnoreCase(packageModel.pkgType)) {
            errorType = installHotfix(packageModel, toBeSaveFilePath);
        } else if ("Bundle".equalsIgnoreCase(packageModel.pkgType)) {
            LogUtil.e("BundleMerger", "pkgType_Plugin");
            errorType = installPlugin(packageModel, toBeSaveFilePath);
        } else if ("Hybrid".equalsIgnoreCase(packageModel.pkgType)
                || "ReactNative".equalsIgnoreCase(packageModel.pkgType)) {
            errorType = installHybridOrRN(packageModel, toBeSaveFilePath);
        }
        //更新状态到sqlite
        if(errorType == H5Error.None)
        {
            // Status is written only on success, so failed installs leave the database unchanged.
            updateDownloadPackageStatus(packageModel, toBeSaveFilePath);
        }
        return errorType;
    }

    private static void updateDownloadPackageStatus(H5PackageModel packageModel, String savedFilePath){
        // Nothing is recorded for a null model or an empty path.
        if(packageModel == null || StringUtil.emptyOrNull(savedFilePath)) return;

        // 更新PackageModel以后的状态
        // 1. rn_setting里下载完成
        // 2. 已经下到本地包的状态

        // 更新业务以后的状态
        H5DBUtil.updateHybridPackageModelIsDownloadStatusByProductName(packageModel);


        // The saved row takes its localFileName from the product name with "-bak" added, matching
        // the directory that optHybridPackageForProductIfNeed looks for.
        H5DownloadedPackageModel downloadedModel = new H5DownloadedPackageModel(packageModel);
        // 更新下载后unzip状态
        H5DBUtil.saveDownloadedHybridPackageModel(downloadedModel);

    }

    /**
     * Swaps a pending "<product>-bak" directory into the work directory. Returns true when the
     * backup was renamed into place, either directly or by the three-step swap, and only then
     * marks the database row in use.
     */
    public static boolean optHybridPackageForProductIfNeed(String productName) {
        if(StringUtil.emptyOrNull(productName)) return false;
        boolean success = false;

        //检查下载包
        String bakWorkPath = H5Package.toBeRenamedBackPathForPackage(productName);
        File bakWorkFile = new File(bakWorkPath);
        if (bakWorkFile.exists()) {
            String workPath = H5Package.webappWorkDir.getAbsolutePath() + "/" + productName;
            File workFile = new File(workPath);
            //重命名
            if (workFile.exists()) {

                // Three-step swap: move the current directory to "<product>_mid", move the backup
                // into its place, then delete the _mid copy. A leftover _mid from an earlier
                // interrupted swap is removed first so the first rename can succeed.
                String tmpWorkPath = workPath + "_mid";
                File midWorkFile = new File(tmpWorkPath);
                if(midWorkFile.exists()) {
                    FileUtil.deleteFolderAndFile(midWorkFile);
                }
                // If this rename fails, nothing has moved; success stays false and the backup
                // remains for the next attempt.
                boolean renameWorkRet = workFile.renameTo(new File(tmpWorkPath));
                if(renameWorkRet) {
                    boolean renameBakWorkRet = bakWorkFile.renameTo(new File(workPath));
                    if(renameBakWorkRet) {
                        FileUtil.deleteFolderAndFile(midWorkFile);
                        success = true;
                    } else {
                        //两种可能
                        // 1. 安装失败，回滚一下
                        // 2. 空目录，继续删除
                        FileUtil.deleteFolderAndFile(workFile);
                        new File(tmpWorkPath).renameTo(new File(workPath));
                    }
                }
            } else { //没有原有包
                // With no current directory, a single rename is enough.
                success = bakWorkFile.renameTo(workFile);
            }
        }

        if(success) {
            H5DBUtil.updateDownloadedHybridPackageStatusToInUse(productName);
        }

        return success;
    }

    /**
     * Scans the work directory for "-bak" directories and swaps each one into place. Every
     * successful swap adds the product to optedPackageSet, so its next page entry reports a
     * refresh.
     */
    public static void optAllHybridPackagesIfNeed(){
        File[] list = H5Package.webappWorkDir.listFiles();
        if(list != null && list.length > 0) {
            for(int j = 0; j < list.length; j ++){
                File unzipedFile = list[j];
                String dirPath = unzipedFile.getName();
                if(unzipedFile.isDirectory() && dirPath.endsWith("-bak")){
                    // For example "hotel-bak" gives "hotel"; replace removes every "-bak" in the
                    // name, not only the suffix.
                    String productName = dirPath.replace("-bak", "");
                    String log = "optAllHybridPackagesIfNeed 从webapp目录获取:[" + productName + "]" + ", dirPath=" + unzipedFile.getName();
                    H5LogUtil.xlgLog(log);
                    boolean optRet = optHybridPackageForProductIfNeed(productName);
                    if(optRet) {
                        optedPackageSet.add(productName);
                    }
                }
            }
        }
    }

    /**
     * Creates <data dir>/ctripwebapp<nn>/wb_cache with a small .txd file named after nn, or "0000"
     * when nn is empty. Any existing directory at that path is deleted first.
     */
    private static void makeFakeDirForTest(String nn) {
        if(nn == null) return;

        String drData = BusinessController.getApplication().getCacheDir().getParent();
        String path = drData + File.separator + "ctripwebapp" + nn + File.separator+ "wb_cache";
        File file = new File(path);
        if(file.exists()){
            FileUtil.deleteFolderAndFile(file);
        }
        boolean ret = file.mkdirs();
        if(ret) {
            String p = nn.length() == 0 ? "0000" : nn;
            FileUtil.writeToFile("xxxxx", path + File.separator + p + ".txd");
        }
    }

    /**
     * Builds four sibling directories of the kind that doHybridUpgrade collects and sorts.
     */
    private static void makeTestDataForTest() {
        makeFakeDirForTest("");
        makeFakeDirForTest("619.002");
        makeFakeDirForTest("619.000");
        makeFakeDirForTest("618.002");
    }

    /**
     * Runs once per app version, keyed by "d0_hybrid_upgrade_<version>" in preferences. It makes
     * sure the work directory exists as a directory and moves wb_cache from the highest-named
     * older "ctripwebapp*" directory into it. It then deletes all older directories.
     */
    public static void doHybridUpgrade() {

        SharedPreferences settings = BusinessController.getApplication().getSharedPreferences("h5_version_key", Context.MODE_PRIVATE);

        String appVersion = H5UtilPlugin.getAppVersion(BusinessController.getApplication());
        String key = "d0_hybrid_upgrade_" + appVersion;
        String obj = settings.getString(key, null);
        // The marker is written only at the end, so an interrupted run repeats on the next call.
        if(obj == null) {
            if(H5Package.webappWorkDir.exists()) {
                // A plain file at the work directory's path is replaced by a directory.
                if(H5Package.webappWorkDir.isFile()) {
                    H5Package.webappWorkDir.delete();
                    H5Package.webappWorkDir.mkdirs();
                }
            } else {
                H5Package.webappWorkDir.mkdirs();
            }

            //预置文件夹, 兼容client
            ArrayList<File> targetList = new ArrayList<File>();
            String drData = BusinessController.getApplication().getCacheDir().getParent();
            File[] list = new File(drData).listFiles();
            if(list != null) {
                for(File item : list) {
                    String dirName = item.getName();
                    if(dirName.startsWith("ctripwebapp")
                            && !dirName.equalsIgnoreCase(H5Package.webappWorkDirName)) {
                        targetList.add(item);
                    }
                }
            }

            // wb_cache is carried over from the newest old directory found.
            if(targetList.size() > 0) {
                // Sorts names in descending order, so index 0 is the highest string. With
                // ctripwebapp619.002, ctripwebapp619.000, ctripwebapp618.002 and ctripwebapp, the
                // first is ctripwebapp619.002.
                Collections.sort(targetList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        String r = rhs.getName();
                        String l = lhs.getName();
                        return r.compareTo(l);}
                });

                String wbCachePath = targetList.get(0).getAbsolutePath() + File.separator+ "wb_cache";
                File wbCacheFile = new File(wbCachePath);
                if(wbCacheFile.exists() && wbCacheFile.isDirectory()) {
                    // 为了兼容client, 其中的Binary包需要保留下来
                    String dstWbCachePath = H5Package.webappWorkDir.getAbsolutePath() + File.separator + "wb_cache";
                    File dstWbCachFile = new File(dstWbCachePath);
                    // The rename result is not checked; if it fails, this wb_cache is deleted
                    // along with its parent below.
                    wbCacheFile.renameTo(dstWbCachFile);
                }
            }

            // 可以删除了
            for(File item : targetList) {
                FileUtil.deleteFolderAndFile(item);
            }

            // commit writes synchronously, so the marker is stored before the method returns.
            settings.edit().putString(key, "d").commit();
        }


    }
}
