/*
 * Tints a drawable through DrawableCompat. Callers must use the returned drawable, which may be a
 * wrapper around the one passed in. The int overload applies one color to every state.
 */
package com.taldalia.avatar.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class TintUtils {
    public static Drawable tint(Drawable drawable, ColorStateList stateList) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, stateList);
        return drawable;
    }

    public static Drawable tint(Drawable drawable, int color) {
        return tint(drawable, ColorStateList.valueOf(color));
    }

}
