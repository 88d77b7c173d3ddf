package com.talderex.daily.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jodd.datetime.JDateTime;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", local time) and as the app shows them.
 */
public final class DateUtils {

    private static final String[] PARSE_FORMATS = {"yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] WEEK_DAYS = {"星期一", "星期二", "星期三", "星期四", "星期五",
            "星期六", "星期日"};
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private DateUtils() {
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Tries the formats longest first; null when the text is null or none of them fits.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PARSE_FORMATS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * The key of a day's stream, e.g. "2000-01-01".
     */
    public static String getPrestoDate(JDateTime date) {
        return date.toString("YYYY-MM-DD");
    }

    /**
     * The text kept beside a millisecond time, e.g. "2000-01-01 08:30:00".
     */
    public static String getTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }

    /**
     * A list header such as "6月3日 星期三", the week day in smaller type.
     */
    public static CharSequence getPastHeaderDateSpan(JDateTime date) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(date.getMonth() + "月" + date.getDay() + "日  ");
        int start = sb.length();
        sb.append(WEEK_DAYS[date.getDayOfWeek() - 1]);
        sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前" today, then "昨天 08:30", "06-03 08:30" this year
     * and "2014-06-03" before. dayOnly drops the times ("今天", "昨天", "06-03"). Text that does
     * not parse is returned as it is.
     */
    public static String getSmartDateStr(String text, boolean dayOnly) {
        Date date = parseDate(text);
        if (date == null) {
            return text;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        long diff = now.getTimeInMillis() - then.getTimeInMillis();
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (sameYear && days == 0) {
            if (dayOnly) {
                return "今天";
            }
            if (diff < MINUTE) {
                return "刚刚";
            }
            return diff < HOUR ? diff / MINUTE + "分钟前" : diff / HOUR + "小时前";
        }
        if (sameYear && days == 1) {
            return dayOnly ? "昨天" : "昨天 " + format("HH:mm", date);
        }
        if (sameYear) {
            return format(dayOnly ? "MM-dd" : "MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd", date);
    }
}
