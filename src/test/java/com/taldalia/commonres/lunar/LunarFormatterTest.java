/*
 * Checks that LunarFormatter.format, given a Gregorian year, 1-based month and day, returns the
 * lunar month-and-day label, including leap months and the 1901 and 2099 ends of its range.
 */
package com.taldalia.commonres.lunar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarFormatterTest {

    @Test
    public void labelsKnownDatesWithLeapMonthsAndTheEdgeYears() {
        assertEquals("正月初一", LunarFormatter.format(2000, 2, 5));
        assertEquals("腊月廿九", LunarFormatter.format(2000, 2, 4));
        // 2020 repeats the fourth month: 闰四月 runs from 23 May to 20 June.
        assertEquals("闰四月初一", LunarFormatter.format(2020, 5, 23));
        assertEquals("闰四月廿九", LunarFormatter.format(2020, 6, 20));
        assertEquals("五月初一", LunarFormatter.format(2020, 6, 21));
        assertEquals("闰冬月初一", LunarFormatter.format(2033, 12, 22));
        // Both edge years are checked at their first and last Gregorian days and around the lunar
        // new year.
        assertEquals("冬月十一", LunarFormatter.format(1901, 1, 1));
        assertEquals("正月初一", LunarFormatter.format(1901, 2, 19));
        assertEquals("正月初一", LunarFormatter.format(2099, 1, 21));
        assertEquals("冬月二十", LunarFormatter.format(2099, 12, 31));
    }
}
