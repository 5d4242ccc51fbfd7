/*
 * Turns epoch-millisecond timestamps into display strings for chat messages: just now, N minutes
 * or hours ago, yesterday, a weekday name, or a full date. buildTimeString works from the raw
 * millisecond gap to now and a weekday index from getXctsMaxValue. That call also stores weekday
 * names in static fields that buildTimeString then reads, so it must run first.
 * buildSimpleTimeString and the isToday, isTheDay, dayBegin and dayEnd chain compare calendar days
 * in the default time zone. buildShortTimeString compares year and day-of-year in the
 * Asia/Shanghai zone.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;

import ctrip.android.tour.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /** 一分钟的毫秒数 */
    public static final int MINUTE = 60 * 1000;

    /** 一小时的毫秒数 */
    public static final int HOUR = 60 * MINUTE;

    /** 一天的毫秒数 */
    public static final int DAY = 24 * HOUR;

    public static final String DATE_FORMAT_HH_MM = "HH:mm";

    /**
     * Shows HH:mm for a timestamp inside today's default-zone day and the yesterday resource
     * string for one inside yesterday's. Anything else shows as yyyy-MM-dd, including timestamps
     * after today.
     */
    public static String buildSimpleTimeString(Context context, long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        // Only the instant of Shanghai now minus one day is used, because isTheDay rebuilds the
        // day bounds in the default zone.
        Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String result;
        if (TimeUtil.isToday(date)) {//今天
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HH_MM,  Locale.getDefault());
            result = sdf.format(new Date(timestamp));
        } else if (TimeUtil.isTheDay(date, yesterday.getTime())) {//昨天
            result = context.getString(R.string.cttour_chat_chat_last_day);
        } else {//之前(昨天之前)
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd",  Locale.getDefault());
            result = sdf.format(new Date(timestamp));
        }

        return result;
    }

    /**
     * Branches are checked in order, so a 90-minute gap gives xctsMin 90 and xctsHour 1 and shows
     * as one hour ago. A timestamp ahead of now shows as just now.
     */
    public static String buildTimeString(Context context, long timestamp){
        //北京时间
        Calendar localCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // getTimeInMillis is epoch time, so the zone chosen above changes neither this value nor
        // skip.
        long localTime = localCal.getTimeInMillis();

        long skip = localTime - timestamp;
        //计算毫秒值与多少分钟相差
        int xctsMin = (int) (skip / MINUTE);
        //计算毫秒值与多少小时相差
        int xctsHour = (int) (skip / HOUR);
        //计算毫秒值与多少天相差
        int xctsDay = (int) (skip / DAY);
        //时间差毫秒值与一天时间相差
        long timeStampDayReduce = skip % DAY;
        //当前时间毫秒值与一天时间误差
        long timeDayZero = localTime % DAY;
        String value = null;//返回结果
        //得到结果数值对应的周几
        int xctsMax = getXctsMaxValue(context, localTime,timestamp);
        //根据差值生成返回的对应字符串
        if (xctsMin < 1) {//当天
            value = context.getString(R.string.cttour_chat_chat_just_now);
        } else if (1 <= xctsMin && xctsMin < 60) {//当天
            value = xctsMin + context.getString(R.string.cttour_chat_chat_minute_ago);
        } else if (1 <= xctsHour && xctsHour < 24) {//当天
            value = xctsHour + context.getString(R.string.cttour_chat_chat_hour_ago);
        } else if (1 == xctsDay && (timeStampDayReduce - timeDayZero - 8*60*60*1000 <= 0 || timeStampDayReduce + 16*60*60*1000 - timeDayZero <= 0)) {//昨天
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HH_MM,  Locale.getDefault());
            value = context.getString(R.string.cttour_chat_chat_last_day) + sdf.format(new Date(timestamp));
        } else if (((xctsMax > 0 && xctsMax > xctsDay) && 1 < xctsDay) || (xctsMax > 0 && 1 == xctsDay && (timeStampDayReduce - timeDayZero - 8*60*60*1000 > 0 || timeStampDayReduce + 16*60*60*1000 - timeDayZero > 0)) || (xctsMax == xctsDay && (timeStampDayReduce - timeDayZero - 8*60*60*1000 <= 0 || timeStampDayReduce + 16*60*60*1000 - timeDayZero <= 0))) {//当周
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HH_MM,  Locale.getDefault());
            value = timeStampWeek + sdf.format(new Date(timestamp));
        } else if ((xctsMax < xctsDay) || (xctsMax == xctsDay && !(timeStampDayReduce - timeDayZero - 8*60*60*1000 <= 0 && timeStampDayReduce + 16*60*60*1000 - timeDayZero <= 0))) {//显示年月日
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.getDefault());
            value = sdf.format(new Date(timestamp));
        }
        return value;
    }

    /**
     * A timestamp with the same Shanghai year and day-of-year gives HH:mm. Another day of that
     * year gives MM-dd HH:mm, and any other year gives the full date. The formatters themselves
     * use the default zone.
     */
    public static String buildShortTimeString(Context context, long timestamp){
        Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTimeInMillis(timestamp);
        String timeString ;
        if(calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HH_MM, Locale.getDefault());
            timeString = sdf.format(new Date(timestamp));
        } else if(calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            timeString = sdf.format(new Date(timestamp));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            timeString = sdf.format(new Date(timestamp));
        }
        return timeString;
    }

    /**
     * format is a SimpleDateFormat pattern applied with the default locale; an invalid pattern
     * makes the constructor throw IllegalArgumentException.
     */
    public static String getCurrentTime(String format) {
        System.currentTimeMillis();
        SimpleDateFormat dateFormat=new SimpleDateFormat(format);
        Date date=new Date(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    /**
     * d must not be null, since its getTime is called.
     */
    public static String buildShortTimeString(Context context ,Date d){
        return buildShortTimeString(context,d.getTime());
    }

    /**
     * Overwritten by each getXctsMaxValue call, so these hold the names from the most recent call
     * only.
     */
    private static String currentWeek = "";
    private static String timeStampWeek = "";

    /**
     * 传递两个时间参数，一个是当前时间，另一个是message传递的消息中服务端时间
     * @param localTime 当前时间
     * @param timestamp 消息中时间戳
     * @return 前一个与后一个差距最大的星期的值
     */
    public static int getXctsMaxValue(Context context, long localTime , long timestamp) {
        // Both calendars use the default zone, so the weekday names follow the device zone rather
        // than Asia/Shanghai.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarMsg = Calendar.getInstance();
        calendar.setTimeInMillis(localTime);
        calendarMsg.setTimeInMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        currentWeek = sdf.format(calendar.getTime());
        timeStampWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendarMsg.getTime());
        // Compares the full weekday name of now, as formatted in the default locale, with resource
        // strings, so a match needs the two to agree.
        if (currentWeek.equals(context.getString(R.string.cttour_chat_chat_week_wednesday)))
            return 2;
        if (currentWeek.equals(context.getString(R.string.cttour_chat_chat_week_thursday)))
            return 3;
        if (currentWeek.equals(context.getString(R.string.cttour_chat_chat_week_friday)))
            return 4;
        if (currentWeek.equals(context.getString(R.string.cttour_chat_chat_week_saturday)))
            return 5;
        if (currentWeek.equals(context.getString(R.string.cttour_chat_chat_week_sunday)))
            return 6;
        // Monday, Tuesday and any name matching no resource string end here.
        return -1;
    }

    /**
     * 刷新消息时间
     */
    public static String buildRefreshTimeString(long timestamp) {
        // HH is a 24-hour hour, so 14:05 prints as 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.getDefault());
        String formatString = sdf.format(new Date(timestamp));
        return formatString;
    }

    /**
     * 判断给定日期是否在今天
     */
    public static boolean isToday(Date date) {
        return isTheDay(date, getNow());
    }

    /**
     * 获取当前时间
     */
    public static Date getNow() {
        Date currentTime = new Date();
        return currentTime;
    }

    /**
     * 判断给定日期是否是指定的哪一天
     */
    public static boolean isTheDay(Date date, Date day) {
        // Both bounds are inclusive, and dayEnd stops at 23:59:59.999, so the range covers the
        // whole default-zone day with no gap before the next midnight.
        return date.getTime() >= dayBegin(day).getTime()
                && date.getTime() <= dayEnd(day).getTime();
    }

    /**
     * 获取指定日期的0分0秒的时间
     */
    public static Date dayBegin(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 获取指定日期的23时59分59秒的时间
     */
    public static Date dayEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

}
