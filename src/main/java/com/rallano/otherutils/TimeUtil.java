package com.rallano.otherutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化工具
 */
public class TimeUtil {

    /**
     * 服务器时间格式，UTC，例如 2017-06-01T08:30:00.000Z
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private TimeUtil() {
    }

    /**
     * 服务器时间转成毫秒值；解析失败时返回本地当前时间
     */
    public static long serverTime2long(String serverTime) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(serverTime).getTime();
        } catch (ParseException e) {
            L.e("服务器时间解析错误：" + serverTime);
            return System.currentTimeMillis();
        }
    }

    /**
     * 聊天列表样式：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd，更早 yyyy-MM-dd；
     * detail 为 true 时日期后面再加上 HH:mm
     */
    public static String getChatTime(long timeMillis, boolean detail) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String hourMinute = format("HH:mm", timeMillis);
        if (isSameDay(time, today)) {
            return hourMinute;
        }
        if (isSameDay(time, yesterday)) {
            return "昨天 " + hourMinute;
        }
        String date;
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            date = format("MM-dd", timeMillis);
        } else {
            date = format("yyyy-MM-dd", timeMillis);
        }
        return detail ? date + " " + hourMinute : date;
    }

    /**
     * 日期，例如 06月01日
     */
    public static String getTime(long timeMillis) {
        return format("MM月dd日", timeMillis);
    }

    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
