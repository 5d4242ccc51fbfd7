package ctrip.business;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the state of each running request by token, so a screen can cancel a request and the send
 * path can see it.
 */
public class ThreadStateManager {
    private static final ConcurrentHashMap<String, ThreadStateEnum> states = new ConcurrentHashMap<String, ThreadStateEnum>();

    public static void setThreadState(String token, ThreadStateEnum state) {
        if (token != null && state != null) {
            states.put(token, state);
        }
    }

    public static boolean isThreadStateCancel(String token) {
        return token != null && states.get(token) == ThreadStateEnum.cancel;
    }

    public static void removeThreadState(String token) {
        if (token != null) {
            states.remove(token);
        }
    }
}
