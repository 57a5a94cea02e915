/*
 * Lays its children side by side, each exactly this view's size, and shows one of them by
 * scrolling horizontally to page index times width. A horizontal move past the touch slop is
 * intercepted. onTouchEvent then drags the scroll, up to a third of a page beyond either end. On
 * release it picks the next, previous or same page from fling velocity or distance, and the
 * Scroller animates there, stepped each frame by computeScroll. currentPage changes when a snap
 * starts, not when it ends, and subclasses learn of it through onPageSwitched.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as this view; a horizontal swipe or fling moves to the next
 * or previous page. A swipe right past the first page is reported by onOverscrollLeft().
 */
public class PagedView extends ViewGroup {
    private static final int SNAP_DURATION = 350;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private int currentPage;
    private float downX;
    private float lastX;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // A fling must reach four times the platform's minimum velocity to turn a page; slower
        // releases fall back to the half-width distance rule.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public boolean isPageMoving() {
        // True during a drag and while a Scroller animation still runs.
        return dragging || !scroller.isFinished();
    }

    /** Shows the page at once. */
    public void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            // Stopping a running snap first keeps computeScroll from moving the scroll away from
            // the page set here.
            scroller.abortAnimation();
        }
        // Clamped to 0..count-1. With no children Math.min gives -1 and Math.max then gives 0.
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        scrollTo(currentPage * getWidth(), 0);
        // Called even when the page did not change.
        onPageSwitched(currentPage);
    }

    /** Scrolls to the page. */
    public void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int dx = page * getWidth() - getScrollX();
        // The scroll starts from the current position, so a half-dragged page snaps from where the
        // finger left it. With width 1080, scrollX 1300 and page 1, dx is -220; an in-place snap
        // gets duration 0.
        scroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
        // changed is read before currentPage is overwritten, so onPageSwitched fires only for a
        // real switch.
        boolean changed = page != currentPage;
        currentPage = page;
        invalidate();
        if (changed) {
            onPageSwitched(page);
        }
    }

    /** Called when another page becomes the current page. */
    protected void onPageSwitched(int page) {
    }

    /** Called when the user swipes right past the first page. */
    protected void onOverscrollLeft() {
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each frame posts another draw while the Scroller runs, which calls computeScroll
            // again until computeScrollOffset returns false.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is measured at exactly this view's size, whatever its layout parameters
            // ask for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans x from i*width to (i+1)*width, e.g. width 1080 puts page 2 at
            // 2160..3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Only a finished scroller realigns the scroll, so a relayout during a snap does not cut
        // the animation short.
        if (scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch landing during an animation is intercepted at once, so the user can
                // catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance counts from the down point. lastX moves here, so the drag in
                // onTouchEvent starts without a jump.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Events seen before interception go into the tracker too, so a fling that starts over a
        // child keeps its early movement.
        trackVelocity(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Catching a running snap stops it where it is, and the drag continues from that
                // scroll position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // max is the scroll of the last page, 0 with one page or none.
                    int max = Math.max(0, (getPageCount() - 1) * getWidth());
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    // The scroll follows the finger (moving left raises scrollX) but stops a third
                    // of a width past either end: width 900 allows -300 up to max + 300.
                    scrollTo(Math.max(-getWidth() / 3, Math.min(max + getWidth() / 3, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // trackVelocity at the top of this method makes sure the tracker exists here.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float moved = ev.getX() - downX;
                    // Positive velocity, or a drag of over half a width to the right, means going
                    // back one page; width 1000 needs 500 px of drag when the fling is too slow.
                    boolean right = velocity > minFlingVelocity || moved > getWidth() / 2f;
                    boolean left = velocity < -minFlingVelocity || moved < -getWidth() / 2f;
                    // On the first page, a rightward swipe of more than a quarter width snaps back
                    // to page 0 and reports onOverscrollLeft instead.
                    if (right && currentPage == 0 && moved > getWidth() / 4f) {
                        snapToPage(0);
                        onOverscrollLeft();
                    } else {
                        // right wins when both hold; snapToPage clamps, so the last page stays put
                        // on a left swipe.
                        snapToPage(right ? currentPage - 1 : left ? currentPage + 1 : currentPage);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP arrives here by fall-through already handled; only a cancelled drag
                // snaps back to the current page.
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    snapToPage(currentPage);
                }
                dragging = false;
                // The tracker is released on each up or cancel, and the next trackVelocity obtains
                // a new one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }
}
