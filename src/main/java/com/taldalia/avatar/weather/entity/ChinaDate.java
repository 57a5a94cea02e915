package com.taldalia.avatar.weather.entity;

import com.taldalia.commonres.lunar.LunarFormatter;

import java.util.Calendar;

/** Today's date in the Chinese lunar calendar, e.g. "冬月廿六". */
public class ChinaDate {

    public static String today() {
        Calendar c = Calendar.getInstance();
        return LunarFormatter.format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
