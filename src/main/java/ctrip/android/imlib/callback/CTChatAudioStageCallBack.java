package ctrip.android.imlib.callback;

public interface CTChatAudioStageCallBack {
    void wellPrepared();

    void failedPrepares();
}
