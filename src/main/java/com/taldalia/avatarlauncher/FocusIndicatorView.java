/*
 * Focus highlight that listens for focus changes. When a view gains focus, it moves and scales
 * itself over that view and fades in; when that view loses focus, it fades out. Positions are
 * compared in a window-based space from computeLocation, with special handling for children of a
 * PagedView. A focus change that arrives before layout is kept in pendingFocus and replayed from
 * onDraw. onSizeChanged re-queues the current view so the highlight is fitted again after a
 * resize.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

public class FocusIndicatorView extends View implements View.OnFocusChangeListener {
    static final int ANIMATION_DURATION = 100;
    /** Above this alpha the indicator animates to the new position; below it jumps there. */
    private static final float ALPHA_THRESHOLD = 0.2f;

    private final int[] ownLocation = new int[2];
    private final int[] focusedLocation = new int[2];
    /**
     * Static scratch arrays shared by all instances. computeLocation calls computeOffset before it
     * reads windowLocation, because computeOffset also writes windowLocation; swapping the two
     * calls would corrupt the result.
     */
    private static final int[] windowLocation = new int[2];
    private static final int[] parentOffset = new int[2];

    private View focusedView;
    private Pair<View, Boolean> pendingFocus;
    private boolean positionCached;

    public FocusIndicatorView(Context context) {
        this(context, null);
    }

    public FocusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
        setBackgroundColor(getResources().getColor(R.color.focused_background));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (focusedView != null) {
            pendingFocus = Pair.create(focusedView, true);
            invalidate();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        pendingFocus  = null;
        // Before the first layout the width is 0, and the scale division below would give
        // Infinity. The change is deferred to onDraw instead.
        if (!positionCached && getWidth() == 0) {
            pendingFocus = Pair.create(v, hasFocus);
            invalidate();
            return;
        }
        if (!positionCached) {
            // The indicator's own location is computed once and cached for all later focus
            // changes.
            computeLocation(this, ownLocation);
            positionCached = true;
        }
        if (hasFocus) {
            final int width = getWidth();
            final int height = getHeight();
            // The scale makes the indicator match the focused view's on-screen size: a 100 px wide
            // view at scale 1 over a 50 px indicator gives scaleX 2.
            float scaleX = v.getScaleX() * v.getWidth() / width;
            float scaleY = v.getScaleY() * v.getHeight() / height;
            computeLocation(v, focusedLocation);
            // Scaling happens about the center, so the edge shift is subtracted. With width 50 and
            // scaleX 2, width*(1-2)/2 is -25, so the translation is the offset plus 25; the scaled
            // 100 px box then starts exactly at the focused view's left edge.
            float translationX = focusedLocation[0] - ownLocation[0] - (width * (1 - scaleX) / 2f);
            float translationY = focusedLocation[1] - ownLocation[1] - (height * (1 - scaleY) / 2f);
            // A visible indicator glides to the new view. A nearly hidden one jumps there and only
            // fades in.
            if (getAlpha() > ALPHA_THRESHOLD) {
                animate().translationX(translationX).translationY(translationY)
                        .scaleX(scaleX).scaleY(scaleY).alpha(1f);
            } else {
                setTranslationX(translationX);
                setTranslationY(translationY);
                setScaleX(scaleX);
                setScaleY(scaleY);
                animate().alpha(1f);
            }
            focusedView = v;
        } else {
            // Only the view currently covered can hide the indicator; losing focus on any other
            // view is ignored.
            if (focusedView == v) {
                focusedView = null;
                animate().alpha(0f);
            }
        }
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        // onFocusChange clears pendingFocus first, so the replay happens once unless the width is
        // still 0 and it re-queues itself.
        if (pendingFocus != null) {
            onFocusChange(pendingFocus.first, pendingFocus.second);
        }
    }

    private static void computeLocation(View view, int[] outputLocation) {
        computeOffset(view, parentOffset);
        view.getLocationInWindow(windowLocation);
        outputLocation[0] = windowLocation[0] + parentOffset[0];
        outputLocation[1] = windowLocation[1] + parentOffset[1];
    }

    private static void computeOffset(View view, int[] outputOffset) {
        ViewParent parentView = view.getParent();
        // Going up the parents, the first view whose parent is a PagedView is a page. The x offset
        // is the PagedView's left padding minus the page's window x, and the y offset undoes the
        // page's translationY.
        if (parentView instanceof PagedView) {
            // Special transformation for workspace
            View parentAsView = (View) parentView;
            view.getLocationInWindow(windowLocation);
            outputOffset[0] = parentAsView.getPaddingLeft() - windowLocation[0];
            outputOffset[1] = -(int) view.getTranslationY();
        } else if (parentView instanceof View) {
            computeOffset((View) parentView, outputOffset);
        } else {
            // Reaching the root without a PagedView gives a zero offset.
            outputOffset[1] = 0;
            outputOffset[0] = 0;
        }
    }
}
