/*
 * Checks the update service for a newer app package and then applies a downloaded one.
 * sendAppUpdateRequest posts device and version data as JSON, copies the reply into the shared
 * BootServiceDataModel held by ApplicationCache, and reports a result code to the registered
 * AppUpdateCallBack. upgradeApp later reads that same model. For a difference package it backs up
 * the installed APK, checks the patch, merges it and checks the result on a worker thread; for a
 * full package it checks the file directly. Each path ends by notifying NotifyAfBsdCallBack,
 * launching the installer, or reporting failure. The NeedIntegratedPKG flag in the ConfigSetting
 * preferences links the two halves: a failed patch sets it, so the next
 * sendAppUpdateRequest(String) asks for the full package.
 */
package ctrip.business.appupdate;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.bsd.BsdJNI;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.controler.CtripAlarmController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filedownloader.FileDownloader;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds both listeners, so registering a callback replaces the previous
 * one and only the last listener receives results.
 */
public class CtripAppUpdateManager {
    private static CtripAppUpdateManager __appUpdateManager = null;
    /**
     * Read at the moment each HTTP reply or failure arrives, not when the request was sent; while
     * it is null, results are dropped.
     */
    private AppUpdateCallBack mCallBack = null;
    /**
     * Used only by upgradeApp, and only on the non-forced path, to hand over the path of an
     * installable package.
     */
    private NotifyAfBsdCallBack mNotifyCallBack = null;

    /**
     * Creates the instance lazily: it checks once without the lock and again inside the class
     * lock, so threads racing on first use build only one instance.
     */
    public static CtripAppUpdateManager getInstance() {
        if (__appUpdateManager == null) {
            synchronized (CtripAppUpdateManager.class) {
                if (__appUpdateManager == null) {
                    __appUpdateManager = new CtripAppUpdateManager();
                }
            }
        }
        return __appUpdateManager;
    }

    /**
     * Each constant carries a short string in requestType; for example, ZERO_FLOW holds "ZeroUp".
     * sendAppUpdateRequest takes a plain String, so a caller passes requestType rather than the
     * constant.
     */
    public enum UpdateRequestType {
        HOME_START("StartUp"), MYCTRIP_ABOUT("About"), ZERO_FLOW("ZeroUp");
        public final String requestType;

        UpdateRequestType(String request) {
            requestType = request;
        }
    }

    /**
     * Receives the server's Result value (0 on success) with its ResultMessage, or 1 with an
     * exception text when the reply can't be read or the request fails.
     */
    public interface AppUpdateCallBack {
        /**
         * 返回请求更新获取的结果
         */
        public void appUpdateDelegate(int result, String resultMsg);
    }

    /**
     * Given the local path of a verified package on a non-forced update: the merged APK for a
     * difference update, or updatePath itself for a full package.
     */
    public interface NotifyAfBsdCallBack {
        public void onNotify(String updatePath);
    }

    public void setAppUpdateCallBack(AppUpdateCallBack callBack) {
        mCallBack = callBack;
    }

    public void setNotifyCallBack(NotifyAfBsdCallBack callBack) {
        mNotifyCallBack = callBack;
    }

