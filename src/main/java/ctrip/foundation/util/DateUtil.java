package ctrip.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Times are shown in Beijing time. Format codes: 1 yyyyMMdd, 2 yyyy-MM-dd HH:mm:ss,
 * 3 yyyyMMddHHmm, 4 yyyyMMddHH, 5 yyyyMMddHHmmss, 6 yyyy-MM-dd, 7 yyyyMMddHHmmssSSS,
 * 14 yyyy/MM/dd HH:mm:ss. Levels of comparison follow the same codes (1 day, 5 second).
 */
public class DateUtil {
    public static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");

    private static String pattern(int type) {
        switch (type) {
            case 1: return "yyyyMMdd";
            case 2: return "yyyy-MM-dd HH:mm:ss";
            case 3: return "yyyyMMddHHmm";
            case 4: return "yyyyMMddHH";
            case 6: return "yyyy-MM-dd";
            case 7: return "yyyyMMddHHmmssSSS";
            case 14: return "yyyy/MM/dd HH:mm:ss";
            case 5:
            default: return "yyyyMMddHHmmss";
        }
    }

    private static SimpleDateFormat format(int type) {
        SimpleDateFormat f = new SimpleDateFormat(pattern(type), Locale.US);
        f.setTimeZone(BEIJING);
        return f;
    }

    /** The current (server-corrected) time. */
    public static Calendar getCurrentCalendar() {
        return CtripTime.getCurrentCalendar();
    }

    /** The device's own clock, in Beijing time. */
    public static Calendar getLocalCalendar() {
        return Calendar.getInstance(BEIJING);
    }

    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, int type) {
        if (calendar == null) {
            return "";
        }
        return format(type).format(calendar.getTime());
    }

    /** Current time as yyyyMMddHHmmss. */
    public static String getCurrentTime() {
        return getCalendarStrBySimpleDateFormat(getCurrentCalendar(), 5);
    }

    /** Current date as yyyyMMdd. */
    public static String getCurrentDate() {
        return getCalendarStrBySimpleDateFormat(getCurrentCalendar(), 1);
    }

    /** Parses a time string of the form yyyyMMdd[HH[mm[ss]]] (digits only). */
    public static Calendar getCalendarByDateTimeStr(String str) {
        if (StringUtil.emptyOrNull(str)) {
            return null;
        }
        String digits = str.replaceAll("[^0-9]", "");
        int type;
        if (digits.length() >= 17) {
            type = 7;
            digits = digits.substring(0, 17);
        } else if (digits.length() >= 14) {
            type = 5;
            digits = digits.substring(0, 14);
        } else if (digits.length() >= 12) {
            type = 3;
            digits = digits.substring(0, 12);
        } else if (digits.length() >= 10) {
            type = 4;
            digits = digits.substring(0, 10);
        } else {
            type = 1;
        }
        try {
            Date d = format(type).parse(digits);
            Calendar c = getLocalCalendar();
            c.setTime(d);
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Difference first - second in milliseconds, both cut to the given level. */
    public static long compareDateStringByLevel(String first, String second, int level) {
        Calendar a = getCalendarByDateTimeStr(first);
        Calendar b = getCalendarByDateTimeStr(second);
        if (a == null || b == null) {
            return 0;
        }
        return cut(a, level) - cut(b, level);
    }

    public static boolean firstDateStrAfterSecondDateStr(String first, String second, int level) {
        return compareDateStringByLevel(first, second, level) > 0;
    }

    private static long cut(Calendar c, int level) {
        Calendar copy = (Calendar) c.clone();
        copy.set(Calendar.MILLISECOND, 0);
        switch (level) {
            case 1:
            case 6:
                copy.set(Calendar.HOUR_OF_DAY, 0);
                copy.set(Calendar.MINUTE, 0);
                copy.set(Calendar.SECOND, 0);
                break;
            case 4:
                copy.set(Calendar.MINUTE, 0);
                copy.set(Calendar.SECOND, 0);
                break;
            case 3:
                copy.set(Calendar.SECOND, 0);
                break;
            default:
                break;
        }
        return copy.getTimeInMillis();
    }
}
