/*
 * Process-wide singleton that looks up a plugin's package record by name. It either runs the
 * download as an AsyncTask on a shared pool of nine threads, or opens PluginLoaderActivity seeded
 * with the total size and the bytes already saved. Tasks are kept per plugin name, so a repeat
 * request while one is still live adds a listener to it instead of starting a second one. The
 * constructor fixes the save directory under the app's files dir, so getPluginSaveDir returns null
 * until getInstance has run once.
 */
package ctrip.android.view.pluginload.loader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.android.view.pluginload.activitys.PluginLoaderActivity;
import ctrip.android.view.pluginload.utils.PLSharePreferencesUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PluginLoaderManager {
	private static final String TAG = "PluginLoaderManager";

	private static final int THREAD_POOL_SIZE = 9;
	/**
	 * Overwritten by every lookup in enterPluginLoder, downLoadPlugin and hasNewVersionForPlugin,
	 * so it holds the record of the last name asked for.
	 */
	private H5PackageModel mHybirdPackageModel;

	public static final int LOAD_TYPE_BACKGROUND = 0;
	public static final int LOAD_TYPE_FOREGROUND = 1;

	/**
	 * Static but assigned by the private constructor.
	 */
	private static String PLUGIN_SAVE_PATH;

	public static PluginLoaderManager mPluginLoaderManager;

	public static final Executor THREAD_POOL_EXECUTOR = Executors
			.newFixedThreadPool(THREAD_POOL_SIZE);

	private PluginLoaderManager() {
		PLUGIN_SAVE_PATH = FoundationContextHolder.context.getFilesDir()
				+ File.separator + "plugins" + File.separator;
	}

	/**
	 * Creates the instance on first call; every later call returns that same object.
	 */
	public static PluginLoaderManager getInstance() {
		if (mPluginLoaderManager == null) {
			mPluginLoaderManager = new PluginLoaderManager();
		}
		return mPluginLoaderManager;
	}

	/**
	 * Plugin name to its task; an entry stays after its task finishes or is cancelled until
	 * downLoadPlugin replaces it.
	 */
	private HashMap<String, PluginLoaderTask> hashMap = new HashMap<String, PluginLoaderTask>();
	/**
	 * The task last created or joined by downLoadPlugin; cancalDownloadPlugin acts only on this
	 * one.
	 */
	private PluginLoaderTask pluginLoaderTask;

	/**
	 * Reads the package record, takes the saved byte count from preferences keyed by the package
	 * URL, and opens the download screen. NEW_TASK is needed because the context passed in may not
	 * be an activity.
	 */
	public void enterPluginLoder(Context context, String pluginName) {
		mHybirdPackageModel = H5DBUtil
				.getPluginHybridPackageModelByProductName(pluginName);
		long downedSize = 0;
		PLSharePreferencesUtil mPlSharePreferencesUtil = PLSharePreferencesUtil
				.getInstance();
		// Without the preferences helper, the screen starts as a fresh download with 0 bytes
		// saved.
		if (mPlSharePreferencesUtil != null) {
			downedSize = mPlSharePreferencesUtil
					.getDownloadedSize(mHybirdPackageModel.pkgURL);
		}

		Intent intent = new Intent(context, PluginLoaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PluginLoaderActivity.PARAM_PLUGIN_NAME, pluginName);
		intent.putExtra(PluginLoaderActivity.PARAM_PLUGIN_NAME_CN, mHybirdPackageModel.productNameCN);
		intent.putExtra(PluginLoaderActivity.PARAM_PLUGIN_TOTAL_SIZE,
				mHybirdPackageModel.pkgSize);
		intent.putExtra(PluginLoaderActivity.PARAM_PLUGIN_CUR_SIZE, downedSize);
		context.startActivity(intent);
	}

	/***
	 * @param loadType
	 *            0：后台下载 1：前台下载
	 */
	public void downLoadPlugin(Context context, String pluginName,
			int loadType, LoaderBaseListener pluginLoaderListener) {
		this.mHybirdPackageModel = H5DBUtil
				.getPluginHybridPackageModelByProductName(pluginName);
		// An unknown name does nothing, and no listener callback is made.
		if (mHybirdPackageModel != null) {
			// A live task already registered for this name gains the extra listener instead of a
			// second task being built.
			PluginLoaderTask existingTask = hashMap.get(pluginName);
			if (existingTask != null
					&& existingTask.getStatus() != AsyncTask.Status.FINISHED
					&& !existingTask.isCancelled()) {
				pluginLoaderTask = existingTask;
				pluginLoaderTask.addListener(pluginLoaderListener);
			} else {
				pluginLoaderTask = new PluginLoaderTask(this,
						pluginLoaderListener);
				hashMap.put(pluginName, pluginLoaderTask);
			}
			// An AsyncTask can run only once, so only a PENDING task is started; a joined task
			// that is already running is left alone. The foreground type only opens the screen,
			// whose load button calls back here with the background type.
			if (loadType == LOAD_TYPE_BACKGROUND
					&& pluginLoaderTask.getStatus() == AsyncTask.Status.PENDING) {
				try {
					pluginLoaderTask.executeOnExecutor(THREAD_POOL_EXECUTOR,
							mHybirdPackageModel.productName);
				} catch (Exception e) {
					e.printStackTrace();
					// The entry is dropped when execution fails, so a later call builds a new
					// task; a running task stays so later calls join it.
					hashMap.remove(pluginName);
				}
			} else if (loadType == LOAD_TYPE_FOREGROUND) {
				enterPluginLoder(context, pluginName);
			}
		}
	}

	private long downloadLength;

	protected synchronized void resetDownloadLength() {
		downloadLength = 0;
	}

	/***
	 * 取消插件下载
	 */
	public void cancalDownloadPlugin() {
		// Nothing to do when there is no task, or when it is cancelled and not running. Otherwise
		// cancel(true) also lets the worker thread be interrupted.
		if (pluginLoaderTask == null
				|| (pluginLoaderTask
						.getStatus() != AsyncTask.Status.RUNNING && pluginLoaderTask.isCancelled())) {
			return;
		}
		LogUtil.v(TAG, "cancalDownloadPlugin()");
		pluginLoaderTask.cancel(true);
	}

	/***
	 * 判断是否有新版本插件
	 */
	public boolean hasNewVersionForPlugin(String pluginName) {
		// 去DB读取插件信息
		mHybirdPackageModel = H5DBUtil
				.getPluginHybridPackageModelByProductName(pluginName);
		// The answer depends only on whether the database holds a record for the name.
		if (mHybirdPackageModel == null) { // 没有插件信息则返回false
			return false;
		} else {
			return true;
		}
	}

	public static String getPluginSaveDir() {
		return PLUGIN_SAVE_PATH;
	}
}
