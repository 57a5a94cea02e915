/*
 * Turns a Gregorian date into a lunar month-and-day label by counting days since the lunar new
 * year of 1900, subtracting whole lunar years and then months, with each year's month lengths and
 * leap month read from one packed table entry. epochDay gives the day count, info guards the table
 * bound, and the length helpers all read through it.
 */
package com.taldalia.commonres.lunar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Chinese lunar-calendar labels for Gregorian dates, e.g. 2000-02-05 gives "正月初一", a day of a
 * leap month "闰四月初二". Covers the years the table holds (1900-2100), which spans what
 * DateTimePicker offers (1901-2099).
 */
public class LunarFormatter {

    /**
     * One entry per lunar year from 1900: bits 0-3 the leap month (0 for none), bits 4-15 the
     * length of months 1 to 12 (bit 15 for month 1; set = 30 days, clear = 29), bit 16 the length
     * of the leap month.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520 // 2100
    };

    /**
     * Lunar year of LUNAR_INFO[0]; info subtracts it to index the table.
     */
    private static final int FIRST_YEAR = 1900;
    /** Epoch day of 1900-01-31, the first day of the first lunar month of 1900. */
    private static final long FIRST_DAY = epochDay(1900, 1, 31);

    /**
     * Indexed by month - 1; the eleventh and twelfth months have their own names instead of
     * numbers.
     */
    private static final String[] MONTHS = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
    };
    /**
     * DIGITS[n - 1] is the character for n.
     */
    private static final String[] DIGITS = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    /**
     * @param month1to12 the Gregorian month, 1 for January
     * @return the lunar month and day, e.g. "腊月三十", with "闰" before a leap month
     */
    public static String format(int year, int month1to12, int day) {
        long offset = epochDay(year, month1to12, day) - FIRST_DAY;
        // Dates before the first entry's new year have no lunar year in the table.
        if (offset < 0) {
            throw new IllegalArgumentException("Date before 1900-01-31: " + year + "-" + month1to12 + "-" + day);
        }
        int lunarYear = FIRST_YEAR;
        // Each pass drops one whole lunar year; afterwards offset is the day within lunarYear,
        // counted from 0.
        while (offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        int leap = leapMonth(lunarYear);
        // A leap month comes right after the ordinary month of the same number, so with leap 4 the
        // order is fourth month, leap fourth month, fifth month.
        for (int month = 1; month <= 12; month++) {
            if (offset < monthDays(lunarYear, month)) {
                // offset is 0-based, so offset 0 is day 1.
                return label(month, false, (int) offset + 1);
            }
            offset -= monthDays(lunarYear, month);
            if (month == leap) {
                if (offset < leapDays(lunarYear)) {
                    return label(month, true, (int) offset + 1);
                }
                offset -= leapDays(lunarYear);
            }
        }
        throw new IllegalStateException("Lunar year " + lunarYear + " overrun");
    }

    private static long epochDay(int year, int month1to12, int day) {
        // Cleared and in UTC, so the time is exact midnight and the millisecond count is a whole
        // number of days, which keeps the division exact even for the negative counts before 1970.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month1to12 - 1, day);
        return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    private static int info(int lunarYear) {
        int index = lunarYear - FIRST_YEAR;
        // A date late enough to need a year past the last entry throws here, from the first length
        // lookup that reaches it.
        if (index >= LUNAR_INFO.length) {
            throw new IllegalArgumentException("Lunar year past 2100: " + lunarYear);
        }
        return LUNAR_INFO[index];
    }

    private static int leapMonth(int lunarYear) {
        // Bits 0-3; 0 means the year has no leap month, which also makes leapDays 0.
        return info(lunarYear) & 0xf;
    }

    private static int leapDays(int lunarYear) {
        return leapMonth(lunarYear) == 0 ? 0 : ((info(lunarYear) & 0x10000) != 0 ? 30 : 29);
    }

    private static int monthDays(int lunarYear, int month) {
        // Month 1 tests 0x10000 >> 1 = 0x8000 (bit 15) and month 12 tests 0x10 (bit 4).
        return (info(lunarYear) & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int lunarYear) {
        // Ranges from 348 days, with twelve 29-day months and no leap, to 390, with thirteen
        // 30-day months.
        int days = leapDays(lunarYear);
        for (int month = 1; month <= 12; month++) {
            days += monthDays(lunarYear, month);
        }
        return days;
    }

    private static String label(int month, boolean leap, int day) {
        return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + dayName(day);
    }

    /** 初一 to 初十, 十一 to 十九, 二十, 廿一 to 廿九, 三十. */
    private static String dayName(int day) {
        // Day 10 lands here as 初十; days 20 and 30 are caught below because day % 10 - 1 would be
        // -1 for them.
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // e.g. day 15 gives 十 with DIGITS[4], 十五; day 23 gives 廿 with DIGITS[2], 廿三.
        return (day < 20 ? "十" : "廿") + DIGITS[day % 10 - 1];
    }
}
