/*
 * Runs tasks one at a time, in submission order, on a single worker thread fed by an unbounded
 * FIFO queue. The delayed variant waits on a Timer thread and then submits through the same path.
 */
package ctrip.android.call.util;

import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class VoIPThreadUtils {

    private static final String THREAD_NAME = "voip_thread";

    private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private static Thread thread;

    /**
     * 这个方法用来把voip任务丢到voip线程执行
     */
    public static void runOnSipThread(Runnable runnable) {
        // The worker is recognized by name, so a call made from inside a running task executes
        // immediately, ahead of queued tasks.
        if (TextUtils.equals(THREAD_NAME, Thread.currentThread().getName())) {
            runnable.run();
        } else {
            // The thread must exist before the put; startWorkThread is synchronized, so only one
            // worker is created.
            startWorkThread();
            try {
                // The queue is unbounded, so put does not wait for space; if the put is
                // interrupted, the task is not queued.
                queue.put(runnable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void runOnSipThread(final Runnable runnable, long delay) {
        // Each call creates its own Timer thread, and cancel ends it after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnSipThread(runnable);
            }
        }, delay);
    }

    //线程稍后会用来执行SIP接口调用
    private static synchronized Thread startWorkThread() {
        // Starts the single worker lazily. Its loop never ends: an interrupt or an exception thrown
        // by a task is logged and the next task is taken.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Runnable runnable = queue.take();
                            runnable.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, THREAD_NAME);
            thread.start();
        }
        return thread;
    }
}
