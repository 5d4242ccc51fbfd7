/*
 * Records a voice clip for an H5 page, uploads it and reports the outcome to the page's
 * BusinessResultListener. prepareAudio stores the listener and requests the microphone and storage
 * permissions. On grant, startRecord asks CTChatAudioManager to prepare, which answers through
 * wellPrepared or failedPrepares. Every state change runs as a mhandler message. A polling thread
 * adds 0.1 s to mTime every 100 ms and requests a level refresh, or a finish once maxTime is
 * reached. isRecording, mTime and mPollThread are shared between the handler thread and the
 * polling thread, with the instance lock guarding updates to mTime.
 */
package ctrip.android.imkit.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import ctrip.android.imlib.callback.CTChatAudioStageCallBack;
import ctrip.android.imlib.manager.CTChatAudioManager;
import ctrip.android.imlib.manager.CtripFileUploader;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;

import java.util.ArrayList;

import org.json.JSONObject;

public class H5RecordManager implements CTChatAudioStageCallBack
{
	private static H5RecordManager mInstance;
	private CTChatAudioManager mAudioManager;
	/**
	 * Elapsed recording seconds. The polling thread writes it under the instance lock, and the
	 * handler reads it when recording finishes.
	 */
	private volatile float mTime = 0;
	// 最长录音时长（秒）
	private float maxTime = 60;
	/**
	 * The last level read by the handler, reported by getVoiceLevel. It starts at 1, and reset()
	 * does not clear it.
	 */
	private int level = 1;
	// 是否正在录音
	private volatile boolean isRecording = false;
	// 当前有效的音量轮询线程
	private volatile Thread mPollThread;
	/**
	 * Used as the context for the permission request.
	 */
	private Activity activity;
	/**
	 * H5录音结果的回调
	 */
	private H5BusinessJob.BusinessResultListener audioListener;
	
	/**
	 * Each call replaces the kept Activity with the one passed in.
	 */
	public static H5RecordManager getInstance(Activity activity)
	{
		// The instance is created once under the class lock; once it exists, the outer check skips
		// locking.
		if (mInstance == null)
		{
			synchronized (H5RecordManager.class)
			{
				if (mInstance == null)
				{
					mInstance = new H5RecordManager(activity);
				}
			}
		}
		mInstance.activity = activity;
		return mInstance;
	}

	@Override
	public void wellPrepared() {
		// Forwards to mhandler, so the reaction runs on the handler's looper whatever thread the
		// audio manager calls from.
		mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	@Override
	public void failedPrepares() {
		mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED_FAILED);
	}
	
	private H5RecordManager(Activity activity)
	{
		this.activity = activity;
		mAudioManager = CTChatAudioManager.getInstance();
		// Registered once, since the constructor runs only for the single instance.
		mAudioManager.setOnAudioStageListener(this);
	}

