/*
 * Checks a server for a newer app package and then verifies and installs what was downloaded. The
 * request path posts a JSON body and, on a reply with Result 0, copies the update fields into the
 * boot-service model held by the application cache. It then reports the result to the registered
 * AppUpdateCallBack. upgradeApp later reads that same model. For a difference update it backs up
 * the installed apk, checks the patch's MD5, merges it natively on a worker thread and checks the
 * merged apk; otherwise it checks the full package's MD5. Any failed check sets the
 * "NeedIntegratedPKG" preference, so the next one-argument request asks for a full package. The
 * request must fill the model before upgradeApp runs.
 */
package ctrip.sender.commonality.httpsender.system;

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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton from getInstance; the two callback fields are shared by all callers, so
 * each setter replaces any listener set before it.
 */
public class CtripAppUpdateManager {
	
    private static CtripAppUpdateManager __appUpdateManager = null;
    
    private AppUpdateCallBack 		mCallBack			=	null;
    private NotifyAfBsdCallBack 	mNotifyCallBack		=	null;
    
    /**
     * Creates the instance on first use and checks the field again under the class lock, so a
     * thread that waited on the lock reuses the instance another thread has just created.
     */
    public  static CtripAppUpdateManager getInstance() {
        if (__appUpdateManager==null) {
        	synchronized (CtripAppUpdateManager.class) {
				if (__appUpdateManager==null) {
					__appUpdateManager = new CtripAppUpdateManager();
				}
			}
        }
        return __appUpdateManager;
    }
    
    /**
     * Update sources; requestType holds the wire string matching the StartUp, About and ZeroUp
     * values the two-argument sendAppUpdateRequest documents for requestFrom.
     */
    public enum UpdateRequestType{
    	HOME_START("StartUp"),
    	MYCTRIP_ABOUT("About"),
    	ZERO_FLOW("ZeroUp");
    	
    	public final String requestType;
    	
    	private UpdateRequestType(String request){
    		this.requestType=request;
    	}
    }

    /**
     * Receives the server's Result code and message; 0 is the only code treated as success, and
     * network errors or exceptions while parsing arrive as 1.
     */
    public  interface AppUpdateCallBack{
    	void appUpdateDelegate(int returnCode,String message);
    }
    
    /**
     * Called by upgradeApp: the success method gets the path of a verified apk only on the
     * foreground path, and the fail method is called when a check fails. On the difference path
     * both run on the worker thread.
     */
    public interface Md5CheckFailCallBack{
    	void onMd5CheckSuccess(String filePath);
    	void onMd5CheckFail();
    }
    
    /**
     * Used when upgradeApp runs with foreground false: it gets the verified apk path instead of an
     * install screen being opened.
     */
    public interface NotifyAfBsdCallBack{
    	void onNotify(String filePath);
    }

    public void setAppUpdateCallBack(AppUpdateCallBack callBack){
    	mCallBack = callBack;
    }

    public void setNotifyCallBack(NotifyAfBsdCallBack callBack){
	   mNotifyCallBack = callBack;
    }
    
