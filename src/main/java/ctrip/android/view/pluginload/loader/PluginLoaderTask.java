/*
 * Downloads a plugin package in the background, resuming from a byte count saved in preferences,
 * and reports progress and outcome to registered listeners. doInBackground looks up the package
 * model for the name in params[0] and takes its URL and size from it. It requests bytes from the
 * saved offset with a range header and writes them into a file in the plugin save directory,
 * restarting at zero when the reply is not 206. The returned string then selects what
 * onPostExecute does: "fail" notifies failure, "pause" only logs, and anything else asks
 * PluginLoaderListener instances to install the file before success or failure is reported.
 * Listeners are cleared after a fail or success delivery, so each is told the final outcome once.
 */
package ctrip.android.view.pluginload.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.pluginload.utils.PLSharePreferencesUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PluginLoaderTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "PluginLoaderTask";
	private PluginLoaderManager pluginLoaderManager;
	/**
	 * Add paths skip duplicates, and the list is emptied after a final outcome is delivered.
	 */
	private ArrayList<LoaderBaseListener> mPluginLoaderListener = new ArrayList<LoaderBaseListener>();
	private H5PackageModel mHybirdPackageModel;
	private String mPluginName;
	private String mUrl;
	/**
	 * File offset where writing starts; it stays 0 unless an existing file is resumed.
	 */
	private long beginPosition = 0;
	/**
	 * Running byte total, published as progress and saved to preferences when the task stops.
	 */
	private long downloadLength;
	// 文件下载开始时间
	private long mDownloadStartTime = 0;

	private PLSharePreferencesUtil mPlSharePreferencesUtil;

	public PluginLoaderTask(PluginLoaderManager pluginLoaderManager,
			LoaderBaseListener plguinLoaderListener) {
		this.pluginLoaderManager = pluginLoaderManager;
		if (!mPluginLoaderListener.contains(plguinLoaderListener)) {
			mPluginLoaderListener.add(plguinLoaderListener);
		}
		mPlSharePreferencesUtil = PLSharePreferencesUtil.getInstance();
	}

	public void removeListener(LoaderBaseListener plguinLoaderListener) {
		mPluginLoaderListener.remove(plguinLoaderListener);
	}

	public void cleanListener() {
		mPluginLoaderListener.clear();
	}

	public void addListener(LoaderBaseListener plguinLoaderListener) {
		if (!mPluginLoaderListener.contains(plguinLoaderListener)) {
			mPluginLoaderListener.add(plguinLoaderListener);
		}
	}

	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// A task cancelled before it starts returns without touching the network or preferences.
		if (isCancelled()) {
			return "pause";
		}
		// Any result other than "fail" or "pause" is treated as success by onPostExecute.
		String result = "sucess";
		mDownloadStartTime = System.currentTimeMillis();
		mPluginName = params[0];
		if (mPluginName == null) {
			LogUtil.d(TAG, "download fail : mPluginName == null");
			return "fail";
		}
		mHybirdPackageModel = H5DBUtil
				.getPluginHybridPackageModelByProductName(mPluginName);
		if (mHybirdPackageModel == null) {
			LogUtil.d(TAG, "download fail : mHybirdPackageModel == null");
			return "fail";
		}
		mUrl = mHybirdPackageModel.pkgURL;

		InputStream is = null;
		OutputStream output = null;
		boolean isOpen2 = false;
		RandomAccessFile fileAccess = null;
		OkHttpClient mOkHttpClient = new OkHttpClient().clone();
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(15, TimeUnit.SECONDS);

		try {
			File dir = new File(PluginLoaderManager.getPluginSaveDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Named after the last URL segment, so ".../x/pkg.zip" becomes "pkg.zip"; install
			// rebuilds the same path.
			File file = new File(PluginLoaderManager.getPluginSaveDir()
					+ File.separator
					+ mUrl.substring(mUrl.lastIndexOf("/") + 1));

			long downedSize = 0;
			if (mPlSharePreferencesUtil != null) {
				downedSize = mPlSharePreferencesUtil.getDownloadedSize(mUrl);
			}

			if (file.exists()) {
				// A saved count that has reached the package size means the file is complete, so
				// no request is made and onPostExecute goes straight to install.
				if (downedSize >= mHybirdPackageModel.pkgSize) {
					// 说明已经下载完成
					return result;
				}
				// Resuming: with 4096 bytes saved, the header asks for "bytes=4096-" up to the
				// size, writing starts at offset 4096, and progress counts on from 4096.
				beginPosition += downedSize;
				downloadLength = downedSize;
			}
			if (!file.exists()) {
				pluginLoaderManager.resetDownloadLength();
			}
			final Request request = new Request.Builder()
					.tag(TAG)
					.url(mUrl)
					.addHeader(
							"range",
							"bytes=" + beginPosition + "-"
									+ mHybirdPackageModel.pkgSize).build();
			Response mResponse = mOkHttpClient.newCall(request).execute();
			// Returning here skips the save below, so the stored count stays as it was.
			if (!mResponse.isSuccessful()) {
				LogUtil.d(TAG, "download fail : code = " + mResponse.code());
				mResponse.body().close();
				return "fail";
			}
			// Any success code other than 206 means the whole body is being sent, so offset and
			// count go back to 0 and the file is written from its start.
			if (mResponse.code() != 206) {
				// 服务器返回完整文件，从头开始写入
				beginPosition = 0;
				downloadLength = 0;
				pluginLoaderManager.resetDownloadLength();
			}
			is = mResponse.body().byteStream();
			fileAccess = new RandomAccessFile(file, "rw");
			fileAccess.seek(beginPosition);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fileAccess.write(buffer, 0, len);

				downloadLength += len;
				// Sends the byte total as an int together with the package size, which listeners
				// receive as values[0] and values[1].
				publishProgress((int) downloadLength,
						mHybirdPackageModel.pkgSize);

				// Checked after each chunk of up to 1024 bytes; the count is saved so the next run
				// resumes from here.
				if (isCancelled() == true) {
					LogUtil.v(TAG, "isCancelled = true" + isCancelled());
					mPlSharePreferencesUtil.setDownLoadedSize(
							mUrl, downloadLength);
					return "pause";
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "download fail : Exception = " + e);
			// The partial count is still stored below, so bytes already written can be resumed.
			result = "fail";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (isOpen2) {
					output.close();
				}
				if (fileAccess != null) {
					fileAccess.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// Reached after both success and exception, storing the total written so far.
		mPlSharePreferencesUtil.setDownLoadedSize(mUrl, downloadLength);
		return result;
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		// Listener calls are posted to the main looper, so they run after this callback returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (LoaderBaseListener listener : mPluginLoaderListener) {
					if (listener != null) {
						listener.onDownloadSize(values[0], values[1]);
					}
				}
			}
		});
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		// Each listener is told of the failure, then the list is emptied.
		if (result.equals("fail")) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (LoaderBaseListener listener : mPluginLoaderListener) {
						if (listener != null) {
							listener.onDownLoadFail();
						}
					}
					mPluginLoaderListener.clear();
				}
			});
		} else if (result.equals("pause")) {
			LogUtil.d(TAG, "download pause");
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Declared outside the loop, so a listener that is not a PluginLoaderListener
					// gets the outcome of the last install before it, or success if none ran.
					boolean installSucess = true;
					synchronized (mPluginLoaderListener) {
						for (LoaderBaseListener listener : mPluginLoaderListener) {
							if (listener != null) {
								if (listener instanceof PluginLoaderListener) {
									installSucess = ((PluginLoaderListener) listener)
											.install(PluginLoaderManager
													.getPluginSaveDir()
													+ File.separator
													+ mUrl.substring(mUrl
															.lastIndexOf("/") + 1));
								}
								if (installSucess) {
									LogUtil.d(TAG, "plugin install sucessed");

									Map<String, Object> dic = new HashMap<String, Object>();
									dic.put("pluginName",
											mHybirdPackageModel.productNameCN);
									CtripActionLogUtil.logCode(
											"c_tool_load_times", dic);
									long endTime = System.currentTimeMillis();
									HashMap<String, Object> params = new HashMap<String, Object>();
									// Integer division drops the remainder: 12500 ms is logged as
									// "12  seconds".
									params.put(
											"consumingTime",
											(endTime - mDownloadStartTime)
													/ 1000
													+ "  seconds");
									params.put("widgetSize",
											mHybirdPackageModel.pkgSize);
									CtripActionLogUtil.logCode(
											"o_tool_load_success", params);

									listener.onDownloadSucess();
									// Records the package as downloaded in the database, once for
									// each listener that reaches this branch.
									H5DBUtil.updateHybridPackageModelIsDownloadStatusByProductName(mHybirdPackageModel);
								} else {
									LogUtil.d(TAG,
											"download fail: install error");
									listener.onDownLoadFail();
								}
							}
						}
						// Emptied so that a later run of this task cannot notify these listeners
						// again.
						mPluginLoaderListener.clear();
					}
				}
			});
		}
	}
}