	// 录音准备
	private static final int MSG_AUDIO_PREPARED = 0x111;
	// 显示录音
	private static final int MSG_VOICE_CHANGE = 0x112;
	private static final int STATE_TO_CANCEL = 0x113;
	private static final int MSG_RECOED_FINISHED = 0x114;
	// 录音准备失败
    private static final int MSG_AUDIO_PREPARED_FAILED = 0x115;
	/**
	 * Bound to the looper of the thread that first calls getInstance; every recording state
	 * transition runs there in order.
	 */
	private Handler mhandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
				// 录音准备
				case MSG_AUDIO_PREPARED:
					isRecording = true;
					// Assigning the new thread before starting it makes any earlier poller stop at
					// its next check.
					mPollThread = new Thread(mGetVoiceLevelRunnable);
					mPollThread.start();
					break;
				// 录音准备失败
				case MSG_AUDIO_PREPARED_FAILED:
					isRecording = false;
					mAudioManager.release();
					reset();
					// The audio is released and the state reset before the page gets resultCode
					// -1.
					failed(audioListener,null);
					break;
				// 显示录音
				case MSG_VOICE_CHANGE:
					// 调整语音录音音量
					level = mAudioManager.getVoiceLevel(7);
					break;
				// 取消录音
				case STATE_TO_CANCEL:
					// A cancel discards the recording and sends no result to the page.
					mAudioManager.cancel();
					isRecording = false;
					reset();
					break;
				// 录音完成
				case MSG_RECOED_FINISHED:
					// Guards against a second finish, such as the user's finishRecord arriving
					// together with the maxTime tick, so only one upload happens.
					if (!isRecording) {
						break;
					}
					isRecording = false;
					mAudioManager.release();
					// Duration is rounded to whole seconds: 12.4 gives 12 and 12.6 gives 13.
					finishedCallBack(Math.round(mTime));
					reset();
					break;
				
			}
		}
	};
	
	/**
	 * 准备H5录音
	 */
	public void prepareAudio(H5BusinessJob.BusinessResultListener audioListener){
		LogUtils.d("H5audio prepareAudio c" );
		this.audioListener = audioListener;
		requestAudioPermission();
	}

	/**
	 * 准备录音开始
	 */
	public void startRecord(){
		LogUtils.d("H5audio startRecord c" );
		// The outcome arrives later through wellPrepared or failedPrepares.
		mAudioManager.prepareAudio();
	}

	/**
	 * 取消录音
	 */
	public void cancelRecord(){
		LogUtils.d("H5audio cancelRecord c" );
		mhandler.sendEmptyMessage(STATE_TO_CANCEL);
	}


	/**
	 * 结束录音
	 */
	public void finishRecord(){
		LogUtils.d("H5audio finishRecord c" );
		mhandler.sendEmptyMessage(MSG_RECOED_FINISHED);
	}

	/**
	 * 重置录音的状态
	 */
	private synchronized void reset() {
		isRecording = false;
		mTime = 0f;
	}

	private void finishedCallBack(int duration) {
		final int completeCount;
		ArrayList<String> list = new ArrayList<String>();

		list.add(mAudioManager.getCurrentFilePath());
		// The list holds one path, so completeCount is 1, and the result is used only when exactly
		// one upload info comes back.
		completeCount = list.size();
		LogUtils.d("H5audio getCurrentFilePath:"+mAudioManager.getCurrentFilePath());

		CTChatRequestAPI.uploadVoiceFileList(list, new CtripFileUploader.UploadFileListCallBack() {

			@Override
			public void process(CtripFileUploader.UploadResultInfo info) {
			}

			@Override
			public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
				LogUtils.d("H5audio uploadVoice complete--infoList-" + infoList.size());
				String servicePath = null;
				if (infoList != null && completeCount == infoList.size()) {
					try {
						// Only the first result's remote path is used, and only when its
						// uploadResult is true. Any exception leaves servicePath null.
						CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
						if (uploadResultInfo.uploadResult) {
							servicePath = uploadResultInfo.remoteFilePath;
							LogUtils.d("H5audio uploadVoice servicePath---" + servicePath);
						}
					} catch (Exception e) {
					}
				}
				LogUtils.d("H5audio uploadVoice servicePath-22--" + newAudioUrl(servicePath, ".aac"));
				// A null or empty remote path is reported as failure with resultCode -1.
				if(TextUtils.isEmpty(servicePath)){
					failed(audioListener,null);
				}else {
					try {
							JSONObject outJsonObj = new JSONObject();
							// Success and failure are both sent with BusinessResultCode_Sucess;
							// the page tells them apart by resultCode 1 or -1.
							outJsonObj.put("url", newAudioUrl(servicePath, ".aac"));
                            outJsonObj.put("duration",duration);
                            outJsonObj.put("resultCode", 1);
						if(audioListener != null){
							audioListener.businessResult(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
						}
					} catch (Exception e) {
						failed(audioListener, null);
					}
				}
			}

		});
	}

	/**
	 * 录音的音量
	 */
	public int getVoiceLevel(H5BusinessJob.BusinessResultListener audioListener){
		// Reports the last level under "voicePower" to the listener passed in, not the stored one,
		// and also returns it.
		JSONObject outJsonObj = new JSONObject();
		try {
			outJsonObj.put("voicePower", level);
		} catch (Exception e) {
			failed(audioListener,outJsonObj);        	
		}
		if(audioListener != null){
			audioListener.businessResult(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj, null);
		}
		return level;
	}

	/**
	 * With a null outJsonObj it sends {"resultCode": -1}; a given object is sent as is. Nothing is
	 * sent when the listener is null.
	 */
	private void failed(H5BusinessJob.BusinessResultListener audioListener, JSONObject outJsonObj) {
		if(audioListener != null){
			if(outJsonObj == null){
				try {
					outJsonObj = new JSONObject();
					outJsonObj.put("resultCode", -1);
				}catch (Exception e){
					
				}
			}
			audioListener.businessResult(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess, outJsonObj,  null);
		}
	}

	/**
	 * 获取录音的权限
	 */
	private void requestAudioPermission() {
		String[] permissions = new String[]{
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
				};

		// The grant, deny or error outcome arrives through the listener below.
		PermissionsDispatcher.checkPermissions(activity, 2021, new PermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
				// Anything other than a two-entry permission list counts as failure.
				if(permissions == null || permissions.length != 2){
					failed(audioListener,null);
					LogUtils.d("H5audio onPermissionsGranted -33-");
				}else {
					// Recording starts only when the granted pair is exactly these two
					// permissions, in either order.
					if ((permissions[0] == Manifest.permission.RECORD_AUDIO && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)||
							(permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && permissions[1] == Manifest.permission.RECORD_AUDIO)) {
						startRecord();
						LogUtils.d("H5audio onPermissionsGranted -11-");
					}
					LogUtils.d("H5audio onPermissionsGranted -22-");
				}
			}

			@Override
			public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
				failed(audioListener,null);
				LogUtils.d("H5audio onPermissionsDenied --");
			}

			@Override
			public void onShowRequestPermissionRationale(int requestCode, boolean ignore, String... permissions) {
				LogUtils.d("H5audio onShowRequestPermissionRationale --");
			}

			@Override
			public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
				failed(audioListener, null);
				LogUtils.d("H5audio onPermissionsError --");
			}
		}, permissions);
	}

	/**
	 * 将音频地址的文件后缀替换为指定后缀
	 */
	private static String newAudioUrl(String fileUrl, String suffixes) {
		// Swaps the part after the last dot, so "voice/123.amr" becomes "voice/123.aac". Null,
		// empty, dotless strings and strings whose only dot is at index 0 are returned unchanged.
		if (!TextUtils.isEmpty(fileUrl)) {
			int index = fileUrl.lastIndexOf(".");
			if (index > 0) {
				fileUrl = fileUrl.substring(0, index) + suffixes;
			}
		}
		return fileUrl;
	}
	
	
	/** 录音期间定时刷新音量，并在超过最长时长时结束录音  */
	private Runnable mGetVoiceLevelRunnable = new Runnable(){
        @Override
        public void run() {
        	while(isRecording && mPollThread == Thread.currentThread()){
	            try {
	                Thread.sleep(100);
	                synchronized (H5RecordManager.this) {
	                	// Re-checks after sleeping, so a reset or a newer poller started during
	                	// the sleep stops this thread without one more tick.
	                	if (!isRecording || mPollThread != Thread.currentThread()) break;
	                	mTime+=0.1f;
	                	// Below the limit, each tick asks for a level refresh. At or past the
	                	// limit, each tick asks to finish until the handler clears isRecording,
	                	// and the handler's guard ignores the repeats.
	                	if(mTime < maxTime)
	                	{
	                		mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
	                	}
	                	else
	                	{
	                		mhandler.sendEmptyMessage(MSG_RECOED_FINISHED);
	                	}
	                }
	            } catch (InterruptedException e) {
	                // An interrupt is only printed; the loop keeps going while its conditions
	                // hold.
	                e.printStackTrace();
	            }               
        	}
        }
    }; 
}
