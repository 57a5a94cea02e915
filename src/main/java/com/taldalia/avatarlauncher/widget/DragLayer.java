/*
 * Routes the launcher root's touches: a down on a widget resize frame's handle claims the gesture
 * and feeds that frame the finger's offset until up or cancel, any other down removes the frames,
 * and everything else goes to the DragController, then to FrameLayout. It also maps descendant
 * views into its own coordinates and animates a DragView between rects.
 */
package com.taldalia.avatarlauncher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.taldalia.avatarlauncher.AppWidgetResizeFrame;
import com.taldalia.avatarlauncher.CellLayout;
import com.taldalia.avatarlauncher.DragController;
import com.taldalia.avatarlauncher.DragView;
import com.taldalia.avatarlauncher.LauncherAppWidgetInfo;

import java.util.ArrayList;

/**
 * The root of the launcher window; gives the place of any view inside it, hands the touch events
 * to the DragController while a drag runs and holds the DragView.
 */
public class DragLayer extends FrameLayout {
    /**
     * Set by setup; while it is null, touches skip the drag controller and go straight to
     * FrameLayout.
     */
    private DragController dragController;
    /** The resize frames shown, and the one whose handle the finger holds. */
    private final ArrayList<AppWidgetResizeFrame> resizeFrames = new ArrayList<AppWidgetResizeFrame>();
    /**
     * Non-null from a down on a frame's handle until the matching up or cancel; resizeDownX and
     * resizeDownY hold that down point in this layer's coordinates.
     */
    private AppWidgetResizeFrame currentResizeFrame;
    private int resizeDownX;
    private int resizeDownY;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shows the resize frame of a widget dropped on a page. */
    public void addResizeFrame(LauncherAppWidgetInfo info, AppWidgetHostView widget, CellLayout cellLayout) {
        AppWidgetResizeFrame frame = new AppWidgetResizeFrame(getContext(), info, widget, cellLayout, this);
        // A zero-size, custom-position entry: onLayout places the frame from its params' x, y,
        // width and height rather than by gravity.
        LayoutParams lp = new LayoutParams(0, 0);
        lp.customPosition = true;
        addView(frame, lp);
        resizeFrames.add(frame);
        frame.snapToWidget();
    }

    private void clearAllResizeFrames() {
        for (AppWidgetResizeFrame frame : resizeFrames) {
            removeView(frame);
        }
        resizeFrames.clear();
    }

    /** A touch on a frame's handle starts a resize; a touch elsewhere removes the frames. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX(), y = (int) ev.getY();
            for (AppWidgetResizeFrame frame : resizeFrames) {
                // The bounds test runs first, and the frame is given the point relative to its own
                // top-left, e.g. a down at (250, 400) on a frame at (200, 350) asks about (50,
                // 50).
                if (x >= frame.getLeft() && x < frame.getRight() && y >= frame.getTop() && y < frame.getBottom()
                        && frame.beginResizeIfPointInRegion(x - frame.getLeft(), y - frame.getTop())) {
                    currentResizeFrame = frame;
                    resizeDownX = x;
                    resizeDownY = y;
                    // Intercepting takes the gesture from the children, so the rest of it comes to
                    // onTouchEvent with currentResizeFrame set.
                    return true;
                }
            }
            // A down that hit no handle dismisses every frame, then falls through to the drag
            // controller.
            clearAllResizeFrames();
        }
        // && binds tighter than ||, so FrameLayout's handling runs only when there is no
        // controller or the controller declines.
        return dragController != null && dragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (currentResizeFrame != null) {
            int action = ev.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN) {
                // The offset from the down point, e.g. a down at (100, 200) and a move to (130,
                // 180) give (30, -20).
                currentResizeFrame.visualizeResizeForDelta((int) ev.getX() - resizeDownX, (int) ev.getY() - resizeDownY);
            }
            // Cancel ends the resize the same way as up, so the frame always gets onTouchUp and
            // the field is cleared for the next gesture.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                currentResizeFrame.onTouchUp();
                currentResizeFrame = null;
            }
            return true;
        }
        return dragController != null && dragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Moves the drag view from one rect to another over the duration, scaling it from the initial
     * to the final scale and fading it to finalAlpha, then runs onCompleteRunnable.
     */
    public void animateView(final DragView view, final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX, final float finalScaleY,
            int duration, Interpolator motionInterpolator, final Interpolator alphaInterpolator,
            final Runnable onCompleteRunnable, int animationEndStyle, View anchorView) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(motionInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (Float) animation.getAnimatedValue();
                float alpha = alphaInterpolator == null ? p : alphaInterpolator.getInterpolation(p);
                // Translation is added to the view's laid-out place, so the view is expected to
                // sit at from; e.g. from.left 100, to.left 300 and p 0.5 give translationX 100.
                view.setTranslationX((to.left - from.left) * p);
                view.setTranslationY((to.top - from.top) * p);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * p);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * p);
                // Alpha starts at 1 whatever the view had and eases by alphaInterpolator, or by p
                // when that is null; finalAlpha 0 at 0.25 gives 0.75.
                view.setAlpha(1f + (finalAlpha - 1f) * alpha);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        anim.start();
    }

    /** Puts the dropped item's view in place of the drag view, then runs onFinishRunnable. */
    public void animateViewIntoPosition(DragView dragView, View child, Runnable onFinishRunnable, View anchorView) {
        animateViewIntoPosition(dragView, child, -1, onFinishRunnable, anchorView);
    }

    public void animateViewIntoPosition(DragView dragView, View child, int duration, Runnable onFinishRunnable,
            View anchorView) {
        // No animation runs here: the drag view goes away, the real view shows and the runnable
        // runs at once, within this call.
        dragView.remove();
        child.setVisibility(VISIBLE);
        if (onFinishRunnable != null) {
            onFinishRunnable.run();
        }
    }

    /** The position of a descendant's top-left corner in this layer; returns the scale (1). */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        // coord starts as an offset inside the descendant and gains each view's left and
        // translation on the way up, less each parent's scroll.
        float x = coord[0], y = coord[1];
        View v = descendant;
        // Stops at this layer, or at a view whose parent is not a View, which leaves the point
        // relative to that tree's root.
        while (v != this && v != null) {
            x += v.getLeft() + v.getTranslationX();
            y += v.getTop() + v.getTranslationY();
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
            // a parent's scroll moves its children; a view's own scroll (a TextView's text) does not move it
            if (v != null) {
                // e.g. coord 0 in a view at left 10, inside a parent at left 50 scrolled by 20,
                // gives 0 + 10 - 20 + 50 = 40.
                x -= v.getScrollX();
                y -= v.getScrollY();
            }
        }
        // Rounded only at the end, so fractional translations add no rounding error on the way;
        // scale is not applied, and 1 is always returned.
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
        return 1f;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        // Zeroed so the result is the child's top-left corner rather than an offset inside it.
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(descendant, loc);
        r.set(loc[0], loc[1], loc[0] + descendant.getWidth(), loc[1] + descendant.getHeight());
        return scale;
    }

    public void getViewRectRelativeToSelf(View v, Rect r) {
        getDescendantRectRelativeToSelf(v, r);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After FrameLayout's pass, custom-position children are laid out again from their params,
        // which take lp.width and lp.height as pixel sizes, so such children need exact sizes
        // rather than MATCH_PARENT or WRAP_CONTENT.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    /** Params of a child placed at (x, y) when customPosition is set. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
