package ctrip.android.imlib.callback;

/**
 * Audio playback stages.
 */
public interface CTChatPalyCallBack {
    void onPrepared();

    void onComplete();

    void onPause();

    void onResume();

    void onStop();

    void onError();
}
