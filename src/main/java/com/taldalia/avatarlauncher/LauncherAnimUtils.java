/*
 * Builds float property animators for launcher views through one static call to
 * ObjectAnimator.ofFloat.
 */
package com.taldalia.avatarlauncher;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animators of the launcher's views.
 */
public class LauncherAnimUtils {
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }
}
