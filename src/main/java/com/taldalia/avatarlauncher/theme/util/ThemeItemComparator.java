/*
 * Orders ThemeItems by descending time: times 5 and 3 give -1, so 5 sorts first, and equal times
 * give 0.
 */
package com.taldalia.avatarlauncher.theme.util;

import java.util.Comparator;

public class ThemeItemComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTime((ThemeItem)lhs, (ThemeItem)rhs);
	}
	
    public int compareByTime(ThemeItem t1, ThemeItem t2) {
        return t1.getTime() > t2.getTime() ? -1 : (t1.getTime() == t2.getTime()) ? 0 : 1;
    }
}