    /**
     * Builds the AppUpdateHeader object from static BusinessCommonParameter values and the cached
     * client id. If put throws, the error is printed and the partly filled object is still
     * returned.
     */
    private JSONObject buildRequestBody() {
        String sysCode = BusinessCommonParameter.SYSTEMCODE;
        if (StringUtil.emptyOrNull(sysCode))
            ;
        String cver = BusinessCommonParameter.VERSION;
        if (StringUtil.emptyOrNull(cver))
            ;

        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
            bodyObject.put("VesionCode", BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
            bodyObject.put("ClientId", BusinessController.getAttribute(CacheKeyEnum.client_id));
            bodyObject.put("ClientVersion", BusinessCommonParameter.VERSION);
            bodyObject.put("SourceId", BusinessCommonParameter.SOURCEID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyObject;
    }

    /**
     * 请求更新获取
     */
    public void sendAppUpdateRequest(String requestFrom) {
        // Reads NeedIntegratedPKG from ConfigSetting, defaulting to false when it was never
        // written. A patch that failed in upgradeApp therefore makes this request ask for the full
        // package. The alarm controller's zero-flow download is started before the request is
        // built.
        CtripAlarmController.getInstance().startZeroFlowDownload();
        boolean nipkg = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0).getBoolean("NeedIntegratedPKG", false);
        sendAppUpdateRequest(nipkg, requestFrom);
    }

    /**
     * @param nipkg  需要直接下载全量包
     */
    public void sendAppUpdateRequest(boolean nipkg, String requestFrom) {
        // Test builds pick the FAT or UAT host from the envType preference, with UAT when it is
        // unset; any other envType value leaves baseUrl empty. Non-test builds use the production
        // host.
        String baseUrl = "";
        if (CtripConfig.isTestEnv()) {
            String envType = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0).getString("envType",
                "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "https://fat.testing.example/restapi/soa2/";
            } else if (envType.equals("UAT")) {
                baseUrl = "https://uat.testing.example/restapi/soa2/";
            }
        } else {
            baseUrl = "https://api.service.example/restapi/soa2/";
        }
        String methodPath = "10348/GetAppUpdateInfo.json";
        // Special products add a query flag to the method path, so it travels on the URL rather
        // than in the JSON body.
        if (CtripConfig.isSpecialProduct()) {
            methodPath += "?isBastionRequest=true";
        }
        JSONObject request = new JSONObject();

        try {
            // If a put throws, the error is printed and the request is still sent with the fields
            // added before the failure. RequestFrom is left out entirely when requestFrom is null
            // or empty.
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("AppUpdateHeader", this.buildRequestBody());

            request.put("NeedIntegratedPKG", nipkg);
            request.put("OSVersion", DeviceInfoUtil.getSDKVersionInt());
            request.put("PhoneModel", DeviceInfoUtil.getDeviceModel());
            request.put("Phonebrand", Build.BRAND);
            if (!StringUtil.emptyOrNull(requestFrom))
                request.put("RequestFrom", requestFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        // In test builds the client's socket factory is replaced with one from a TLS context built
        // on mTrustManager. If that setup throws, the error is printed and the client keeps its
        // existing factory.
        if (CtripConfig.isTestEnv()) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] {mTrustManager}, null);
                httpClient.getOkHttpClient().setSslSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posts asynchronously. Either onResponse or onFailure reports to mCallBack, and each
        // reads the field when the reply arrives.
        httpClient.asyncPost(baseUrl + methodPath, request.toString(), new CtripHTTPCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    // The body is decoded as UTF-8. A malformed body throws inside the try and is
                    // reported as result 1.
                    String respStr = new String(body.bytes(), "utf-8");

                    JSONObject respJson = new JSONObject(respStr);
                    // 判断结果
                    int result = respJson.optInt("Result", 1);
                    String resultMsg = respJson.optString("ResultMessage");
                    // A missing Result field defaults to 1, so only an explicit 0 touches the
                    // model. The callback below still receives whatever result and message came
                    // back.
                    if (result == 0) {
                        // This is the shared model that upgradeApp reads later, so the values
                        // written here decide whether it merges a patch and which MD5 values it
                        // checks against.
                        BootServiceDataModel bootServiceDataModel = ApplicationCache.getInstance().getBootServiceDataModel();
                        // getJSONObject throws when AppUpdateInfo is absent. This skips the normal
                        // callback, and the catch block reports 1 with the exception text instead.
                        JSONObject respBody = respJson.getJSONObject("AppUpdateInfo");
                        if (respBody != null) {
                            // 灰度字段
                            boolean isGrayReleaseEnable = respBody.optBoolean("IsGrayReleaseEnable");
                            String updateURL = respBody.optString("DownloadURL");
                            String disPlayVersion = respBody.optString("DisplayVersion");
                            // 设置返回的更新内容
                            if (!isGrayReleaseEnable || StringUtil.emptyOrNull(bootServiceDataModel.updateURL) || !bootServiceDataModel.updateURL.equals(updateURL) ||
                                StringUtil.emptyOrNull(bootServiceDataModel.disPlayVersion) || !bootServiceDataModel.disPlayVersion.equals(disPlayVersion)) {
                                // Reached unless gray release is on and the stored updateURL and
                                // disPlayVersion are both non-empty and equal to the reply's
                                // values. Example: with gray on, stored u1 and 8.1, a reply with
                                // u1 and 8.1 changes nothing and keeps the earlier flags, while a
                                // reply with u2 replaces every field.
                                bootServiceDataModel.isNeedUpdate = respBody.optBoolean("NeedUpdate");
                                bootServiceDataModel.isForceUpdate = respBody.optBoolean("IsForceUpdate");
                                bootServiceDataModel.isDiffUpdate = respBody.optBoolean("IsDifferenceUpdate");
                                bootServiceDataModel.updateURL = respBody.optString("DownloadURL");
                                bootServiceDataModel.remarkTitle = respBody.optString("RemarkTitle");
                                // The next line removes the first occurrence of the title plus a
                                // newline from the body; Pattern.quote makes any regex characters
                                // in the title literal. Example: title "What's new" and body
                                // "What's new\nFaster search" leave "Faster search".
                                bootServiceDataModel.updateRemark = respBody.optString("RemarkBody");
                                // 去除版本更新备注内容的备注头部
                                bootServiceDataModel.updateRemark = bootServiceDataModel.updateRemark.replaceFirst(Pattern.quote(bootServiceDataModel.remarkTitle + "\n"), "");
                                bootServiceDataModel.serverVersion = respBody.optString("CurrentVersion");
                                bootServiceDataModel.integratedPKGMD5 = respBody.optString("IntegratedPKGMD5");
                                bootServiceDataModel.differencePKGMD5 = respBody.optString("DifferencePKGMD5");
                                bootServiceDataModel.disPlayVersion = respBody.optString("DisplayVersion");
                                bootServiceDataModel.packageSize = respBody.optString("PackageSize");
                                bootServiceDataModel.patchSize = respBody.optString("PatchSize");
                                bootServiceDataModel.specialMessage = respBody.optString("SpecialMessage");
                                // CloseWifiUpdate defaults to false when absent. The optString
                                // fields around it become empty strings when their keys are
                                // missing, never null.
                                bootServiceDataModel.closeWifiUpdate = respBody.optBoolean("CloseWifiUpdate", false);
                                bootServiceDataModel.reserverdFiled1 = respBody.optString("ReserverdFiled1");
                                bootServiceDataModel.reserverdFiled2 = respBody.optString("ReserverdFiled2");
                                // 展示图字段
                                bootServiceDataModel.displayImageUrl = respBody.optString("DisplayImageUrl");
                                bootServiceDataModel.percentOfNewVersion = respBody.optString("PercentOfNewVersion");
                            }
                        }
                    }

                    // Reached for every parsed reply, including non-zero results, after any model
                    // update has finished.
                    if (mCallBack != null) {
                        mCallBack.appUpdateDelegate(result, resultMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception raised in the try block, including one thrown by the success
                    // callback above, is reported as result 1 with the exception text.
                    if (mCallBack != null) {
                        mCallBack.appUpdateDelegate(1, e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                // Transport failures report 1 with the exception text, or an empty message when no
                // exception is supplied.
                if (mCallBack != null) {
                    mCallBack.appUpdateDelegate(1, exception != null ? exception.toString() : "");
                }
            }
        });
    }

    X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Copies the installed APK, found through getPackageCodePath, to newPath and returns the
     * result of FileUtil.copyFile. A missing source or an unwritable target is caught and gives
     * false.
     */
    private boolean backupPkgCodeFile(Context context, String newPath) {
        boolean copyFile = false;

        String sourceApk = context.getPackageCodePath();
        try {
            FileInputStream in = new FileInputStream(sourceApk);
            FileOutputStream out = new FileOutputStream(newPath);
            copyFile = FileUtil.copyFile(in, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return copyFile;
    }

    /**
     * Returns null when file is null or is not a regular file. Otherwise it returns
     * FileUtil.getHash's MD5 text, or an empty string if hashing throws. checkMD5 treats both null
     * and empty as a mismatch.
     */
    private String getFileMD5(File file) {
        String result = null;
        if (file != null && file.isFile()) {
            result = "";
            try {
                result = FileUtil.getHash(file, "MD5");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Matches only when both values are non-empty and equal ignoring case, so "AB12" matches
     * "ab12" but an empty value on either side never matches. The full-package path in upgradeApp
     * handles an empty server value before calling this.
     */
    public static boolean checkMD5(String localMD5, String serverMD5) {
        return StringUtil.emptyOrNull(localMD5) || StringUtil.emptyOrNull(serverMD5) ? false : localMD5.equalsIgnoreCase(serverMD5);
    }

    /**
     * Defaults isForceUpdate to true, so a verified package goes to the success callback and the
     * system installer rather than to mNotifyCallBack.
     */
    public void upgradeApp(final String updatePath, final String url, final FragmentManager fragmentManager, final String infos, final Md5CheckFailCallBack md5CheckFailCallBack) {
        upgradeApp(updatePath, url, fragmentManager, infos, true, md5CheckFailCallBack);
    }

    /**
     * onMd5CheckSuccess runs only on forced updates, with the path about to be installed.
     * onMd5CheckFail runs after the rejected files have been deleted, or after any exception in
     * the merge thread.
     */
    public interface Md5CheckFailCallBack {
        public void onMd5CheckSuccess(final String updatePath);

        public void onMd5CheckFail();
    }

    public void upgradeApp(final String updatePath, final String url, final FragmentManager fragmentManager, final String infos, final boolean isForceUpdate,
            final Md5CheckFailCallBack md5CheckFailCallBack) {
        // The context comes from FoundationContextHolder rather than an activity, which is why the
        // installer intents below carry FLAG_ACTIVITY_NEW_TASK. Nothing happens at all when
        // updatePath is empty or names no existing file.
        final Context context = FoundationContextHolder.context;
        if (!StringUtil.emptyOrNull(updatePath)) {

            String filepath2 = updatePath.toString();
            // The downloader registered for url, if one exists, gets setNotFinish(false) before
            // the file is inspected.
            FileDownloader fileDownloader = FileDownloaderManager.getInstance().getFileDownloader(url);
            if (fileDownloader != null) {
                fileDownloader.setNotFinish(false);
            }

            File apKfile = new File(filepath2);
            if (apKfile.exists()) {
                // The file name is reused below to locate the patch and to name the merged output.
                String apkname = apKfile.getName();

                // 查询是否是差量包下载
                if (ApplicationCache.getInstance().getBootServiceDataModel().isDiffUpdate) {// 差量包，需要合成
                    // All three paths sit under external storage in <package>/download, and the
                    // patch is read there by apkname rather than at updatePath itself. Example:
                    // apkname p.apk gives the patch download/p.apk, the merged output
                    // download/bsdp.apk and the backup download/bsdCopyOldApk.apk.
                    final String oldApkNewPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "download"
                        + File.separator + "bsdCopyOldApk.apk";
                    final String newApkNewPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "download"
                        + File.separator + "bsd" + apkname;
                    final String serverApkPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "download"
                        + File.separator + apkname;

                    //启动线程合并包
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread because the backup, hashing and bspatch all
                            // work on whole APK files. Both callbacks and startActivity are
                            // therefore called from this worker thread.
                            try {
                                // If the backup copy fails, only a log line is written: no
                                // preference changes and no callback. A missing patch file
                                // likewise ends the thread silently.
                                if (backupPkgCodeFile(context, oldApkNewPath)) {
                                    File copyApk = new File(oldApkNewPath);
                                    if (copyApk.exists()) {
                                        LogUtil.d("backup app ok");
                                        File patchF = new File(serverApkPath);
                                        if (patchF.exists()) {
                                            // The downloaded patch must match differencePKGMD5
                                            // from the last reply before any merge is tried.
                                            String patchMd5Str = getFileMD5(patchF);
                                            String patchServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().differencePKGMD5;
                                            LogUtil.d("patchMd5Str:" + patchMd5Str);
                                            LogUtil.d("patchServerMd5Str:" + patchServerMd5Str);

                                            //开始合并MD5校验前
                                            HashMap<String, String> startMap = new HashMap<>();
                                            startMap.put("fileMd5", patchMd5Str);
                                            startMap.put("serverMd5", patchServerMd5Str);
                                            startMap.put("url", url);
                                            CtripActionLogUtil.logMetrics("o_patch_start_md5check", 1.0, startMap);

                                            if (checkMD5(patchMd5Str, patchServerMd5Str)) {
                                                // The old APK is the backup copy rather than the
                                                // installed file. bspatch's return code is only
                                                // logged; success is judged by whether the output
                                                // exists and matches integratedPKGMD5.
                                                int ret = BsdJNI.bspatch(oldApkNewPath, newApkNewPath, serverApkPath);
                                                LogUtil.d("finished ret:" + ret);
                                                File newF = new File(newApkNewPath);
                                                if (newF.exists()) {
                                                    // 合并完成后，对合并得到的文件再次做MD5校验
                                                    String newMd5Str = getFileMD5(newF);
                                                    // The merged file is compared with the same
                                                    // integratedPKGMD5 that the full-package path
                                                    // checks, so a correct merge equals the full package
                                                    // byte for byte.
                                                    String newServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().integratedPKGMD5;
                                                    LogUtil.d("newMd5Str:" + newMd5Str);
                                                    LogUtil.d("newServerMd5Str:" + newServerMd5Str);

                                                    if (checkMD5(newMd5Str, newServerMd5Str)) {
                                                        // Only the backup copy is removed on success; the
                                                        // patch file stays in the download folder.
                                                        copyApk.delete();

                                                        // Non-forced updates only hand the merged path to
                                                        // mNotifyCallBack, with no installer launch. Forced
                                                        // updates report success and then open the
                                                        // installer.
                                                        if (!isForceUpdate) {
                                                            // 非强制下载逻辑
                                                            // 弹窗通知调用设置合并包路径
                                                            if (mNotifyCallBack != null) {
                                                                mNotifyCallBack.onNotify(newApkNewPath);
                                                            }
                                                            //合并成功后MD5校验后-后台更新
                                                            HashMap<String, String> successMap = new HashMap<>();
                                                            successMap.put("fileMd5", patchMd5Str);
                                                            successMap.put("serverMd5", patchServerMd5Str);
                                                            successMap.put("newMd5Str", newMd5Str);
                                                            successMap.put("newServerMd5Str", newServerMd5Str);
                                                            successMap.put("url", url);
                                                            CtripActionLogUtil.logMetrics("o_patch_background_merge_md5success", 1.0, successMap);
                                                        } else {
                                                            //合并成功后MD5校验后
                                                            HashMap<String, String> successMap = new HashMap<>();
                                                            successMap.put("fileMd5", patchMd5Str);
                                                            successMap.put("serverMd5", patchServerMd5Str);
                                                            successMap.put("newMd5Str", newMd5Str);
                                                            successMap.put("newServerMd5Str", newServerMd5Str);
                                                            successMap.put("url", url);
                                                            CtripActionLogUtil.logMetrics("o_patch_merge_md5success", 1.0, successMap);

                                                            if (md5CheckFailCallBack != null) {
                                                                md5CheckFailCallBack.onMd5CheckSuccess(newApkNewPath);
                                                            }

                                                            // ACTION_VIEW with the APK MIME type opens the
                                                            // system package installer on a file URI for the
                                                            // merged package.
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(Uri.fromFile(newF), "application/vnd.android.package-archive");
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            context.startActivity(intent);

                                                        }

                                                    } else {
                                                        // A merged file with the wrong MD5 sets
                                                        // NeedIntegratedPKG, so the next request asks for
                                                        // the full package. It also cancels notification 0
                                                        // and deletes the backup, the patch and the output.
                                                        setConfigValue(context, "NeedIntegratedPKG", true);
                                                        HashMap<String, String> failMap = new HashMap<>();
                                                        failMap.put("fileMd5", patchMd5Str);
                                                        failMap.put("serverMd5", patchServerMd5Str);
                                                        failMap.put("newMd5Str", newMd5Str);
                                                        failMap.put("newServerMd5Str", newServerMd5Str);
                                                        failMap.put("url", url);
                                                        CtripActionLogUtil.logMetrics("o_patch_merge_md5fail", 1.0, failMap);
                                                        cancelDownloadNotify(context);
                                                        copyApk.delete();
                                                        patchF.delete();
                                                        newF.delete();
                                                        LogUtil.d("check newApkMD5 failed");

                                                        if (md5CheckFailCallBack != null) {
                                                            md5CheckFailCallBack.onMd5CheckFail();
                                                        }
                                                    }
                                                } else {
                                                    // When bspatch leaves no output, the same flag and
                                                    // cleanup apply, but no metrics are logged.
                                                    setConfigValue(context, "NeedIntegratedPKG", true);
                                                    cancelDownloadNotify(context);
                                                    copyApk.delete();
                                                    patchF.delete();
                                                    LogUtil.d("bspatch failed");

                                                    if (md5CheckFailCallBack != null) {
                                                        md5CheckFailCallBack.onMd5CheckFail();
                                                    }
                                                }
                                            } else {
                                                // When the patch MD5 doesn't match, no merge is
                                                // attempted: the flag is set, and the backup and
                                                // patch are deleted.
                                                setConfigValue(context, "NeedIntegratedPKG", true);
                                                HashMap<String, String> failMap = new HashMap<>();
                                                failMap.put("fileMd5", patchMd5Str);
                                                failMap.put("serverMd5", patchServerMd5Str);
                                                failMap.put("url", url);
                                                CtripActionLogUtil.logMetrics("o_patch_md5fail", 1.0, failMap);
                                                cancelDownloadNotify(context);
                                                copyApk.delete();
                                                patchF.delete();
                                                LogUtil.d("check patchFileMD5 failed");

                                                if (md5CheckFailCallBack != null) {
                                                    md5CheckFailCallBack.onMd5CheckFail();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil.d("backup app failed");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception in the worker also sets NeedIntegratedPKG and
                                // reports failure, but leaves whatever files exist in place.
                                setConfigValue(context, "NeedIntegratedPKG", true);
                                if (md5CheckFailCallBack != null) {
                                    md5CheckFailCallBack.onMd5CheckFail();
                                }
                            }
                        }

                    }).start();

                } else {// 直接使用全量包

                    File updateFile = new File(filepath2);

                    // The flag is cleared before verification, so a full package that then fails
                    // its check still leaves NeedIntegratedPKG false.
                    setConfigValue(context, "NeedIntegratedPKG", false);
                    //获取MD5校验
                    String updateMd5 = getFileMD5(updateFile);
                    String newServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().integratedPKGMD5;

                    //全量包开始下载MD5校验
                    HashMap<String, String> startMap = new HashMap<>();
                    startMap.put("fileMd5", updateMd5);
                    startMap.put("serverMd5", newServerMd5Str);
                    startMap.put("url", url);
                    CtripActionLogUtil.logMetrics("o_integrate_start_md5check", 1.0, startMap);

                    // 服务器MD5为空时不做校验
                    if (StringUtil.emptyOrNull(newServerMd5Str) || checkMD5(updateMd5, newServerMd5Str)) {
                        // Non-forced updates pass the original updatePath to mNotifyCallBack.
                        // Forced ones call onMd5CheckSuccess and then launch the installer on the
                        // same file.
                        if (!isForceUpdate) {
                            //全量包下载后后台更新，MD5校验成功
                            HashMap<String, String> successMap = new HashMap<>();
                            successMap.put("fileMd5", updateMd5);
                            successMap.put("serverMd5", newServerMd5Str);
                            successMap.put("url", url);
                            CtripActionLogUtil.logMetrics("o_integrate_background_md5success", 1.0, successMap);

                            if (mNotifyCallBack != null) {
                                mNotifyCallBack.onNotify(updatePath);
                            }
                        } else {
                            //全量包强制更新MD5校验成功
                            HashMap<String, String> successMap = new HashMap<>();
                            successMap.put("fileMd5", updateMd5);
                            successMap.put("serverMd5", newServerMd5Str);
                            successMap.put("url", url);
                            CtripActionLogUtil.logMetrics("o_integrate_md5success", 1.0, successMap);

                            if (md5CheckFailCallBack != null) {
                                md5CheckFailCallBack.onMd5CheckSuccess(updatePath);
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    } else {
                        // On a mismatch the metrics are logged, notification 0 is cancelled and
                        // the downloaded file is deleted before onMd5CheckFail runs.
                        HashMap<String, String> failMap = new HashMap<>();
                        failMap.put("fileMd5", updateMd5);
                        failMap.put("serverMd5", newServerMd5Str);
                        failMap.put("url", url);
                        CtripActionLogUtil.logMetrics("o_integrate_md5fail", 1.0, failMap);
                        //md5校验失败后重下
                        cancelDownloadNotify(context);
                        if (updateFile != null && updateFile.exists()) {
                            updateFile.delete();
                        }
                        if (md5CheckFailCallBack != null) {
                            md5CheckFailCallBack.onMd5CheckFail();
                        }
                    }

                }

            }
        }
    }


    /**
     * Cancels only the notification with id 0. A null context does nothing.
     */
    private void cancelDownloadNotify(Context context) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }
    }

    /**
     * Writes to ConfigSetting in private mode (0), the same file that sendAppUpdateRequest(String)
     * reads. commit writes synchronously, so the flag is stored before the callbacks that follow
     * run.
     */
    private void setConfigValue(Context context, String key, boolean data) {
        SharedPreferences settings = context.getSharedPreferences("ConfigSetting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }
}
