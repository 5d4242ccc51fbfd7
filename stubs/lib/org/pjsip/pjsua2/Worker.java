// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** The stack's own thread: every callback (registration, call state, media) is delivered on it. */
final class Worker {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pjsua2-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private Worker() {
    }

    static void post(final Runnable r, long delayMs) {
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    Endpoint.log("callback failed: " + e);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
