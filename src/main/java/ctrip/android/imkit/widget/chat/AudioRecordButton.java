/*
 * Records voice messages with a press-and-hold gesture, using RecordManager as the recorder. A
 * long press stops playback, prepares recording with the current finish callback and registers a
 * screen-state receiver. Later finger moves switch between recording and want-to-cancel depending
 * on whether the finger has left the button area. Releasing finishes or cancels based on the last
 * state; a cancelled gesture, an audio error or the screen turning off also ends the recording.
 * changeState keeps the button's background, text and RecordManager dialog in step with
 * mCurrentState.
 */
package ctrip.android.imkit.widget.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.CtripChatStatusManager;
import ctrip.android.imkit.manager.RecordManager;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.manager.CTChatAudioManager;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.base.core.util.CommonUtil;

/**
 * for audio record button
 * 
 */
public class AudioRecordButton extends Button implements CTChatAudioManager.OnAudioErrorListener {

    /**
     * Extra margin in raw pixels, not dp, allowed above and below the button before a move counts
     * as a request to cancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Set only by the long-click listener and cleared by reset. Move and up events act on the
     * recording only while it is true.
     */
    private boolean isOnLongClick;
    private CTChatAudioFinishRecorderCallBack mListener;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_WANT_TO_CANCEL = 4;
    /**
     * Changed only through changeState, which ignores repeated states. This keeps a dialog from
     * being shown again on every move event.
     */
    private int mCurrentState = STATE_NORMAL;
    private ScreenBroadcastReceiver mScreenReceiver = null;
    private Context mContext = null;

    public AudioRecordButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                isOnLongClick = true;
                CTChatPlayerManager.getInstance(context).stop();
                // The callback passed is whatever mListener holds at the moment of the long press.
                // setAudioFinishRecorderListener therefore has to be called before the gesture
                // starts.
                RecordManager.getInstance(context).prepareAudio(context, mListener);
                // The screen receiver is registered once per long press. The up, cancel and
                // screen-off paths each unregister it.
                registerListener();
                return false;
            }
        });
     // Registers this button so that onError can cancel a recording that fails.
     RecordManager.getInstance(context).setAudioErrorListener(this);
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    /**
     * Set audio finish recorder callback
     * 
     * @param listener The CTChatAudioFinishRecorderCallBack
     * 
     */
    public void setAudioFinishRecorderListener(CTChatAudioFinishRecorderCallBack listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN during a voice call means the view receives no
                // further events from this gesture. As a result, no long press and no recording
                // can start.
                if (CtripChatStatusManager.isP2PCalling(getContext())) {
                    CommonUtil.showToast("当前正在语音通话中");

                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOnLongClick) {
                    // Each move re-checks the finger's position, so sliding out of the area and
                    // back in toggles between the cancel state and the recording state.
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // A short tap never started a recording, so it only resets the state and gets the
                // default click handling.
                if (!isOnLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }
                LogUtils.d("audio ACTION_UP:" + mCurrentState);
                // The last state reached by a move decides the result. If there was no move after
                // the long press, the state is still normal, so the recording is finished rather
                // than cancelled.
                if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    RecordManager.getInstance(mContext).cancelRecord(getContext());
                    unregisterListener();
                } else {
                    RecordManager.getInstance(mContext).finishRecord(getContext());
                    unregisterListener();
                }
                reset();

                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away (for example by a parent view), so a recording in
                // progress is discarded.
                if (isOnLongClick) {
                    RecordManager.getInstance(mContext).cancelRecord(getContext());
                    unregisterListener();
                }
                reset();
                break;
        }

        // ACTION_DOWN has to reach super so that its long-press timer starts; without it,
        // recording could never begin.
        return super.onTouchEvent(event);
    }

    /*
     * reset change to normal record style
     */
    public void reset() {
        isOnLongClick = false;
        changeState(STATE_NORMAL);
    }

    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // With a height of 100px, y=-51 or y=151 means cancel, while y=-50 through y=150 keeps
        // recording. Any x outside 0 to the width cancels.
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.chat_button_record_normal);
                    setText(R.string.chat_record_normal);
                    LogUtils.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.chat_button_recording);
                    setText(R.string.chat_recording);
                    // The recording dialog appears only on entering STATE_RECORDING, which happens
                    // on the first move after the long press.
                    RecordManager.getInstance(mContext).recordingDialog(mContext);
                    LogUtils.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.chat_button_recording);
                    setText(R.string.chat_record_normal);
                    RecordManager.getInstance(mContext).wantToCancelRecordDialog(mContext);
                    LogUtils.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_FINISHED:

                    break;
            }
        }
    }

    /**
     * Registered only while a long-press recording is in progress. A screen-off broadcast finishes
     * and keeps the recording instead of discarding it, then unregisters and resets.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context mContext, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // screen on
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // screen off
                RecordManager.getInstance(mContext).finishRecord(mContext);
                unregisterListener();
                reset();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // User has passed the lock screen
            }
        }
    }

    @Override
    public void onError() {
        // An audio error discards the current recording and returns the button to its normal look.
        if (getContext() != null) {
            RecordManager.getInstance(mContext).cancelRecord(getContext());
            reset();
        }

    }

    /**
     * unregister receiver
     */
    public void unregisterListener() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example after a screen-off already unregistered it. The exception is
        // caught and logged.
        try {
            mContext.unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
           LogUtils.e("error at unregisterListener AudioRecordButton", e.getMessage());
        }
    }

    /**
     * register receiver
     */
    private void registerListener() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);

        filter.addAction(Intent.ACTION_SCREEN_OFF);

        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

}
