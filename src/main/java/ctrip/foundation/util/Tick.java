package ctrip.foundation.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Timing probes: start(name) ... end() measure a step on the calling thread and log its duration.
 */
public class Tick {
    private static final ThreadLocal<Deque<Object[]>> STACK = new ThreadLocal<Deque<Object[]>>() {
        @Override
        protected Deque<Object[]> initialValue() {
            return new ArrayDeque<Object[]>();
        }
    };

    public static void start(String name) {
        STACK.get().push(new Object[]{name, System.currentTimeMillis()});
    }

    public static void end() {
        Object[] top = STACK.get().poll();
        if (top != null) {
            long cost = System.currentTimeMillis() - (Long) top[1];
            LogUtil.d("Tick", top[0] + " cost " + cost + "ms");
        }
    }
}
