/*
 * Clears stale cache data on a background thread so the caller is not blocked. The worker lowers
 * its own priority, prunes the image cache folder and the file downloader's save folder by age
 * through FileUtil.deleteUnusedFiles, and then removes hybrid offline-package folders that belong
 * to other app versions. FileUtil decides, per file, what counts as unused for each age limit.
 */
package ctrip.base.logical.util;

import android.content.Context;
import android.content.pm.PackageManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class AsyncCheckCacheUtil {

	private static final long MAX_IMGCACHE_EXIST_TIME = 259200000L; // 图片缓存三天

	/**
	 * 604800000 ms is seven days, so downloaded files are kept longer than cached images.
	 */
	private static final long MAX_APK_EXIST_TIME = 604800000L;

	public static void checkDelUnusedCache(final Context context) {
		new Thread() {
			@Override
			public void run() {
				// A higher nice value lowers this thread's scheduling priority, so the file scan
				// competes less with UI work.
				android.os.Process.setThreadPriority(16);
				File directory = new File(FileUtil.CACHE_FOLDER);
				File apkDirectory = new File(FileDownloaderManager.getInstance().getSavePath());
				FileUtil.deleteUnusedFiles(directory, MAX_IMGCACHE_EXIST_TIME);
				FileUtil.deleteUnusedFiles(apkDirectory, MAX_APK_EXIST_TIME);	
				cleanHybirdCache(context);
			}
		}.start();
	}

	/***
	 * 清楚上一版本的Hybird离线包
	 * @param context
	 */
	public static void cleanHybirdCache(Context context) {
		// The app's data root is the parent of its cache directory, and that root is where the
		// hybrid folders are searched for.
		File appRootFile = CtripBaseApplication.getInstance().getCacheDir().getParentFile();
		ArrayList<File> pastHybirdLists = new ArrayList<File>();
		File[] subFile = appRootFile.listFiles();
		String mainVersionName = null;
		String versionName = null;
		int fileLength;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Joins the first two dot-separated parts of the version without the dot; for example
			// "7.3.2" gives "7" plus "3", which is "73".
			mainVersionName = versionName.substring(0, versionName.indexOf(".")) + versionName.substring(versionName.indexOf(".") + 1, versionName.indexOf(".", versionName.indexOf(".") + 1));			
			LogUtil.v("cleanHybirdCache", "mainVersionName = " + mainVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		for (fileLength = 0; fileLength < subFile.length; fileLength++) {
			if (subFile[fileLength].isDirectory()) {
				String filename = subFile[fileLength].getName();
				// A directory is treated as left over only if its name contains the download
				// prefix but not the current major-minor tag.
				if (filename.contains("app_wbDownload") && filename.indexOf(mainVersionName) == -1) {
					pastHybirdLists.add(subFile[fileLength]);
				}
			}
		}
		LogUtil.v("cleanHybirdCache", "pastHybirdLists = " + pastHybirdLists);
		for (fileLength = 0; fileLength < pastHybirdLists.size(); fileLength++) {
			FileUtil.delDir(pastHybirdLists.get(fileLength).getPath());
		}		
	}
}
