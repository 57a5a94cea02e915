package base.utils;

import android.net.Uri;

import base.common.download.e.FileUtils;

/** Text checks and number/size/time formatting. */
public class StringUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isEmpty(String s) {
        return NetworkUtils.isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return NetworkUtils.isEmpty(s);
    }

    /** A byte count as "3.9MB", "576KB". */
    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    public static String formatFileSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /** The value of one query parameter of a URL, or null. */
    public static String getQueryValue(String url, String key) {
        return url == null ? null : Uri.parse(url).getQueryParameter(key);
    }

    /** 0 = days, 1 = hours, 2 = minutes: the largest unit a span of milliseconds fills. */
    public static int getTimeUnit(long millis) {
        return millis >= DAY ? 0 : millis >= HOUR ? 1 : 2;
    }

    /** A span of milliseconds counted in the unit getTimeUnit gives, e.g. "3". */
    public static String formatTimeValue(long millis) {
        long unit = new long[] {DAY, HOUR, MINUTE}[getTimeUnit(millis)];
        return String.valueOf(millis / unit);
    }

    /** A time in milliseconds as a date and time, e.g. "2016-05-04 13:07". */
    public static String formatTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
    }

    /** A span of milliseconds as hours and minutes, e.g. "2h05m". */
    public static String formatDuration(long millis) {
        return String.format("%dh%02dm", millis / HOUR, millis % HOUR / MINUTE);
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("\\+?[0-9][0-9 -]{5,18}[0-9]");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1[3-9][0-9]{9}");
    }
}
