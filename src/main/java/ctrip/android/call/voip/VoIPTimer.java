/*
 * Keeps a shared call-duration counter that ticks once a second and one pending timeout.
 * startCount posts voipTimer to a Handler after the given delay, and each run reposts itself for
 * one second later, increments duration and hands the new value to the callback on the UI thread.
 * endCount removes the posts and drops the callback but leaves duration readable. timeout replaces
 * any pending one-shot Timer and runs its callback on the sip thread.
 */
package ctrip.android.call.voip;

import android.os.Handler;
import android.os.SystemClock;

import ctrip.android.call.util.VoIPThreadUtils;
import ctrip.base.core.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VoIPTimer {

    private static VoIPTimer instance;

    private int duration = 0;

    public interface OnTimeOutCallback
    {
        void onTimeOut();
    }

    private Timer timer;

    private boolean running = false;

    private Runnable voipTimer = new Runnable() {
        @Override
        public void run() {

            if(timeHandler!= null) {
                // Example: startCount(cb, 0) delivers 1 at once, 2 about a second later, and so
                // on.
                timeHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
            }
            duration ++;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(onTimeCallback!= null) {
                        onTimeCallback.onTime(duration);
                    }
                }
            });
        }
    };

    /**
     * Handler() binds to the Looper of the thread that first calls instance(), so voipTimer runs
     * on that thread.
     */
    private Handler timeHandler = new Handler();

    public interface OnTimeCallback
    {
        void onTime(int dur);
    }

    private OnTimeCallback onTimeCallback;

    public static VoIPTimer instance(){
        if(instance == null){
            instance = new VoIPTimer();
        }
        return instance;
    }

    public void startCount(OnTimeCallback callback,long delay){
        this.duration = 0;
        this.onTimeCallback = callback;
        // A second startCount while running resets duration and swaps the callback but posts
        // nothing new, so only one chain ticks.
        if(!running && timeHandler != null) {
            timeHandler.postDelayed(voipTimer, delay);
            running = true;
        }
    }

    public void endCount(){
        if(timeHandler != null) {
            timeHandler.removeCallbacks(voipTimer);
        }
        running = false;
        this.onTimeCallback = null;
    }

    public int getDuration(){
        return duration;
    }

    public void timeout(long timeout, final OnTimeOutCallback callback)
    {
        // Cancels any earlier pending timeout, so only the latest callback can fire.
        clearTimout();
        final Timer oneShot = new Timer();
        timer = oneShot;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own Timer ends that Timer's thread after this single run.
                oneShot.cancel();
                VoIPThreadUtils.runOnSipThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTimeOut();
                    }
                });
            }
        },timeout);
    }

    public void clearTimout()
    {
        if(timer != null)
        {
            timer.cancel();
        }
    }
}
