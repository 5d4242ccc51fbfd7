package ctrip.foundation.util;

import java.util.Calendar;

/**
 * Server-corrected clock: once the server time is known, the current calendar is shifted by the
 * difference between server and device clocks.
 */
public class CtripTime {
    private static long timeDiff = 0;
    private static boolean fetched = false;

    public static void initServerTime(long serverTimeMillis) {
        timeDiff = serverTimeMillis - System.currentTimeMillis();
        fetched = true;
    }

    public static boolean isFetchTime() {
        return fetched;
    }

    public static Calendar getCurrentCalendar() {
        Calendar c = Calendar.getInstance(DateUtil.BEIJING);
        c.setTimeInMillis(System.currentTimeMillis() + timeDiff);
        return c;
    }
}