    /**
     * Builds the "AppUpdateHeader" object from static client parameters and the cached client id;
     * if a put throws, the error is printed and the partly filled object is still returned.
     */
    private JSONObject buildRequestBody() {
		String sysCode = BusinessCommonParameter.SYSTEMCODE;
		if (StringUtil.emptyOrNull(sysCode)) {
		}

		String cver = BusinessCommonParameter.VERSION;
		if (StringUtil.emptyOrNull(cver)) {
		}

		JSONObject bodyObject = new JSONObject();

		try {
			bodyObject.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
			bodyObject.put("VesionCode",
					BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
			bodyObject.put("ClientId", BusinessController
					.getAttribute(CacheKeyEnum.client_id));
			bodyObject.put("ClientVersion", BusinessCommonParameter.VERSION);
			bodyObject.put("SourceId", BusinessCommonParameter.SOURCEID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bodyObject;
	}

    /**
     * Starts the alarm controller's zero-flow download, then reads the persisted full-package
     * flag. It defaults to false, so a fresh install asks for a difference package until a failed
     * check in upgradeApp sets it true.
     */
    public void sendAppUpdateRequest(String requestFrom) {
    	CtripAlarmController.getInstance().startZeroFlowDownload();
    	boolean isNeedDiffFlag=BusinessController.getApplication()
		.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
		.getBoolean("NeedIntegratedPKG", false);
    	sendAppUpdateRequest(isNeedDiffFlag,requestFrom);
    }
    
    /**
     * 
     * @param nipkg true 代表请求整包 false 代表请求差分
     * @param requestFrom  请求来源类型 字段 StartUp For launch ； About 更新请求 ; ZeroUp 零流量请求
     */
    public void sendAppUpdateRequest(boolean nipkg,String requestFrom) {
       // In a test environment the base URL comes from the "envType" preference, default "UAT"; a
       // value other than FAT or UAT leaves the base empty.
       String requestUrl = "";
       if (CtripConfig.isTestEnv()){
			String envType=BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", "UAT");
			if(envType.equals("FAT")){
				requestUrl="https://m.fat.qa-env.example/restapi/soa2/";
			} else if (envType.equals("UAT")){
				requestUrl="https://m.uat.qa-env.example/restapi/soa2/";
			}
		}else {
			requestUrl="https://sec-m.app-service.example/restapi/soa2/";
		}
        String methodPath = "10348/GetAppUpdateInfo.json";
        //bastion request
        if (CtripConfig.isSpecialProduct()){
            methodPath +="?isBastionRequest=true";
        }
        
        // If a put throws, the rest of the keys are skipped but the request is still sent;
        // RequestFrom is left out when requestFrom is null or empty.
        JSONObject requestJSON=new JSONObject();
        JSONObject headJson=null; 
        try {
			   headJson = CtripHTTPClient.buildRequestHead(null);
		       requestJSON.put("head", headJson);
		       requestJSON.put("AppUpdateHeader", buildRequestBody());
		       requestJSON.put("NeedIntegratedPKG", nipkg);
		       requestJSON.put("OSVersion", DeviceInfoUtil.getSDKVersionInt());
		       requestJSON.put("PhoneModel", DeviceInfoUtil.getDeviceModel());
		       requestJSON.put("Phonebrand", Build.BRAND);
		       if(!StringUtil.emptyOrNull(requestFrom)){
		          requestJSON.put("RequestFrom", requestFrom);
		       }
        } catch (JSONException e) {
			e.printStackTrace();
		}
       
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        
        // Only in test environments, the client's TLS socket factory is replaced by one built on
        // mTrustManager; if setup throws, the client keeps its own factory.
        if (CtripConfig.isTestEnv()){
			try {
				SSLContext sc;
				sc = SSLContext.getInstance("TLS");
				sc.init(null,
						new TrustManager[] { mTrustManager }, null);
				httpClient.getOkHttpClient().setSslSocketFactory(sc.getSocketFactory());
			}catch (Exception e){
				e.printStackTrace();
			}
		}  
        
        // The reply body is decoded as UTF-8. A missing "Result" defaults to 1, and only 0 updates
        // the model. A missing "AppUpdateInfo" makes getJSONObject throw, which the catch reports
        // as code 1.
        httpClient.asyncPost(requestUrl + methodPath,requestJSON.toString(), new CtripHTTPCallback() {
			@Override
			public void onResponse(Response response) throws IOException {
	            final ResponseBody responseBody = response.body();
	            boolean delivered = false;
	            try {
	            	String resultStr = new String(responseBody.bytes(),"utf-8");
	            	JSONObject retJson = new JSONObject(resultStr);
	            	int result = retJson.optInt("Result", 1);
	            	String resultMsg = retJson.optString("ResultMessage");
	            	if (result == 0) {
	            		BootServiceDataModel bootServiceDataModel = ApplicationCache.getInstance().getBootServiceDataModel();
	            		JSONObject body=retJson.getJSONObject("AppUpdateInfo");
	            		if (body!=null) {
	            			boolean isGrayReleaseEnable = body.optBoolean("IsGrayReleaseEnable");
	            			String updateURL = body.optString("DownloadURL");
	            			String disPlayVersion = body.optString("DisplayVersion");
	            			// The model is refreshed unless gray release is on and both the cached
	            			// URL and display version equal the reply's. Example: gray on, cached
	            			// "8.0" and reply "8.0" with the same URL keeps the model; a reply of
	            			// "8.1" overwrites it.
	            			if (!isGrayReleaseEnable //没开灰度
	            					|| StringUtil.emptyOrNull(bootServiceDataModel.updateURL)
	            					|| !bootServiceDataModel.updateURL.equals(updateURL)
	            					|| StringUtil.emptyOrNull(bootServiceDataModel.disPlayVersion)
	            					|| !bootServiceDataModel.disPlayVersion.equals(disPlayVersion)) {
	            				
	            				bootServiceDataModel.isNeedUpdate = body.optBoolean("NeedUpdate");
	            				bootServiceDataModel.isForceUpdate = body.optBoolean("IsForceUpdate");
	            				bootServiceDataModel.isDiffUpdate = body.optBoolean("IsDifferenceUpdate");
	            				bootServiceDataModel.updateURL = body.optString("DownloadURL");
	            				bootServiceDataModel.remarkTitle = body.optString("RemarkTitle");
	            				bootServiceDataModel.updateRemark = body.optString("RemarkBody");
	            				// Removes the first literal copy of the title plus a newline from
	            				// the remark; Pattern.quote keeps title characters from acting as
	            				// regex. Example: title "New", body "New\nFixes" gives "Fixes".
	            				bootServiceDataModel.updateRemark = bootServiceDataModel.updateRemark.replaceFirst(Pattern.quote(bootServiceDataModel.remarkTitle + "\n"), "");
	            				bootServiceDataModel.serverVersion = body.optString("CurrentVersion");
	            				bootServiceDataModel.integratedPKGMD5 = body.optString("IntegratedPKGMD5");
	            				bootServiceDataModel.differencePKGMD5 = body.optString("DifferencePKGMD5");
	            				bootServiceDataModel.disPlayVersion = body.optString("DisplayVersion");
	            				bootServiceDataModel.packageSize = body.optString("PackageSize");
	            				bootServiceDataModel.patchSize = body.optString("PatchSize");
	            				bootServiceDataModel.specialMessage = body.optString("SpecialMessage");
	            				bootServiceDataModel.closeWifiUpdate=body.optBoolean("CloseWifiUpdate", false);
	            				bootServiceDataModel.reserverdFiled1 = body.optString("ReserverdFiled1");
	            				bootServiceDataModel.reserverdFiled2 = body.optString("ReserverdFiled2");
	            				bootServiceDataModel.displayImageUrl = body.optString("DisplayImageUrl");
	            				bootServiceDataModel.percentOfNewVersion = body.optString("PercentOfNewVersion");
	            			}
	            		}
	            	}
	            	// delivered is set before the callback, so an exception thrown by the callback
	            	// itself does not lead to a second report with code 1 from the catch.
	            	if (mCallBack != null) {
	            		delivered = true;
	            		mCallBack.appUpdateDelegate(result, resultMsg);
	            	}
	            } catch (Exception e) {
	    			e.printStackTrace();
	    			if (mCallBack != null && !delivered) {
	    				mCallBack.appUpdateDelegate(1, e.toString());
	    			}
	    		}
			}
			@Override
			public void onFailure(Request request, IOException exception) {
				// A transport failure reports code 1 with the exception text, or an empty message
				// when no exception is given.
				if (mCallBack != null) {
	            	mCallBack.appUpdateDelegate(1, exception!=null ? exception.toString() : "");
	            }
			}
		});
    }
    
  //备份当前的apk原始包
    private boolean backupPkgCodeFile(Context context, String newPath) {
    	
    	// Copies the installed apk at getPackageCodePath to newPath and returns the copy's result;
    	// false also when either stream cannot be opened.
    	boolean ret = false;
    	String sourceApk = context.getPackageCodePath();

    	try {
    		FileInputStream in = new FileInputStream(sourceApk);
    		FileOutputStream out = new FileOutputStream(newPath);

    		ret = FileUtil.copyFile(in, out);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
    /**
     * Returns null for a null, missing or non-regular file, and "" when hashing throws; checkMD5
     * treats both as a mismatch.
     */
    private String getFileMD5(File file) {
		String fileMD5 = null;
		if (file != null && file.isFile()) {
			fileMD5 = "";
			try {
				fileMD5 = FileUtil.getHash(file, "MD5");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileMD5;
	}
    
    /**
     * Compares hashes without regard to case, so "AB12" matches "ab12"; an empty or null value on
     * either side never matches.
     */
    public static boolean checkMD5(String checkMD5, String serverMD5) {
		if (StringUtil.emptyOrNull(checkMD5) || StringUtil.emptyOrNull(serverMD5)) {
			return false;
		}
		return checkMD5.equalsIgnoreCase(serverMD5);
	}

    /**
     * Foreground variant: on success it opens the install screen instead of using the notify
     * callback.
     */
    public void upgradeApp(final String filePath, final String url, final FragmentManager fm, final String tag, final Md5CheckFailCallBack md5CheckFailCallBack) {
        upgradeApp(filePath,url,fm,tag,true, md5CheckFailCallBack);
    }
	/**
	 * Does nothing when filePath is empty or the file does not exist. Whether the patch or the
	 * full-package path runs depends on isDiffUpdate, which the last update reply stored in the
	 * model.
	 */
	public void upgradeApp(final String filePath, final String url, final FragmentManager fm, final String tag, final boolean foreground, final Md5CheckFailCallBack md5CheckFailCallBack) {
		final Context context = FoundationContextHolder.context;
		if(!StringUtil.emptyOrNull(filePath)){
			FileDownloader fileDownloader = FileDownloaderManager.getInstance().getFileDownloader(url);
			if (fileDownloader != null) {
				// Marks the downloader for this URL as finished before the package is checked.
				fileDownloader.setNotFinish(false);
			}

			File f = new File(filePath);
			if (f.exists()) {
				final String apkname = f.getName();
				if (ApplicationCache.getInstance().getBootServiceDataModel().isDiffUpdate) {
					// Difference mode works in <external storage>/<package name>/download.
					// Example: filePath ending in "app.apk" reads the patch from download/app.apk,
					// backs up to download/bsdCopyOldApk.apk and merges into download/bsdapp.apk.
					final String oldApkNewPath = Environment.getExternalStorageDirectory() 
							+ File.separator + context.getPackageName() 
							+ File.separator + "download" + File.separator + "bsdCopyOldApk" + ".apk";

					final String newApkNewPath = Environment.getExternalStorageDirectory() 
							+ File.separator + context.getPackageName() 
							+ File.separator + "download" + File.separator + "bsd" + apkname;

					final String serverApkPath = Environment.getExternalStorageDirectory() 
							+ File.separator + context.getPackageName() 
							+ File.separator + "download" + File.separator + apkname;
					// Copying, hashing and patching run on a new thread; the callbacks and the
					// install activity are started from that thread too.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try{
								// 复制旧的Apk文件
								boolean flag = backupPkgCodeFile(context, oldApkNewPath);
								// When the backup fails, or the backup or patch file is missing
								// afterwards, the thread ends with only a log line and neither
								// callback is called.
								if (flag) {
									File oldApkFile = new File(oldApkNewPath);
									if (oldApkFile.exists()) {
										LogUtil.d("backup app ok");
										//合并补丁包和新版本包
										File patchFile = new File(serverApkPath);
										if (patchFile.exists()) {
											String patchMd5Str = getFileMD5(patchFile);
											String patchServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().differencePKGMD5;
											LogUtil.d("patchMd5Str:" + patchMd5Str);
											LogUtil.d("patchServerMd5Str:" + patchServerMd5Str);
											//开始MD5校验
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("fileMd5", patchMd5Str);
											map.put("serverMd5", patchServerMd5Str);
											map.put("url", url);
											CtripActionLogUtil.logMetrics("o_patch_start_md5check", 1.0, map);
											// The patch is checked against differencePKGMD5 before
											// merging, so a bad download is never merged.
											if (checkMD5(patchMd5Str, patchServerMd5Str)) {
												// Native merge of the backed-up apk and the patch
												// into the output path; its return code is only
												// logged, and success is judged by whether the
												// output exists and by its hash.
												int ret = BsdJNI.bspatch(oldApkNewPath, newApkNewPath,serverApkPath);
												LogUtil.d("finished ret:" + ret);
												File newApkFile = new File(newApkNewPath);
												if (newApkFile.exists()) {
													String newMd5Str = getFileMD5(newApkFile);
													String newServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().integratedPKGMD5;
													LogUtil.d("newMd5Str:" + newMd5Str);
													LogUtil.d("newServerMd5Str:" + newServerMd5Str);
													// The merged apk must match integratedPKGMD5, the
													// hash of the full package.
													if (checkMD5(newMd5Str, newServerMd5Str)) {
														// The backup copy is removed once the merged apk is
														// verified.
														oldApkFile.delete();
														// Background runs hand the merged path to the notify
														// callback and log; foreground runs log, report
														// success and open the installer.
														if (!foreground) {
															//通知
															if (mNotifyCallBack != null) {
																mNotifyCallBack.onNotify(newApkNewPath);
															}
															HashMap<String, String> map2 = new HashMap<String, String>();
															map2.put("fileMd5", patchMd5Str);
															map2.put("serverMd5", patchServerMd5Str);
															map2.put("newMd5Str", newMd5Str);
															map2.put("newServerMd5Str", newServerMd5Str);
															map2.put("url", url);
															CtripActionLogUtil.logMetrics("o_patch_background_merge_md5success", 1.0, map2);
														}else{
															HashMap<String, String> map2 = new HashMap<String, String>();
															map2.put("fileMd5", patchMd5Str);
															map2.put("serverMd5", patchServerMd5Str);
															map2.put("newMd5Str", newMd5Str);
															map2.put("newServerMd5Str", newServerMd5Str);
															map2.put("url", url);
															CtripActionLogUtil.logMetrics("o_patch_merge_md5success", 1.0, map2);
															
															if (md5CheckFailCallBack != null) {
																md5CheckFailCallBack.onMd5CheckSuccess(newApkNewPath);
															}
															//自动安装
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.setDataAndType(Uri.fromFile(newApkFile),"application/vnd.android.package-archive"); 
															intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															context.startActivity(intent);
														}
													} else {
														// Merged hash mismatch: the full-package flag makes
														// the next request ask for a whole package. The
														// backup, patch and merged files are removed before
														// the caller is told.
														setConfigValue(context, "NeedIntegratedPKG", true);
														HashMap<String, String> map2 = new HashMap<String, String>();
														map2.put("fileMd5", patchMd5Str);
														map2.put("serverMd5", patchServerMd5Str);
														map2.put("newMd5Str", newMd5Str);
														map2.put("newServerMd5Str", newServerMd5Str);
														map2.put("url", url);
														CtripActionLogUtil.logMetrics("o_patch_merge_md5fail", 1.0, map2);
														//删除旧包文件 删除下载通知 弹框再次提醒下载
														cancelDownloadNotify(context);
														oldApkFile.delete();
														patchFile.delete();
														newApkFile.delete();

														LogUtil.d("check newApkMD5 failed");
														if (md5CheckFailCallBack != null) {
															md5CheckFailCallBack.onMd5CheckFail();
														}
														
													}
												} else {
													// No merged file was produced: the same fallback to
													// a full package, without a metric, and there is no
													// merged file to delete.
													setConfigValue(context, "NeedIntegratedPKG", true);
													cancelDownloadNotify(context);
													oldApkFile.delete();
													patchFile.delete();
													LogUtil.d("bspatch failed");
													if (md5CheckFailCallBack != null) {
														md5CheckFailCallBack.onMd5CheckFail();
													}
												}
											} else {
												//调用升级失败
												setConfigValue(context, "NeedIntegratedPKG", true);
												// Patch hash mismatch: the full-package flag is set,
												// and the backup and patch are deleted before the
												// caller is told.
												HashMap<String, String> map1 = new HashMap<String, String>();
												map1.put("fileMd5", patchMd5Str);
												map1.put("serverMd5", patchServerMd5Str);
												map1.put("url", url);
												CtripActionLogUtil.logMetrics("o_patch_md5fail", 1.0, map1);
												//删除旧包文件 删除下载通知 弹框再次提醒下载
												cancelDownloadNotify(context);
												oldApkFile.delete();
												patchFile.delete();
												LogUtil.d("check patchFileMD5 failed");
												if (md5CheckFailCallBack != null) {
													md5CheckFailCallBack.onMd5CheckFail();
												}
												
											}
										}
									}
								} else{
									LogUtil.d("backup app failed");
								}
							} catch(Exception e) {
								e.printStackTrace();
								// Any exception in the worker also falls back to a full package
								// and reports failure; files already written are left in place.
								setConfigValue(context, "NeedIntegratedPKG", true);
								if (md5CheckFailCallBack != null) {
									md5CheckFailCallBack.onMd5CheckFail();
								}
							}
						}
					}).start();
				} else {

					// Full-package path, run on the caller's thread. Clearing the flag first means
					// later requests ask for difference packages again.
					File updateFile = new File(filePath);
					//删除旧包文件 删除下载通知 判断MD5 弹框自动安装
					this.setConfigValue(context, "NeedIntegratedPKG", false);
					String updateMd5 = getFileMD5(updateFile);
					String newServerMd5Str = ApplicationCache.getInstance().getBootServiceDataModel().integratedPKGMD5;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fileMd5", updateMd5);
					map.put("serverMd5", newServerMd5Str);
					map.put("url", url);
					CtripActionLogUtil.logMetrics("o_integrate_start_md5check", 1.0, map);
					
					// A package is rejected only when the server hash is non-empty and differs.
					// With an empty integratedPKGMD5 the file is accepted without a check; with
					// "abc" against a file hash "abd" it is deleted.
					if (!StringUtil.emptyOrNull(newServerMd5Str) && !checkMD5(updateMd5, newServerMd5Str)) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("fileMd5", updateMd5);
						map2.put("serverMd5", newServerMd5Str);
						map2.put("url", url);
						CtripActionLogUtil.logMetrics("o_integrate_md5fail", 1.0, map2);
						
						cancelDownloadNotify(context);
						if (updateFile != null && updateFile.exists()) {
							updateFile.delete();
						}
						if (md5CheckFailCallBack != null) {
							md5CheckFailCallBack.onMd5CheckFail();
						}
						
					} else if (!foreground) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("fileMd5", updateMd5);
						map2.put("serverMd5", newServerMd5Str);
						map2.put("url", url);
						CtripActionLogUtil.logMetrics("o_integrate_background_md5success", 1.0, map2);
						
						if (mNotifyCallBack != null) {
							mNotifyCallBack.onNotify(filePath);
						}
						
					} else {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("fileMd5", updateMd5);
						map2.put("serverMd5", newServerMd5Str);
						map2.put("url", url);
						CtripActionLogUtil.logMetrics("o_integrate_md5success", 1.0, map2);
						
						// Success is reported before the install screen opens, with the path of
						// the checked file.
						if (md5CheckFailCallBack != null) {
							md5CheckFailCallBack.onMd5CheckSuccess(filePath);
						}
						
						//自动安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(updateFile),"application/vnd.android.package-archive"); 
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		}
		
	}
	
	/**
	 * Cancels the notification posted with id 0; a null context is ignored.
	 */
	private void cancelDownloadNotify(Context context) {
		if (context != null) {
			NotificationManager nmManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nmManager.cancel(0);
		}
		
	}
	/**
	 * 设置配置值
	 * 
	 * @param cxt
	 * @param key
	 * @param boolValue
	 */
	private void setConfigValue(Context cxt, String key, boolean boolValue) {
		// commit writes synchronously, so the flag is stored before any later request reads
		// "ConfigSetting".
		SharedPreferences settings = cxt.getSharedPreferences("ConfigSetting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, boolValue);
		editor.commit();
	}
	
	/**
	 * Returns the first X509TrustManager from the default factory, which a null KeyStore sets up
	 * with the platform's default trust store. Factory errors are wrapped as CertificateException,
	 * as is the case where there is no X509 manager.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	/**
	 * Used only for test environments. Every check is passed to a platform trust manager built
	 * again on each call, so a failure in the lookup surfaces as CertificateException from that
	 * check. getAcceptedIssuers falls back to an empty array.
	 */
	X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        	platformTrustManager().checkClientTrusted(chain, authType);
        }

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

    };
}
