package ctrip.link.ctlocal.util;

/**
 * Tells a second tap that follows the first within 800 ms.
 */
public class DdtCheckDoubleClick {
    private static final long INTERVAL = 800;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
