package ctrip.android.imlib.callback;

public interface CTChatAudioFinishRecorderCallBack {
    void onFinished(float seconds, String filePath);
}
