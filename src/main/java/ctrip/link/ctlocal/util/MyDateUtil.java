/*
 * Converts between date strings in fixed patterns, millisecond timestamps and a "0800" server
 * clock, using numeric pattern codes that getType maps to SimpleDateFormat patterns. Every parse
 * and format runs in the JVM default time zone. setBeijingTimeZone and setDefaultTimeZone replace
 * that zone for the whole process, so results depend on which of them ran last. The four
 * conversion methods shift timestamps by a fixed eight hours plus or minus TIME_DIFF, which is the
 * gap between the base offset and currentTimeZone, computed once at class load. Most failures are
 * printed and turned into "" or 0 rather than thrown.
 */
package ctrip.link.ctlocal.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyDateUtil {

    /**
     * Affects every SimpleDateFormat and Calendar created afterwards, here or anywhere else in the
     * process.
     */
    public static void setBeijingTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    public static void setDefaultTimeZone() {
        // The zone id comes from StaticData; if that throws, the exception is printed and the
        // previous default stays in place.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(StaticData.getCurrentTimeZone()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String time0800toPureStampStr(String time) {
        String pureTimeStr = "";
        // Null or empty input returns "" without any parsing.
        if (!TextUtils.isEmpty(time)) {
            pureTimeStr = time;
            try {
                pureTimeStr = pureTimeStr.replace("/Date(", "").replace(")/", "");//将/Date(1430095880000+0800)/ 版本时间转成普通时间戳
                // Drops the last five characters, which are the sign and four offset digits; input
                // shorter than five characters throws here, and the method then returns "".
                pureTimeStr = pureTimeStr.substring(0, pureTimeStr.length() - 5);//去掉时区字符串
            } catch (Exception e) {
                e.printStackTrace();
                pureTimeStr = "";
            }
        }
        return pureTimeStr;
    }

    public static String getTimeStrByFormatDate(String _formatDate, int simpleDateFormatType) {
        String timeLong = "";
        try {
            // An unknown code yields an empty pattern, which the check below treats as nothing to
            // parse, so the result stays "".
            String type = getType(simpleDateFormatType);
            if (!TextUtils.isEmpty(_formatDate) && !TextUtils.isEmpty(type)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type);
                Date date = simpleDateFormat.parse(_formatDate);
                // The text is read in the current default time zone, so the same input gives a
                // different number after that zone changes.
                timeLong = String.valueOf(date.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeLong;
    }

    public static long getTimeLongByFormatDate(String _formatData, int simpleDateFormatType) {
        // Zero is returned for empty input, an unknown code or text that does not match the
        // pattern, so callers cannot tell a failure from the epoch.
        long timeLong = 0;
        try {
            String type = getType(simpleDateFormatType);
            if (!TextUtils.isEmpty(_formatData) && !TextUtils.isEmpty(type)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type);
                Date date = simpleDateFormat.parse(_formatData);
                timeLong = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeLong;
    }

    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms.
     */
    private static final long TIME_FOR_8_HOURS = 8 * 60 * 60 * 1000;
    private static int standardTimeZone = 8;//作为时差换算的基准时区
    private static String currentTimeZone = "GMT+08:00";
    /**
     * Static initializers run in declaration order, after standardTimeZone and currentTimeZone are
     * set; placed above them, these calls would meet a null string during class loading.
     */
    public static final long TIME_DIFF = getTimeDiff();
    public static final int TIME_DIFF_HOUR = getTimeDiffHour();

    /**
     * 获得基准时区和当前时区的时长差 单位毫秒
     *
     * @return 时长差 单位毫秒
     */
    private static long getTimeDiff() {
        // Characters 3 to 5 of "GMT+08:00" are "+08", which parses to 8, so the difference is (8 −
        // 8) h = 0 ms. An offset such as "GMT-05:00" would give "-05", a difference of 13 h, which
        // is 46,800,000 ms.
        String timeStr = currentTimeZone.substring(3, 6);
        int timeZoneInt = 8;
        try {
            timeZoneInt = Integer.parseInt(timeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        long timeDiff = (long) (standardTimeZone - timeZoneInt) * 60 * 60 * 1000;
        return timeDiff;
    }

    private static int getTimeDiffHour() {
        String timeStr = currentTimeZone.substring(3, 6);
        // Same parse as getTimeDiff but kept in whole hours; 8 is the fallback when the three
        // characters are not a number.
        int timeZoneInt = 8;
        int timeDiff = 0;
        try {
            timeZoneInt = Integer.parseInt(timeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        timeDiff = standardTimeZone - timeZoneInt;
        return timeDiff;
    }

    //请注意区分下面几个方法的使用

    //1. 传入接口返回的格式化时间，返回本地时间的格式化时间
    public static String getLocalFormatDate(String _0800Stamp, int simpleDateFormatType) {
        String localFormatDate = "";
        if (!TextUtils.isEmpty(_0800Stamp)) {
            try {
                // Parse, add eight hours, subtract TIME_DIFF, then format with the same pattern.
                // Example: "2015-04-27 08:00:00" with code 2 and TIME_DIFF 0 becomes "2015-04-27
                // 16:00:00", because parse and format share the default zone and only the added
                // hours show.
                long long0800Stamp = getTimeLongByFormatDate(_0800Stamp, simpleDateFormatType);
                long0800Stamp = long0800Stamp + TIME_FOR_8_HOURS;
                long long_local = long0800Stamp - TIME_DIFF;
                localFormatDate = getFormatDateStrByTime(String.valueOf(long_local), simpleDateFormatType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localFormatDate;
    }

    //2. 传入接口返回的格式化时间，返回北京时间的格式化时间
    public static String getBeijingFormatDate(String _0800Stamp, int simpleDateFormatType) {
        String beijingFormatDate = "";
        if (!TextUtils.isEmpty(_0800Stamp)) {
            try {
                long long0800Stamp = getTimeLongByFormatDate(_0800Stamp, simpleDateFormatType);
                // Unlike getLocalFormatDate, this adds TIME_DIFF. The two results match while
                // TIME_DIFF is 0 and otherwise differ by twice that amount.
                long long_beijing = long0800Stamp + TIME_DIFF + TIME_FOR_8_HOURS;
                beijingFormatDate = getFormatDateStrByTime(String.valueOf(long_beijing), simpleDateFormatType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return beijingFormatDate;
    }

    //3. 传入接口返回0800时间戳，返回本地时间戳
    public static String getLocalTimeStamp(String _0800Stamp) {
        String localTimeStamp = "";
        if (!TextUtils.isEmpty(_0800Stamp)) {
            try {
                // A non-numeric stamp throws NumberFormatException, which is caught below, and the
                // result stays "".
                long long0800Stamp = Long.parseLong(_0800Stamp);
                long0800Stamp = long0800Stamp + TIME_FOR_8_HOURS;
                long long_local = long0800Stamp - TIME_DIFF;
                localTimeStamp = String.valueOf(long_local);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localTimeStamp;
    }

    //4. 传入本地时间戳，返回北京时间戳
    public static String getBeijingTimeStamp(String localTimeStamp) {
        String beijingTimeStamp = "";
        if (!TextUtils.isEmpty(localTimeStamp)) {
            try {
                long local = Long.parseLong(localTimeStamp);
                // Example with TIME_DIFF 0: 1430095880000 becomes 1430095880000 + 28,800,000 =
                // 1430124680000.
                long long_beijing = local + TIME_DIFF + TIME_FOR_8_HOURS;
                beijingTimeStamp = String.valueOf(long_beijing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return beijingTimeStamp;
    }

    public static SimpleDateFormat MySimpleDateFormat(int simpleDateFormatType) {
        SimpleDateFormat simpleDateFormat = null;
        // This method has no emptiness check, so an unknown code passes an empty pattern straight
        // to the constructor.
        String type = getType(simpleDateFormatType);
        simpleDateFormat = new SimpleDateFormat(type);
        return simpleDateFormat;
    }

    public static Calendar MyCalendarInstance() {
        // The instance takes whatever default time zone is current at the moment of the call.
        Calendar calendar = Calendar.getInstance();
        return calendar;
    }

    public static String getFormatDateStrByTime(Calendar calendar, int simpleDateFormatType) {
        String timeStr = "";
        try {
            String type = getType(simpleDateFormatType);
            // A null calendar or an unknown code returns "".
            if (!TextUtils.isEmpty(type) && calendar != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(type);
                timeStr = dateFormat.format(calendar.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static String getFormatDateStrByTime(String timeLong, int simpleDateFormatType) {
        String timeStr = "";
        try {
            String type = getType(simpleDateFormatType);
            if (!TextUtils.isEmpty(timeLong) && !TextUtils.isEmpty(type)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(type);
                // timeLong must be decimal milliseconds; text such as "abc" throws inside the try,
                // and the method returns "".
                Date date = new Date(Long.parseLong(timeLong));
                timeStr = dateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    private static String getType(int simpleDateFormatType) {
        String type = "";
        // Codes 1 to 19 map to patterns. Any other value falls through and returns "", which every
        // caller except MySimpleDateFormat treats as nothing to do.
        switch (simpleDateFormatType) {
            case 1:
                type = "yyyyMMddHHmmss";
                break;
            case 2:
                type = "yyyy-MM-dd HH:mm:ss";
                break;
            case 3:
                type = "yyyy-M-d HH:mm:ss";
                break;
            case 4:
                type = "yyyy-MM-dd HH:mm";
                break;
            case 5:
                type = "yyyy-M-d HH:mm";
                break;
            case 6:
                type = "yyyyMMdd";
                break;
            case 7:
                type = "yyyy-MM-dd";
                break;
            case 8:
                type = "yyyy-M-d";
                break;
            case 9:
                type = "yyyy年MM月dd日";
                break;
            case 10:
                type = "yyyy年M月d日";
                break;
            case 11:
                type = "M月d日";
                break;
            case 12:
                type = "HH:mm:ss";
                break;
            case 13:
                type = "HH:mm";
                break;
            case 14:
                type = "yyyy/MM/dd";
                break;
            case 15:
                type = "MM月dd日";
                break;
            case 16:
                type = "yyyy/MM/dd HH:mm:ss";
                break;
            case 17:
                type = "MM-dd";
                break;
            case 18:
                type = "yyyy.MM.dd";
                break;
            case 19:
                type = "yyyy-MM-dd HH:mm:ss.SSS";
                break;
        }
        return type;
    }
}
