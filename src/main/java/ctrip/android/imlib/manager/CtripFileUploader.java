/*
 * Uploads images and audio files to a file service over HTTP and reports each file, then the whole
 * batch, to the caller's callback. The public upload methods turn caller options into
 * InternalUploadOption records and pass them to internalUploadFileList. That method either starts
 * every file at once or only the first. For each file the code fetches a token, shrinks JPEG/PNG
 * images into a temporary JPEG, reads the bytes and posts them; a 206 reply asks the server for an
 * offset and resumes from there. Every outcome goes through the one mInternalUploadCallBack, which
 * counts results and chains sequential uploads; mCallBack and the static mUploadHostABTest are
 * state shared across these steps.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.StringUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.ConnectivityUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CtripFileUploader {


	private final String TAG = "CtripFileUploader";
	/**
	 * Two minutes in milliseconds; the constructor passes it as all three client timeouts, and
	 * uploadImage passes it again for each post.
	 */
	private final int DEFAULT_TIMEOUT = 2 * 60 * 1000;
	/**
	 * Compared with retryFlags.size() after each offset lookup: the first and second 206 replies
	 * resume, and the third reports "Retry times over!", so one file gets at most three posts.
	 */
	private final int DEFAULT_RETRY_TIMES = 3;
	private String url = "";
	/**
	 * Replaced by each uploadAudioFileList/uploadImageFileList call; the shared internal callback
	 * reads it for every per-file and batch report.
	 */
	private UploadFileListCallBack mCallBack;
	/**
	 * Stays empty until the constructor reads it from shared preferences; "B" selects the
	 * alternative production host in both URL builders and is added to every metric as hostAB.
	 */
	private static String mUploadHostABTest = "";




	/**
	 * Target side length in pixels for getBestHeightWidth; an image with both sides at or under it
	 * gets factor 1.
	 */
	private static int BEST_LENGTH = 1280; // 单位像素
	/**
	 * compressImageByScaleSize returns the source path unchanged when the file is at most this
	 * many bytes (204800).
	 */
	private static int BEST_SIZE = 200 * 1024 * 1; // 200kb
	private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
	/**
	 * compressImageByScaleSize writes its output here, named "thumbnail_" plus the source file
	 * name.
	 */
	private static String TEMP_FOLDER = FOLDER + "im";

	/**
	 * The timeouts are set through a static call on the HTTP client, and the host variant is
	 * loaded once for the whole process.
	 */
	public CtripFileUploader() {
		CtripHttpClient.setTimeout(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
		getUploadHostABResult(CommonUtil.getContext());
	}

	/**
	 * Options for an audio upload; mediaType is sent as the content type of the post.
	 */
	public static class FileUploadOption {
		public String filePath;
		public MediaType mediaType;
		public String channel;
		public boolean isPublic;
	}

	/**
	 * Options for an image upload; maxSize gets its default from the network class when the object
	 * is built.
	 */
	public static class ImageUploadOption {
		public String filePath;
		public int maxSize = 200 * 1024; // 200k
		public String channel;
		public boolean isPublic;
		public boolean needExif;

		public ImageUploadOption() {
			// Network class -101 raises the default to 700 KB; any other class gives 200 KB.
			if (ConnectivityUtil.getNetworkClassByType(CommonUtil.getContext()) == -101) {
				maxSize = 700 * 1024;
			} else {
				maxSize = 200 * 1024;
			}
		}
	}

	/**
	 * true starts all uploads together; false uploads one file at a time, each starting when the
	 * previous one has reported.
	 */
	public static class ExtraConfig {
		public boolean isConcurrent;
	}

	/**
	 * One per file; it is passed to process() and also collected into the list given to
	 * complete().
	 */
	public static class UploadResultInfo {
		public String localFilePath;
		public String remoteFilePath;
		public String remoteFileName;
		public boolean uploadResult;
	}

	/**
	 * process runs once per file, success or failure; complete runs when the batch is done, or
	 * with null when the input list is null or empty.
	 */
	public interface UploadFileListCallBack {
		void complete(ArrayList<UploadResultInfo> resultList);

		void process(UploadResultInfo uploadResultInfo);
	}

	private enum FileType {
		IMAGE, AUDIO, VIDEO
	}

	/**
	 * Per-file state for both kinds of upload; actualSize and startTime are filled in just before
	 * the post is sent.
	 */
	private static class InternalUploadOption {
		String filePath;
		MediaType mediaType;
		String channel;
		boolean isPublic;
		boolean needExif;
		boolean isImage;
		int maxSize = 200 * 1024; // 200k
		double actualSize;  // 实际上传的size KB
		long startTime; // 上传开始时间
		FileType fileType;
	}

	/**
	 * Sent as the clientid query parameter of every token request.
	 */
	private static String clientId = "11111111111111111111";


	/**
	 * IMAGE maps to the image base, AUDIO to the voice base, and VIDEO to an empty string.
	 */
	private static String getUrl(FileType fileType) {
		if ("B".equals(mUploadHostABTest)) {
		}
		return fileType == FileType.IMAGE ? getNewImageUploadUrl() : fileType == FileType.AUDIO ? getVoiceUploadUrl() : "";
	}

	/**
	 * In debug mode the configured test environment picks a host; a production environment, or an
	 * environment that matches none, falls back to the production host chosen by the variant. The
	 * result ends in "/" so endpoint names can be appended.
	 */
	public static String getNewImageUploadUrl() {
		String proHost;
		if ("B".equals(mUploadHostABTest)) {
			proHost = "http://files-b.example";
		} else {
			proHost = "http://files.example";
		}
		if (ChatSDKSettings.isDebugMode()) {
			String serverHost = ChatSDKSettings.getTestEnvironment();
			if ((serverHost).equals("im.example")) {
				return proHost+"/image/v1/api/";
			} else if (serverHost.equals("im-uat.example")) {
				return "http://pic-uat.example/image/v1/api/";
			} else if (serverHost.equals("im-fat.example")) {
				return "http://pic-fat.example/image/v1/api/";
			}
		}
		return proHost+"/image/v1/api/";
	}

	/**
	 * Uses the same selection as getNewImageUploadUrl, with the voice path and voice test hosts.
	 */
	public static String getVoiceUploadUrl() {
		String proHost;
		if ("B".equals(mUploadHostABTest)) {
			proHost = "http://files-b.example";
		} else {
			proHost = "http://files.example";
		}
		LogUtils.d("audio getVoiceUploadUrl proHost:" + proHost );
		if (ChatSDKSettings.isDebugMode()) {
			String serverHost = ChatSDKSettings.getTestEnvironment();
			if ((serverHost).equals("im.example")) {
				return proHost+"/voice/v1/api/";
			} else if (serverHost.equals("im-uat.example")) {
				return "http://audio-uat.example/voice/v1/api/";
			} else if (serverHost.equals("im-fat.example")) {
				return "http://audio-fat.example/voice/v1/api/";
			}
		}
		return proHost+"/voice/v1/api/";
	}

	private String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * null entries are skipped; the option's mediaType is kept as given because audio is not
	 * inspected.
	 */
	public void uploadAudioFileList(ArrayList<FileUploadOption> options, ExtraConfig extraConfig,
									UploadFileListCallBack callBack) {
		this.mCallBack = callBack;

		if (options == null || options.size() == 0) {
			if (mCallBack != null)
				mCallBack.complete(null);
			return;
		}

		ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();

		for (FileUploadOption option : options) {

			if (option != null) {
				InternalUploadOption internalUploadOption = new InternalUploadOption();
				internalUploadOption.fileType = FileType.AUDIO;
				internalUploadOption.filePath = option.filePath;
				internalUploadOption.channel = option.channel;
				internalUploadOption.isPublic = option.isPublic;
				internalUploadOption.mediaType = option.mediaType;

				internalUploadOptions.add(internalUploadOption);
			}
		}

		// A null config becomes a default ExtraConfig, which is sequential.
		internalUploadFileList(internalUploadOptions, extraConfig == null ? new ExtraConfig() : extraConfig);
	}

	public void uploadImageFileList(ArrayList<ImageUploadOption> options, ExtraConfig extraConfig,
									UploadFileListCallBack callBack) {
		this.mCallBack = callBack;

		if (options == null || options.size() == 0) {
			if (mCallBack != null)
				mCallBack.complete(null);
			return;
		}

		ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();

		for (ImageUploadOption option : options) {
			if (option != null) {
				InternalUploadOption internalUploadOption = new InternalUploadOption();
				internalUploadOption.fileType = FileType.IMAGE;
				internalUploadOption.filePath = option.filePath;
				internalUploadOption.channel = option.channel;
				internalUploadOption.isPublic = option.isPublic;

				// Under network class 2 the InternalUploadOption default of 200 KB stays;
				// otherwise the caller's maxSize is used, and a value of zero or less falls back
				// to 200 KB.
				if (ConnectivityUtil.getNetworkClassByType(CommonUtil.getContext()) != 2) {
					internalUploadOption.maxSize = option.maxSize <= 0 ? 200 * 1024 : option.maxSize;
				}

				internalUploadOption.needExif = option.needExif;
				// isImage makes internalUploadImageFile detect the media type from the file
				// itself, because no mediaType is copied for images.
				internalUploadOption.isImage = true;

				internalUploadOptions.add(internalUploadOption);
			}
		}

		internalUploadFileList(internalUploadOptions, extraConfig == null ? new ExtraConfig() : extraConfig);
	}

	/**
	 * The uploads are asynchronous, so the batch metric is logged just after they are started, not
	 * after they finish. In sequential mode only index 0 starts here; the internal callback starts
	 * each next index.
	 */
	private void internalUploadFileList(ArrayList<InternalUploadOption> options, ExtraConfig extraConfig) {

		if (extraConfig.isConcurrent) {
			for (int i = 0; i < options.size(); i++) {
				uploadImageFile(options, extraConfig, mInternalUploadCallBack, i);
			}
		} else {
			uploadImageFile(options, extraConfig, mInternalUploadCallBack, 0);
		}

		HashMap<String, String> extraLogInfo = new HashMap<>();
		// The first option's channel is reported as BU for the whole batch.
		extraLogInfo.put("BU", options.get(0).channel);
		extraLogInfo.put("img_count", String.valueOf(options.size()));
		extraLogInfo.put("hostAB", mUploadHostABTest);
		CtripActionLogUtil.logMetrics("o_img_upload", 0.0, extraLogInfo);
	}

	/**
	 * Runs for both audio and images: it logs a per-file metric, fetches a token for the file's
	 * type, then hands over to internalUploadImageFile, or reports a failure for this index.
	 */
	private void uploadImageFile(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
								 final InternalUploadCallBack callBack,
								 final int idx) {
		HashMap<String, String> extraLogInfo = new HashMap<>();
		InternalUploadOption internalImageUploadOption = options.get(idx);
		if (internalImageUploadOption != null) {
			extraLogInfo.put("BU", internalImageUploadOption.channel);
			// actualSize is still 0.0 at this point, because it is set only after the file has
			// been read.
			extraLogInfo.put("size", String.valueOf(internalImageUploadOption.actualSize));
			extraLogInfo.put("img", internalImageUploadOption.filePath);
			extraLogInfo.put("hostAB", mUploadHostABTest);
			CtripActionLogUtil.logMetrics("o_single_img_upload", 0.0, extraLogInfo);
		}
		final InternalUploadOption inUploadOption = options.get(idx);
		getToken(inUploadOption.fileType, new InternalCallBack() {
			@Override
			public void succeed(String result, int code) {

				// The token response body is used as the token exactly as received.
				internalUploadImageFile(options, extraConfig, new String(result), callBack, idx);
				LogUtils.d("audio getToken succeed:" + result );
			}

			@Override
			public void failed(Response response, Exception error) {
				LogUtils.e("audio getToken failed");
				if (callBack != null)
					callBack.internalUploadFailed(response, error, options, extraConfig, idx);
			}
		});
	}

	/**
	 * Builds the post for one file. It picks the media type, compresses a JPEG/PNG image when
	 * needed, reads the whole resulting file into memory, and fills an InternalUploadConf with
	 * offset 0 and the full length before calling uploadImage.
	 */
	private void internalUploadImageFile(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
										 String token, final InternalUploadCallBack callBack,
										 final int idx) {
		InternalUploadOption internalImageUploadOption = options.get(idx);
		String isPublic = "0";

		if (internalImageUploadOption.isPublic) {
			isPublic = "1";
		}

		ByteArrayOutputStream bos = null;

		String filePath = internalImageUploadOption.filePath;
		MediaType mediaType = internalImageUploadOption.mediaType;

		if (internalImageUploadOption.isImage) {
			// Decodes only the image bounds, which fills outMimeType without loading the pixels.
			mediaType = getMediaType(internalImageUploadOption.filePath);
		}

		if (mediaType != null && "image".equals(mediaType.type()) && ("jpeg".equals(mediaType.subtype()) || "png".equals(mediaType.subtype()))) {
			String fileName = getFileName(filePath);
			filePath = TEMP_FOLDER + "/thumbnail_" + fileName;
			// The path returned may be the original file (small file or empty paths) or null when
			// the write failed. A null makes the FileInputStream constructor throw, and the catch
			// below reports that as a failure for this index.
			filePath = compressImageByScaleSize(internalImageUploadOption.filePath, filePath, internalImageUploadOption.maxSize, internalImageUploadOption.needExif);
		}

		try {
			FileInputStream fis = new FileInputStream(filePath);
			bos = new ByteArrayOutputStream();
			int b;
			while ((b = fis.read()) != -1) {
				bos.write(b);

			}
			fis.close();

			InternalUploadConf uploadConf = new InternalUploadConf();
			uploadConf.channel = internalImageUploadOption.channel;
			uploadConf.isPublic = isPublic;
			uploadConf.mediaType = mediaType;
			uploadConf.token = token;
			uploadConf.content = bos.toByteArray();
			uploadConf.byteCount = uploadConf.content.length;
			uploadConf.offset = 0;

			// Size in KB for metrics, for example 307200 bytes gives 300.0.
			internalImageUploadOption.actualSize = ((double) (bos.size())) / 1024;
			internalImageUploadOption.startTime = System.currentTimeMillis();

			uploadImage(options, extraConfig, uploadConf, callBack, idx);

		} catch (Exception e) {
			LogUtils.d(TAG, "internalUploadImageFile Exception");
			if (callBack != null)
				callBack.internalUploadFailed(null, e, options, extraConfig, idx);
		}

		try {
			if (bos != null) {
				bos.close();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The upload URL carries channel, token and public ("1" or "0") as query parameters. The post
	 * sends byteCount bytes of content, starting at offset.
	 */
	private void uploadImage(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
							 final InternalUploadConf imageUploadConf, final InternalUploadCallBack callBack, final int idx) {
		final InternalUploadOption option = options.get(idx);
		String url = getUrl(option.fileType) + "upload?channel=" + imageUploadConf.channel + "&token=" + imageUploadConf.token + "&public=" + imageUploadConf.isPublic;
		LogUtils.d("audio uploadImage url:" + url );

		HashMap<String, String> headers = null;

		// Only non-image uploads get the Crc header, which holds the MD5 hex from getMd5 of the
		// full content.
		if (option.fileType != FileType.IMAGE) {
			headers = new HashMap<>();
			headers.put("Crc", getMd5(imageUploadConf.content));
		}

		// The same conf object, and so the same list, is passed to every resumed call, so the
		// count keeps growing across all retries of one file.
		final ArrayList<String> retryFlags = imageUploadConf.retryFlags;

		final long beginTime = System.currentTimeMillis();
		CtripHttpClient.asyncPostWithMediaContent(url, imageUploadConf.mediaType, imageUploadConf.content, imageUploadConf.offset,
				(int) imageUploadConf.byteCount, headers,
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request request, final IOException e1) {
						CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 0);
						if (callBack != null)
							callBack.internalUploadFailed(null, e1, options, extraConfig, idx);

						LogUtils.d(TAG, "upload Failed : " + idx);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						try {

							ResponseBody body = response.body();
							String result = body.string();
							// 206 means the upload is incomplete: the server is asked for its
							// offset and the remaining bytes are posted again.
							if (response.code() == 206) {
								CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 1);
								getUploadOffset(option.fileType, imageUploadConf.token, new InternalCallBack() {
									@Override
									public void succeed(String result, int code) {
										retryFlags.add(result);

										if (retryFlags.size() < DEFAULT_RETRY_TIMES) {

											// For example, content of 500000 bytes with the reply
											// "300000" gives offset 300000 and byteCount 200000. A
											// reply that is not a number throws here, and
											// getUploadOffset's catch turns that into a failure
											// report.
											int offset = Integer.parseInt(result);
											imageUploadConf.byteCount = imageUploadConf.content.length - offset;
											imageUploadConf.offset = offset;

											uploadImage(options, extraConfig, imageUploadConf, callBack, idx);

											LogUtils.d(TAG, "Retry : " + idx);
										} else {

											if (callBack != null)
												callBack.internalUploadFailed(null, new Exception("Retry times over!"), options, extraConfig, idx);

											LogUtils.d(TAG, "Retry times over : " + idx);
										}

									}

									@Override
									public void failed(Response response, Exception error) {
										if (callBack != null)
											callBack.internalUploadFailed(response, error, options, extraConfig, idx);

										LogUtils.d(TAG, "getOffset failed : " + idx);
									}
								});

								LogUtils.d(TAG, "upload Success with 206 : " + idx);

							} else if (response.code() == 200) {
								CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 1);
								if (callBack != null) {
									String url = "";
									String fileName = "";

									try {
										JSONObject jobj = new JSONObject(result);
										if (jobj != null) {
											url = jobj.optString("url");
											fileName = jobj.optString("file_name");
										}
									} catch (Exception ex) {
										LogUtils.e("200 getOffset failed : ");
									}


									callBack.internalUploadSucceed(options, extraConfig, url, fileName, idx);
								}

								LogUtils.d(TAG, "upload Success with 200 : " + idx);
							} else {
								CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 0);
								if (callBack != null)
									callBack.internalUploadFailed(response, null, options, extraConfig, idx);
							}

						} catch (Exception e) {
							if (callBack != null)
								callBack.internalUploadFailed(response, e, options, extraConfig, idx);

							LogUtils.d(TAG, "upload Success ===> Exception : " + idx);
						}
					}
				}, DEFAULT_TIMEOUT);
	}

	/**
	 * Status 1 is logged for performance as soon as any reply arrives; a reply that is not 2xx is
	 * then turned into an IOException and reported through failed.
	 */
	private void getToken(FileType fileType, final InternalCallBack callBack) {
		String url = getUrl(fileType) + "gettoken?clientid=" + clientId + "&ts=" + System.currentTimeMillis();
		final long beginTime = System.currentTimeMillis();
		LogUtils.d(TAG, "getToken begin !");
		CtripHttpClient.asyncGet(url, null,
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request request, final IOException e1) {
						if (callBack != null)
							callBack.failed(null, e1);

						LogUtils.d(TAG, "getToken failed !");
						CTChatLogWriteUtil.logApiPerformance("gettoken", beginTime, 0);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						CTChatLogWriteUtil.logApiPerformance("gettoken", beginTime, 1);
						try {

							ResponseBody body = response.body();
							String result = body.string();

							if (!response.isSuccessful())
								throw new IOException("Unexpected code " + response.code());
							if (callBack != null)
								callBack.succeed(result, response.code());
							LogUtils.d(TAG, "getToken Success !");
						} catch (Exception e) {
							if (callBack != null)
								callBack.failed(response, e);

							LogUtils.d(TAG, "getToken Success ===> Exception !");
						}
					}
				});
	}

	/**
	 * Unlike getToken, the status code is not checked: any reply body is passed to succeed, and
	 * uploadImage then parses it as the offset.
	 */
	private void getUploadOffset(FileType fileType, String token, final InternalCallBack callBack) {
		String url = getUrl(fileType) + "getoffset?token=" + token + "&ts=" + System.currentTimeMillis();

		CtripHttpClient.asyncGet(url, null,
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request request, final IOException e1) {
						if (callBack != null)
							callBack.failed(null, e1);

						LogUtils.d(TAG, "getOffset failed !");
					}

					@Override
					public void onResponse(Response response) throws IOException {
						try {

							ResponseBody body = response.body();
							String result = body.string();

							if (callBack != null)
								callBack.succeed(result, response.code());

							LogUtils.d(TAG, "getOffset Success !");
						} catch (Exception e) {
							if (callBack != null)
								callBack.failed(response, e);

							LogUtils.d(TAG, "getOffset Success ===> Exception !");
						}
					}
				});
	}

	/**
	 * Returns null for an empty path; otherwise it returns the type parsed from the MIME type that
	 * the bitmap decoder reports.
	 */
	private MediaType getMediaType(String filePath) {

		if (TextUtils.isEmpty(filePath))
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		String type = options.outMimeType;

		return MediaType.parse(type);
	}

	private interface InternalUploadCallBack {

		void internalUploadSucceed(ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, String url, String fileName, int idx);

		void internalUploadFailed(Response response, Exception error, ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, int idx);
	}

	private interface InternalCallBack {

		void succeed(String result, int code);

		void failed(Response response, Exception error);
	}

	/**
	 * Request state for one file's post; offset and byteCount are overwritten on each resume.
	 */
	private static class InternalUploadConf {
		String token;
		byte[] content;
		long byteCount;
		MediaType mediaType;
		int offset;
		String channel;
		String isPublic;
		ArrayList<String> retryFlags = new ArrayList<>();
	}


	/**
	 * A single instance per uploader. resultList collects successes and failures in the order they
	 * arrive, so in concurrent mode the order can differ from the option order; complete fires
	 * when its size equals the batch size.
	 */
	private InternalUploadCallBack mInternalUploadCallBack = new InternalUploadCallBack() {

		final ArrayList<UploadResultInfo> resultList = new ArrayList<>();

		@Override
		public void internalUploadSucceed(ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, String url, String fileName, int idx) {
			if (mCallBack == null)
				return;
			UploadResultInfo resultInfo = new UploadResultInfo();
			resultInfo.localFilePath = options.get(idx).filePath;
			resultInfo.remoteFilePath = url;
			resultInfo.remoteFileName = fileName;
			resultInfo.uploadResult = true;

			mCallBack.process(resultInfo);

			// 单个图片上传成功埋点
			HashMap<String, String> extraLogInfo = new HashMap<>();
			// Seconds since this file's post began, for example 2500 ms gives 2.5; the metric is
			// skipped when the value is not positive.
			double duration = ((double) (System.currentTimeMillis() - options.get(idx).startTime)) / 1000;
			InternalUploadOption option = options.get(idx);
			if (duration > 0 && option != null) {
				extraLogInfo.put("duration", String.valueOf(duration));
				extraLogInfo.put("BU", option.channel);
				extraLogInfo.put("size", String.valueOf(option.actualSize));
				extraLogInfo.put("img", option.filePath);
				extraLogInfo.put("hostAB", mUploadHostABTest);
				CtripActionLogUtil.logMetrics("o_single_img_upload_ok", 0.0, extraLogInfo);
			}
			resultList.add(resultInfo);
			if (resultList.size() == options.size()) {
				mCallBack.complete(resultList);
				// Batch cost is measured from the first option's startTime; addCompleteLog runs
				// only when the last report is a success.
				double cost = ((double) (System.currentTimeMillis() - options.get(0).startTime)) / 1000;
				addCompleteLog(resultList, option.channel, cost);
			} else {
				// In sequential mode the next index starts; the last file fills the list, so the
				// size check above stops the chain.
				if (!extraConfig.isConcurrent)
					uploadImageFile(options, extraConfig, mInternalUploadCallBack, idx + 1);
			}

		}

		@Override
		public void internalUploadFailed(Response response, Exception error, ArrayList<InternalUploadOption> options, ExtraConfig extraConfig, int idx) {
			if (mCallBack == null)
				return;
			UploadResultInfo resultInfo = new UploadResultInfo();
			resultInfo.localFilePath = options.get(idx).filePath;
			resultInfo.remoteFilePath = "";
			resultInfo.remoteFileName = "";
			resultInfo.uploadResult = false;

			mCallBack.process(resultInfo);

			// 单个图片上传失败埋点
			HashMap<String, String> extraLogInfo = new HashMap<>();
			InternalUploadOption option = options.get(idx);
			if (option != null) {
				extraLogInfo.put("BU", option.channel);
				extraLogInfo.put("size", String.valueOf(option.actualSize));
				extraLogInfo.put("img", option.filePath);
				// Combines the HTTP code and the exception message and cause, whichever are
				// present.
				StringBuilder errorSb = new StringBuilder();
				errorSb.append("FailReason : ");
				if (response != null)
					errorSb.append(response.code());
				if (error != null)
					errorSb.append(error.getMessage()).append(" & ").append(error.getCause());
				extraLogInfo.put("fail_reason", errorSb.toString());
				extraLogInfo.put("hostAB", mUploadHostABTest);
				CtripActionLogUtil.logMetrics("o_single_img_upload_fail", 0.0, extraLogInfo);
			}

			resultList.add(resultInfo);
			if (resultList.size() == options.size()) {
				mCallBack.complete(resultList);
			} else {
				if (!extraConfig.isConcurrent)
					uploadImageFile(options, extraConfig, mInternalUploadCallBack, idx + 1);
			}

		}

	};

	/**
	 * Logs o_img_upload_ok when every result succeeded, otherwise o_img_upload_fail; the loop
	 * stops at the first failure.
	 */
	private void addCompleteLog(ArrayList<UploadResultInfo> resultList, String channel, double duration) {
		if (resultList == null || resultList.size() == 0)
			return;

		HashMap<String, String> extraLogInfo = new HashMap<>();
		extraLogInfo.put("BU", channel);
		extraLogInfo.put("img_count", String.valueOf(resultList.size()));
		extraLogInfo.put("duration", String.valueOf(duration));

		boolean totalResult = true;

		for (int i = 0; i < resultList.size() && totalResult; i++) {
			if (totalResult) {
				totalResult = resultList.get(i).uploadResult;
			} else {
				totalResult = false;
			}
		}

		String action = "o_img_upload";
		if (totalResult) {
			action += "_ok";
		} else {
			action += "_fail";
		}
		extraLogInfo.put("hostAB", mUploadHostABTest);
		CtripActionLogUtil.logMetrics(action, 0.0, extraLogInfo);
	}


	/**
	 * Leaves files of at most BEST_SIZE bytes untouched. Otherwise it subsamples while decoding,
	 * scales exactly with a matrix, rotates by EXIF, writes JPEG at quality 80 to targetFilePath,
	 * and can copy GPS and date EXIF. It returns the target path, the source path, or null when
	 * the write fails.
	 */
	public static String compressImageByScaleSize(String filePath, String targetFilePath, int maxImageSize, boolean needExif) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(targetFilePath)) {
			return filePath;
		}

		try {
			File file = new File(filePath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// available() on a fresh FileInputStream is used as the file's byte size.
				int size = fis.available();
				fis.close();
				if (size <= BEST_SIZE) {
					return filePath;
				}
			}
		} catch (Exception e) {
		}

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		double bestHeightWidth = getBestHeightWidth(w, h);

		// For example, 4000x3000 gives 3.125, which truncates to inSampleSize 3; the decoder
		// rounds that down to a power of two, 2, and decodes 2000x1500.
		newOpts.inSampleSize = (int) (bestHeightWidth);
		newOpts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		// The factor is computed again on the decoded size, so 2000x1500 gives 1.5625, a scale of
		// 0.64 and a final 1280x960.
		bestHeightWidth = getBestHeightWidth(bitmap.getWidth(), bitmap.getHeight());
		float scale = 1.0F / (float) bestHeightWidth;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), scaleMatrix, true);

		LogUtils.d("compress", "scaleImage Width = " + bitmap.getWidth() + ", scaleImage Height = " + bitmap.getHeight());

		// Any rotated copy replaces the bitmap, and the copy before rotation is recycled.
		bitmap = redressRotate(bitmap, filePath);

		int qu = 80;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always encoded as JPEG, whatever the source format was.
		bitmap.compress(Bitmap.CompressFormat.JPEG, qu, baos);
		LogUtils.d("compress", "scaleImage size = " + baos.size() / 1024 + "M");


		File tempDiskFile = new File(targetFilePath);
		File dir = new File(tempDiskFile.getParent());
		// Creates the temp folder if it is missing, so the write below has a parent directory.
		dir.mkdirs();

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempDiskFile));
			bos.write(baos.toByteArray());
			bos.flush();
		} catch (IOException e1) {
			// A failed write returns null; the finally block still closes the stream and recycles
			// the bitmap.
			return null;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e1) {

			}

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		// Copies GPS latitude, longitude and their refs, plus DateTime, from the source into the
		// written file; any error is ignored.
		if (needExif) {
			try {
				ExifInterface oldExif = new ExifInterface(filePath);
				ExifInterface newExif = new ExifInterface(targetFilePath);
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
				newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
				newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME));
				newExif.saveAttributes();
			} catch (Exception ex) {

			}
		}

		return targetFilePath;
	}

	/**
	 * Returns the divisor that brings the image to BEST_LENGTH. If both sides are over 1280 and
	 * the aspect ratio is above 2, the narrow side is used (6000x1500 gives 1.171875). With a
	 * ratio of at most 2 the long side is used. One long side with a ratio above 2, such as
	 * 3000x1000, keeps 1.
	 */
	public static double getBestHeightWidth(int w, int h) {
		double bestHeightWidth = 1;
		if (h > BEST_LENGTH || w > BEST_LENGTH) {
			// 根据比例决定缩放倍数
			double zoom = 1;
			if ((h > BEST_LENGTH && w > BEST_LENGTH) && ((float) h / w > 2 || (float) w / h > 2)) {
				// 如果是全景图，则以窄的一边为标准
				if (h > w) {
					zoom = (1D) * w / BEST_LENGTH;
				} else {
					zoom = (1D) * h / BEST_LENGTH;
				}
			} else if ((float) h / w <= 2 && (float) w / h <= 2) {
				// 普通的大图，不是全景图，以长的一边为标准
				if (h > w) {
					zoom = (1D) * h / BEST_LENGTH;
				} else {
					zoom = (1D) * w / BEST_LENGTH;
				}
			}

			bestHeightWidth = zoom;
		}
		return bestHeightWidth;
	}

	/**
	 * Returns the same bitmap when EXIF gives no rotation; otherwise it returns the rotated copy
	 * and recycles the original.
	 */
	public static Bitmap redressRotate(Bitmap bmp, String path) {
		if (bmp == null)
			return null;
		int degree = getOrientationInDegree(path);
		if (degree != 0) {
			// 旋转图片
			Matrix m = new Matrix();
			m.preRotate(degree);
			Bitmap bm2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			if (bmp != bm2) {
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
				bmp = bm2;
			}

		}
		return bmp;
	}

	/**
	 * Only the 90, 180 and 270 EXIF orientations give a rotation; flips, undefined values and read
	 * errors all give 0.
	 */
	public static int getOrientationInDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
		}
		return degree;
	}

	/**
	 * Returns the text after the last "/"; a path without "/" is returned whole, because
	 * lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String getFileName(String url) {
		return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 获取文件MD5值
	 */
	private String getMd5(byte[] bt) {
		// Content over 10 MB is hashed as its first 5 MB followed by its last 5 MB; for example,
		// 12 MB hashes bytes 0–5 MB and 7–12 MB. The result is an empty string if MD5 is
		// unavailable.
		String resultString = "";
		try {
			byte[] bt2 = null;
			if (bt.length > 1024 * 1024 * 10) {
				bt2 = new byte[1024 * 1024 * 10];
				System.arraycopy(bt, 0, bt2, 0, 1024 * 1024 * 5);
				System.arraycopy(bt, bt.length - 1024 * 1024 * 5, bt2, 1024 * 1024 * 5, 1024 * 1024 * 5);
			} else {
				bt2 = bt;
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = byte2str(md.digest(bt2));
		} catch (NoSuchAlgorithmException e) {
		}
		return resultString;
	}

	/**
	 * Two lowercase hex digits per byte, high nibble first; the & 0xf removes sign extension, so
	 * byte -85 (0xAB) becomes "ab".
	 */
	public static String byte2str(byte[] b) {
		int len = b.length;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < len; i++) {
			result.append(hex[b[i] >>> 4 & 0xf]);
			result.append(hex[b[i] & 0xf]);
		}
		return result.toString();
	}

	static char[] hex = "0123456789abcdef".toCharArray();

	/**
	 * Reads the preference only while the static value is empty and a context exists, with "A" as
	 * the default, so the first successful read holds for every later instance.
	 */
	private void getUploadHostABResult(Context context) {
		if (StringUtil.emptyOrNull(mUploadHostABTest) && context != null) {
			SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("HomeABResult", Context.MODE_PRIVATE);
			mUploadHostABTest = sharedPreferences.getString("uploadHostABTest", "A");
		}
	}

}
