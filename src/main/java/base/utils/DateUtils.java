package base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates as text. */
public class DateUtils {

    /** A time given in seconds since 1970 as "yyyy-MM-dd HH:mm". */
    public static String formatTimestamp(long seconds) {
        return formatDate(seconds * 1000, "yyyy-MM-dd HH:mm");
    }

    /** The date days away from today (-1 = yesterday) in pattern. */
    public static String formatDayOffset(int days, String pattern) {
        return formatDate(System.currentTimeMillis() + days * 24L * 3600 * 1000, pattern);
    }

    public static String formatToday(String pattern) {
        return formatDate(pattern);
    }

    /** Now in pattern. */
    public static String formatDate(String pattern) {
        return formatDate(System.currentTimeMillis(), pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String format(long millis, String pattern) {
        return formatDate(millis, pattern);
    }
}
