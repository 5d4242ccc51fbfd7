/*
 * Downloads a queue of offline packages one at a time. startDownloadHybridPackages takes a batch
 * and starts its head. Each HTTP result is saved, installed through H5InstallManager, logged and
 * reported, then passed through the shared listener into handleDownloadResult. Retryable errors
 * run the same package again after a delay that grows with failCount, other results drop the head
 * and start the next, and an empty queue asks H5PackageManager for a new list. failCount and
 * downloadingList are instance state shared by all these steps, so the queue moves forward one
 * package at a time.
 */
package ctrip.android.view.h5.pkg;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

/**
 * 离线包下载主类..
 */

public class H5DownloadManager {

	private static H5DownloadManager instance;

	/**
	 * Failures of the package in flight. It is reset when a new batch starts and when the queue
	 * moves on to the next package. It also sets the retry delay: after 2 failures, the delay is 10 s.
	 */
	private int failCount = 0;// 记录下载失败次数
	/**
	 * failCount is compared with this value for equality after each failure, so the fourth failure
	 * of one package is turned into Retry_Max_Times.
	 */
	private final int kMaxFailCount = 4;  // 下载失败最多尝试的次数
    private ArrayList<H5PackageModel> downloadingList;  // 正在下载的增量包队列
    /**
     * Delayed retries are posted to the main looper through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());  // 切换到主线程用

    private interface H5DownloadResultListener {
        void onDownloadSuccess(H5PackageModel model);
        void onDownloadFailed(H5PackageModel model, H5Error errorType);
    }

    /**
     * Both outcomes go into handleDownloadResult; success is passed as H5Error.None.
     */
    private final H5DownloadResultListener downloadResultListener = new H5DownloadResultListener() {

        @Override
        public void onDownloadSuccess(H5PackageModel model) {
            handleDownloadResult(model, H5Error.None);
        }

        @Override
        public void onDownloadFailed(H5PackageModel model, H5Error error) {
            handleDownloadResult(model, error);
        }

    };

	/**
	 * 用于初始化，构建以用于管理下载状态
	 */
	public H5DownloadManager() {
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static synchronized H5DownloadManager getInstance() {
		if (instance == null) {
			instance = new H5DownloadManager();
		}

		return instance;
	}

	/**
	 * 当前下载完一个增量包，若有未完成下载的，则继续下载
	 */
	private void downloadNextPackageIfNeed(H5PackageModel model) {
		// Removes the package by equals and starts the new head with a fresh fail count. When the
		// queue is empty, it asks for a fresh package list instead.
		if (model != null) {
			failCount = 0;
			// The list is the same object handed to startDownloadHybridPackages, so the caller's
			// list shrinks too.
			downloadingList.remove(model);
			if (downloadingList.size() > 0) {
				downloadHybridPackages(downloadingList.get(0),
						downloadResultListener);
			} else {
				// 触发新一轮的拉取列表操作
				H5PackageManager.requestPackageListAfterDelay();
			}
		}
	}

	/**
	 * 下载结束后，根据结果继续下载下一个包或延迟重试
	 */
	private void handleDownloadResult(H5PackageModel model, H5Error error) {
		// downloadingList is null until the first batch starts, so results that arrive before then
		// are ignored.
		if (model == null || error == null || downloadingList == null) {
			return;
		}

		// 输出日志
		H5LogUtil.xlgLog("结束下载[" + model.productName + "],URL:"
				+ model.pkgURL + ", 结果:" + error.description);
		switch (error) {
		case Download_File:
		case Save_Download_File:
		case Check_Signature: {
			// These three errors retry the same package. downloadRetryTimes counts the retries and
			// downloadErrorType keeps the latest error. The delay is failCount * 5000 ms, so the
			// third failure waits 15000 ms.
			model.downloadRetryTimes++;
			model.downloadErrorType = error;
			// 延迟 failCount*5 秒后重试，重试次数+1
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					downloadHybridPackages(model, downloadResultListener);
				}
			}, this.failCount * 5 * 1000);
		}
			break;
		// Install and unzip errors are not retried: the package is dropped and the next one starts
		// with failCount reset.
		case None:
		case HotFix_Install:
		case Plugin_Merge:
		case Plugin_Install:
		case Hybrid_Unzip_Asset_File:
		case Hybrid_Copy_Asset_File:
		case Hybrid_Unzip_Download_File:
		case Hybrid_Merge_Patch_Dir:
		case Hybrid_Rename_Bak_Dir:
			downloadNextPackageIfNeed(model);
			break;
		case Retry_Max_Times:
			// 已达到最大失败次数,不再继续下载
			H5LogUtil.xlgLog("下载失败达到最大次数:" + kMaxFailCount + ", 增量下载暂停");
			// 重试过3次且最后一次失败不是网络原因时，跳过该增量包继续下载
			if (model.downloadRetryTimes == 3 && H5Error.Download_File != model.downloadErrorType) {
				H5LogUtil.xlgLog("非网络原因导致的下载失败，自动修复，忽略该增量包");
				failCount = 0; // 重置失败次数
				downloadNextPackageIfNeed(model);
			}
			
