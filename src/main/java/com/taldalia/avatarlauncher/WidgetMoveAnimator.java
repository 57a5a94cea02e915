/*
 * Animates a fraction from 0 to 1. On each update it sets the view's translation to the deltas
 * times that fraction and moves its scale linearly from 1 toward the end scales. The setters store
 * values that every frame reads, so they can be called before start.
 */
package com.taldalia.avatarlauncher;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves a view by a delta while scaling it to an end scale.
 */
public class WidgetMoveAnimator extends ValueAnimator {
    private float endScaleX = 1f;
    private float endScaleY = 1f;
    private float deltaX;
    private float deltaY;

    public WidgetMoveAnimator(final View view) {
        setFloatValues(0f, 1f);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                view.setTranslationX(deltaX * f);
                view.setTranslationY(deltaY * f);
                // At fraction 0.5 with end scale 0.6 the scale is 1 + (0.6 - 1) * 0.5 = 0.8.
                view.setScaleX(1f + (endScaleX - 1f) * f);
                view.setScaleY(1f + (endScaleY - 1f) * f);
            }
        });
    }

    public void setEndScaleX(float scale) {
        endScaleX = scale;
    }

    public void setEndScaleY(float scale) {
        endScaleY = scale;
    }

    public void setTranslationDeltaX(float dx) {
        deltaX = dx;
    }

    public void setTranslationDeltaY(float dy) {
        deltaY = dy;
    }
}
