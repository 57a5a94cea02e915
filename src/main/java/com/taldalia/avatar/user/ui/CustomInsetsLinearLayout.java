/*
 * A LinearLayout that, on API 19 and later, records the left, top and right system-window insets
 * and then zeroes them before the default handling, so the layout itself is not padded for them
 * while callers can read them through getInsets.
 */
package com.taldalia.avatar.user.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomInsetsLinearLayout extends LinearLayout {
    /**
     * Indexes 0 to 2 hold left, top and right. Index 3 is never written and stays 0, and every
     * entry stays 0 below API 19.
     */
    private int[] insets;

    public CustomInsetsLinearLayout(Context context) {
        super(context);
        this.insets = new int[4];
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.insets = new int[4];
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.insets = new int[4];
    }

    /**
     * Returns the live array, so reads before the first fitSystemWindows pass see zeros and later
     * passes overwrite the values in place.
     */
    public final int[] getInsets() {
        return this.insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= 19) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
