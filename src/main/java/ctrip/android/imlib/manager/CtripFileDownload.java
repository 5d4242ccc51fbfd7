/*
 * Downloads a URL into a new file in an im folder on external storage and reports through a result
 * callback. Each download gets a random UUID name that keeps the URL's file suffix. The callback
 * gets SUCCESS with the local path and the URL, or FAILED with both paths null. Failure covers an
 * empty URL, a network failure, or any exception while writing.
 */
package ctrip.android.imlib.manager;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class CtripFileDownload {

	public static class DownResultInfo{
		public boolean downResult;
		public String localFilePath;
		public String remoteFilePath;
	}

	/**
	 * Evaluated once, when the class loads.
	 */
	private static String FOLDER = Environment.getExternalStorageDirectory()
			.getPath() + "/Ctrip/im/";
	private final String TAG = "CtripFileUploader";

	public static void downloadFile(final String url, final CTChatResultCallBack<DownResultInfo> callback) {
		if (TextUtils.isEmpty(url)) {
			// An empty or null URL fails at once on the calling thread, without a request.
			downloadCallBack(null, null, false, callback, null);
			return;
		}

		CtripHttpClient.excuteDownload(url, new CtripHTTPCallback() {
			@Override
			public void onFailure(Request request, IOException e) {
				downloadCallBack(null, null, false, callback, null);
			}

			@Override
			public void onResponse(Response response) throws IOException {

				saveFile(url, response, callback);
			}
		});
	}

	/**
	 * callback must not be null. Every call in this class passes null for ex.
	 */
	private static void downloadCallBack(String localPath, String romotePath, boolean result, CTChatResultCallBack<DownResultInfo> callback, Exception ex){
		DownResultInfo info = new DownResultInfo();
		info.downResult = result;
		info.localFilePath = localPath;
		info.remoteFilePath = romotePath;
		if (result) {
			callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, info, ex);
		}else {
			callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, info, ex);
		}
	}

	private static void saveFile(String url, Response response, CTChatResultCallBack<DownResultInfo> callback) {
		InputStream is = null;
		byte[] buf = new byte[1024];
		FileOutputStream fos = null;
		String fileName = "";
		// Streams the body in 1 KB chunks into a new file and creates the folder if needed. Both
		// streams are closed in finally, and errors while closing are ignored.
		try {
			is = response.body().byteStream();
			File file = null;
			long total = response.body().contentLength();
			Log.d("downFile", "total:" + total);
			long sum = 0;
			File dir = new File(FOLDER);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fileName = generalFileName(url);
			file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			int len;
			while ((len = is.read(buf)) != -1) {
				sum += len;
				fos.write(buf, 0, len);
			}
			fos.flush();
			downloadCallBack(file.getAbsolutePath(), url, true, callback, null);
		} catch (Exception e) {
			downloadCallBack(null, null, false, callback, null);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	private static String generalFileName(String url){
		// only a dot in the last path segment starts a file suffix
		int dotIndex = url.lastIndexOf(".");
		// Only a dot after the last slash starts a suffix. For example, ".../a/b.mp3" gives
		// "<uuid>.mp3", while ".../a.b/c" gives a bare UUID.
		String fileSuffixes = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
		String fileName = UUID.randomUUID().toString()+ fileSuffixes;
		return fileName;
	}

	/**
	 * Returns false if the check throws.
	 */
	public static boolean isExistFile(String path) {
		boolean isExit = false;
		try {
			File file = new File(path);
			isExit = file.exists();
		} catch (Exception e) {
			LogUtils.d("File exits" + e.getMessage());
			e.printStackTrace();
		}
		return isExit;
	}
}