			// When the package is not skipped, it stays at the head of downloadingList and nothing
			// reschedules it, so later batches are turned away by startDownloadHybridPackages.
			break;
		default:
			break;
		}
	}

	/**
	 * 批量下载资源包
	 */
	public synchronized void startDownloadHybridPackages(
			ArrayList<H5PackageModel> downloadList) {
		// A null or empty batch is ignored, and so is any batch passed while downloadingList still
		// has entries.
		if (downloadList != null && downloadList.size() != 0) {
			if (downloadingList != null && downloadingList.size() > 0) {
				// 有增量包正在下载，直接return
				H5LogUtil.xlgLog("有增量包正在下载，直接return");
			} else {
				failCount = 0;
				// The list is kept by reference, not copied.
				downloadingList = downloadList;
				// 输出日志
				H5LogUtil.xlgLog("总共有:" + downloadingList.size() + "个增量文件需下载");
				downloadHybridPackages(downloadingList.get(0),
						downloadResultListener);
			}
		}
	}

	/**
	 * 下载完成后，把文件保存到指定位置
	 * 
	 * @param response
	 * @param savedPath 文件保存路径
	 * @return 是否保存成功
	 */
	private boolean saveResponseBytes(Response response, String savedPath) {
		boolean result = true;

		if (response == null || StringUtil.emptyOrNull(savedPath)) {
			// 输入错误，没法写
			result = false;
			return result;
		}

		try {
			File outputFile = new File(savedPath);
			String parentPath = outputFile.getParent();
			// mkdir creates only the last directory level, so a missing grandparent leaves the
			// write to fail below.
			if (!StringUtil.emptyOrNull(parentPath)) {
				File parentFile = new File(parentPath);
				if (!parentFile.exists()) {
					parentFile.mkdir();
				}
				// A plain file sitting at the parent path is deleted and replaced by a directory.
				if (!parentFile.isDirectory()) {
					// 当前保存路径有个文件的问题
					parentFile.delete();
					parentFile.mkdir();
				}
			}
			BufferedSink sink = Okio.buffer(Okio.sink(outputFile));
			// The sink is closed before the response body, and the body is still closed if writing
			// or closing the sink throws.
			try {
				sink.writeAll(response.body().source());
			} finally {
				try {
					sink.close();
				} finally {
					response.body().close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;

			// A failed save is logged with its path and message under o_save_file_failed.
			HashMap<String, String> userInfo = new HashMap<String, String>();
			userInfo.put("file", savedPath);
			userInfo.put("error", e.getLocalizedMessage());
			LogUtil.logMetrics("o_save_file_failed", 1, userInfo);
		}
		return result;
	}

	public static class ReportPackageStatusRequest extends BaseHTTPRequest {
		
		private String body;

		/**
		 * Builds the report body when the request is constructed; what is sent is fixed at this
		 * point.
		 */
		public ReportPackageStatusRequest(H5PackageModel model, H5Error errorType) {
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				// env
				ConfigSettingUtil.EnvType env = CtripConfig.getEnv();
				// Environments other than PRO, FAT and UAT send no env key.
				if (env == ConfigSettingUtil.EnvType.PRO) {
					params.put("env", "prod");
				} else if (env == ConfigSettingUtil.EnvType.FAT) {
					params.put("env", "fat");
				} else if (env == ConfigSettingUtil.EnvType.UAT) {
					params.put("env", "uat");
				}
				
				// appDislayVersion
				params.put("appDislayVersion", H5UtilPlugin.getAppVersion(CtripBaseApplication.getInstance()));
				// packageVersion
				params.put("packageVersion", BusinessCommonParameter.VERSION);
				// pkgId
				params.put("pkgId", model.getPkgId());
				// packageType
				params.put("packageType", model.pkgType);
				// productCode
				params.put("productCode", model.productName);
				// platform
				params.put("platform", "android");
				
				// errorCode is added only for failures, so a success report has no errorCode key.
				if (errorType != H5Error.None) {
					params.put("errorCode", errorType.code);
				}

				// The single report is wrapped in a one-element JSON array, passed through
				// EncodeUtil.Encode, then Base64 encoded with NO_WRAP so there are no line breaks.
				ArrayList<Map> arr = new ArrayList<Map>();
				arr.add(params);
				String jsonStr = JSON.toJSONString(arr);
				byte[] jsonBytes = jsonStr.getBytes();
				byte[] zipBytes = EncodeUtil.Encode(jsonBytes);
				String base64Str = Base64.encodeToString(zipBytes, Base64.NO_WRAP);
				body = base64Str;
			} catch (Exception e) {
                e.printStackTrace();
                // If building the body throws, the exception message becomes the body.
                body = e.getLocalizedMessage();
			}

			// The request is sent with HTTPS turned off and setTimeout(3000).
			setHttps(false);
			setTimeout(3000);
		}
		
		@Override
		public String getPath() {
			return "11600/monitorDownload.json";
		}

	}

	/**
	 * 上报离线包下载结果
	 * 
	 * @param model
	 * @param errorType
	 */
	private static void reportPackageStatus(H5PackageModel model, H5Error errorType) {

        ReportPackageStatusRequest request = new ReportPackageStatusRequest(model, errorType);
        // The report's outcome only goes to the log and does not affect the download queue.
        SOAHTTPHelper.getInstance().sendRequest(request, null, new SOAHTTPHelper.HttpCallback<BaseHTTPResponse>() {

            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                com.sina.weibo.sdk.utils.LogUtil.d("dxxx2", "eeee");
            }

            @Override
            public void onSuccess(BaseHTTPResponse baseHTTPResponse) {
				com.sina.weibo.sdk.utils.LogUtil.d("dxxx2", "ffff");
            }
        });

	}

	/**
	 * 批量下载增量文件.
	 */
	private void downloadHybridPackages(final H5PackageModel model,
			final H5DownloadResultListener listener) {
		if (model == null || listener == null) {
			return;
		}

		// 输出日志
		H5LogUtil.xlgLog("开始下载[" + model.productName + "],URL:" + model.pkgURL);

        final long startDownloadTime = System.currentTimeMillis();
        // The package URL is fetched with a timeout argument of 15 * 1000.
        CtripHTTPClient.getNewClient().asyncGetWithTimeout(model.pkgURL,
                null, new CtripHTTPCallback() {
					
					@Override
					public void onFailure(Request request, IOException e) {
                        H5Error errorType = H5Error.Download_File;
                        // Elapsed time is in seconds with a fraction; for example, 2500 ms gives
                        // 2.5.
                        double timeInterval = (System.currentTimeMillis() - startDownloadTime) / 1000.0;
                        H5LogUtil.logDownloadMetrics("o_h5_download_failed", timeInterval,
                                new H5DownloadedPackageModel(model), errorType);
                        reportPackageStatus(model, errorType);

                        // 失败次数在这里记录
                        failCount++;
                        // Network failures count toward the same failCount as save and install
                        // failures.
                        if (failCount == kMaxFailCount) {
                            errorType = H5Error.Retry_Max_Times;
                        }
                        listener.onDownloadFailed(model, errorType);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final H5Error e = H5Error.None;

                        // The body is saved to the package's download path, and install runs only
                        // when the save worked.
                        String toBeSaveFilePath = H5Package
                                .toBeSavedDownloadPathForPackage(model);
                        boolean saveFileSuccess = saveResponseBytes(response, toBeSaveFilePath);
                        H5Error errorType;
                        if (!saveFileSuccess) {
                            errorType = H5Error.Save_Download_File;
                        } else {
                            // 校验增量包完整性，并解压覆盖
                            errorType = H5InstallManager.installDownloadedPackageIfNeed(model,
                                    toBeSaveFilePath);
                        }

                        double useTime = (System.currentTimeMillis() - startDownloadTime) / 1000.0;
                        // This metric name is logged for every response, including failed saves
                        // and installs; errorType carries the real outcome.
                        H5LogUtil.logDownloadMetrics("o_h5_download_success", useTime,
                                new H5DownloadedPackageModel(model), errorType);
                        reportPackageStatus(model, errorType);

                        if (errorType != H5Error.None) {
                            // 失败次数在这里记录
                            failCount++;
                            // Counts the failure before the listener is told, so
                            // handleDownloadResult already sees the new failCount when it computes
                            // the retry delay.
                            if (failCount == kMaxFailCount) {
                                errorType = H5Error.Retry_Max_Times;
                            }
                        }

                        if (errorType == H5Error.None) {
                            listener.onDownloadSuccess(model);
                        } else {
                            listener.onDownloadFailed(model, errorType);
                        }
					}

				}, 15 * 1000);
	}

}
