package com.zenbetra.taste.util;

import com.zenbetra.taste.app.TApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Millisecond time as "2016.05.01".
     */
    public static String toDotDateString(long time) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Describes a millisecond time relative to the server-aligned now: under a minute "刚刚",
     * then "N分钟前", "N小时前" within a day, "昨天" for the calendar day before, "M月d日" within
     * the same year and "yyyy年M月d日" before that.
     */
    public static String dateDescribe(long time) {
        long now = TApplication.getSystemTime();
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(time));
    }
}
