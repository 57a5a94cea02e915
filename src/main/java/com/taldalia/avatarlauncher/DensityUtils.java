/*
 * Converts dp to whole pixels for the given metrics, rounded to nearest: 4 dp at density 2.75
 * gives 11.
 */
package com.taldalia.avatarlauncher;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtils {
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
