/*
 * Routes Runnables to the main looper, to one named IO thread, to a ten-thread network pool, or to
 * a test worker fed by a blocking queue. All of these are created lazily on first use. The two
 * executors are created under a shared lock; the handler and the test thread are created without
 * one.
 */
package ctrip.android.imkit.utils;

import android.os.Handler;
import android.os.Looper;

import ctrip.foundation.util.StringUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {
    private static final String IO_THREAD_NAME = "imkit_io_thread";
    /**
     * Bound to the main looper, so every post runs on the UI thread whichever thread calls it.
     */
    private static Handler mainHandler;
    private static Executor ioExecutor;
    private static Executor networkExecutor;
    private static Object lock = new Object();

    /**
     * run something on ui thread
     */
    public static void runOnUiThread(Runnable r) {
        internalRunOnUiThread(r, 0);
    }

    /**
     * run something on ui thread
     *
     * @param delayMillis time delay
     */
    public static void runOnUiThread(Runnable r, long delayMillis) {
        internalRunOnUiThread(r, delayMillis);
    }

    /**
     * run something on ui thread the first
     */
    public static void runOnUiThreadAtFront(Runnable r) {
        // Called for its side effect of creating mainHandler before it is used directly.
        getMainHandler();
        mainHandler.postAtFrontOfQueue(r);
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void internalRunOnUiThread(Runnable r, long delayMillis) {
        getMainHandler();
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * run something on IO thread
     * Max thread 1
     */
    public static void runOnIO(Runnable r) {
        // A call made from the IO thread runs r inline instead of queuing it, so r finishes before
        // runOnIO returns. Any thread carrying this name is treated the same way.
        if (StringUtil.equals(Thread.currentThread().getName(), IO_THREAD_NAME)) {
            r.run();
        } else {
            getIOExecutor().execute(r);
        }
    }

    /**
     * run something on Network thread
     * Max thread 10
     */
    public static void runOnNetwork(Runnable r) {
        getNetworkExecutor().execute(r);
    }

    private static Executor getIOExecutor() {
        // The same lock guards both executor getters, so each executor is created at most once.
        synchronized (lock) {
            if (ioExecutor == null) {
                // A single worker thread runs tasks one at a time in submission order, and the
                // factory names it IO_THREAD_NAME so runOnIO can recognise it.
                ioExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, IO_THREAD_NAME);
                    }
                });
            }
            return ioExecutor;
        }
    }

    private static Executor getNetworkExecutor() {
        synchronized (lock) {
            if (networkExecutor == null) {
                // Ten fixed threads with an unbounded queue, so extra tasks wait rather than being
                // rejected.
                networkExecutor = Executors.newFixedThreadPool(10);
            }
            return networkExecutor;
        }
    }
    //==============================================================Test

    private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * Starts the worker if needed and enqueues r. The queue is unbounded, so put does not wait for
     * space.
     */
    public static void testPost(Runnable r) {
        startWorkThread();
        try {
            queue.put(r);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static Thread thread;

    private static Thread startWorkThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Runnable r;
                    // Takes and runs tasks forever in FIFO order; an interrupt during take is
                    // printed and the loop continues.
                    while (true) {
                        try {
                            r = queue.take();
                            r.run();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
        return thread;
    }
}
