package ctrip.android.imkit.manager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatAudioStageCallBack;
import ctrip.android.imlib.manager.CTChatAudioManager;
import ctrip.android.imlib.utils.LogUtils;

/**
 * Voice recording of the chat input: starts the recorder, shows the recording hint, and hands the
 * finished file and its length to the callback. Recordings shorter than a second are dropped.
 */
public class RecordManager implements CTChatAudioStageCallBack {
    private static final float MIN_SECONDS = 1f;
    private static RecordManager instance;

    private final CTChatAudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CTChatAudioFinishRecorderCallBack finishCallBack;
    private Dialog dialog;
    private TextView dialogText;
    private long startTime;
    private boolean recording;

    private RecordManager() {
        audioManager = CTChatAudioManager.getInstance();
        audioManager.setOnAudioStageListener(this);
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void setAudioErrorListener(CTChatAudioManager.OnAudioErrorListener listener) {
        audioManager.setAudioErrorListener(listener);
    }

    public void prepareAudio(Context context, CTChatAudioFinishRecorderCallBack callBack) {
        finishCallBack = callBack;
        audioManager.setOnAudioStageListener(this);
        audioManager.prepareAudio();
    }

    @Override
    public void wellPrepared() {
        recording = true;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void failedPrepares() {
        recording = false;
        LogUtils.e("RecordManager: recorder could not start");
    }

    /** Shows the hint while recording. */
    public void recordingDialog(Context context) {
        showDialog(context, "手指上滑，取消发送");
    }

    /** Shows the hint that releasing now cancels. */
    public void wantToCancelRecordDialog(Context context) {
        showDialog(context, "松开手指，取消发送");
    }

    public void finishRecord(Context context) {
        dismissDialog();
        if (!recording) {
            audioManager.cancel();
            return;
        }
        recording = false;
        final float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        if (seconds < MIN_SECONDS) {
            audioManager.cancel();
            return;
        }
        audioManager.release();
        final String path = audioManager.getCurrentFilePath();
        if (finishCallBack != null) {
            finishCallBack.onFinished(seconds, path);
        }
    }

    public void cancelRecord(Context context) {
        dismissDialog();
        recording = false;
        audioManager.cancel();
    }

    private void showDialog(final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog == null || dialogText.getContext() != context) {
                        dialog = new Dialog(context);
                        dialogText = new TextView(context);
                        dialogText.setGravity(Gravity.CENTER);
                        dialogText.setPadding(40, 40, 40, 40);
                        dialog.setContentView(dialogText);
                    }
                    dialogText.setText(text);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.e("RecordManager dialog: " + e.getMessage());
                }
            }
        });
    }

    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
