package ctrip.android.imlib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker queues of the chat SDK: login, message sending, socket work, conversation fetching and
 * general background work each run on their own executor, so one slow job does not hold up the
 * others.
 */
public class ThreadUtils {
    private static final ExecutorService LOGIN = Executors.newSingleThreadExecutor();
    private static final ExecutorService SEND = Executors.newSingleThreadExecutor();
    private static final ExecutorService TCP = Executors.newSingleThreadExecutor();
    private static final ExecutorService CONVERSATION = Executors.newSingleThreadExecutor();
    private static final ExecutorService WORK = Executors.newCachedThreadPool();

    public static void loginWork(Runnable runnable) {
        LOGIN.execute(runnable);
    }

    public static void sendMsgWork(Runnable runnable) {
        SEND.execute(runnable);
    }

    public static void tcpWork(Runnable runnable) {
        TCP.execute(runnable);
    }

    public static void getCovWork(Runnable runnable) {
        CONVERSATION.execute(runnable);
    }

    public static void threadWork(Runnable runnable) {
        WORK.execute(runnable);
    }
}
