package com.taldalia.avatarlauncher.util;

import android.graphics.Color;

public class ColorUtils {
    /** Sum of the absolute differences of the red, green and blue parts. */
    public static int colorDifference(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }
}
