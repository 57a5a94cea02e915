/*
 * Pages an adapter horizontally, keeping only the current position and its neighbours as children
 * laid side by side and showing one of them by the scroll offset. A drag scrolls those children
 * directly; on release snapTo animates to a page with the Scroller, and when the animation ends
 * computeScroll calls fillPages to rebuild the window around the new position. Every rebuild,
 * whether from a snap, setSelection or an adapter change, tells the switch listener and the
 * indicator. A Handler runnable moves one page forward each time span while flowing and showing;
 * it is dropped on detach and posted again on attach.
 */
package com.taldalia.avatar.appcenter.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal paged adapter view for the banner: holds the current page and its two neighbours,
 * follows a finger swipe, snaps to a page, and flips to the next page every time span while
 * flowing and showing.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told of each page that becomes current. */
    public interface ViewSwitchListener {
        /**
         * Called after every rebuild with the current page view and its adapter position.
         */
        void onSwitched(View view, int position);
    }

    /**
     * Fling speed in pixels per second, since the tracker computes velocity over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Not used for paging here; getSideBuffer hands it to the indicator as its dot count.
     */
    private int mSideBuffer = 1;
    private long mTimeSpan = 3000L;
    /**
     * mFlowing keeps the flipper posting itself; mShowing decides whether a run actually turns the
     * page.
     */
    private boolean mFlowing;
    private boolean mShowing;
    private ViewSwitchListener mSwitchListener;
    private BannerViewFlowListener mIndicator;

    /**
     * Attached pages in position order from mFirstPosition; index i is laid out at x = i * width.
     */
    private final ArrayList<View> mPages = new ArrayList<>();
    /**
     * Pages taken off the screen, handed back to the adapter as convert views.
     */
    private final ArrayList<View> mRecycled = new ArrayList<>();
    private int mFirstPosition;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private float mLastX;
    private float mDownX;
    private boolean mDragging;
    /**
     * Set while a snap animation runs, so computeScroll rebuilds the window once it ends.
     */
    private boolean mSettling;
    private final Handler mHandler = new Handler();

    private final Runnable mFlipper = new Runnable() {
        @Override
        public void run() {
            if (mFlowing && mShowing && mAdapter != null && mAdapter.getCount() > 1 && !mDragging) {
                // snapTo clamps to the last position, so on the last page this call only rebuilds
                // that page in place.
                snapTo(mCurrent + 1);
            }
            // Reposts even when it did not flip, so setShowing can pause and resume the turning
            // without restarting the flow.
            if (mFlowing) {
                mHandler.postDelayed(this, mTimeSpan);
            }
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds the window around mCurrent, clamped to the new count.
            fillPages();
        }

        @Override
        public void onInvalidated() {
            fillPages();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlowIndicator(BannerViewFlowListener indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mSwitchListener = listener;
    }

    /** The number of distinct pages the adapter wraps around; the indicator shows that many dots. */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // The indicator's measured width depends on this count.
        if (mIndicator instanceof View) {
            ((View) mIndicator).requestLayout();
        }
    }

    public int getSideBuffer() {
        return mSideBuffer;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
    }

    public void startFlow() {
        // Removing first keeps repeated calls from queuing two flippers.
        mHandler.removeCallbacks(mFlipper);
        mFlowing = true;
        mHandler.postDelayed(mFlipper, mTimeSpan);
    }

    public void stopFlow() {
        mFlowing = false;
        mHandler.removeCallbacks(mFlipper);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // The old adapter stops notifying this view before the new one is observed.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mCurrent = 0;
        fillPages();
    }

    @Override
    public View getSelectedView() {
        // Example: mCurrent 5 with mFirstPosition 4 picks child 1.
        int index = mCurrent - mFirstPosition;
        return index >= 0 && index < mPages.size() ? mPages.get(index) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        mCurrent = position;
        fillPages();
    }

    /** Rebuilds the current page and its neighbours, then reports the switch. */
    private void fillPages() {
        // Stops any snap animation, since the scroll offsets are about to change.
        mScroller.forceFinished(true);
        mSettling = false;
        for (View page : mPages) {
            removeViewInLayout(page);
            mRecycled.add(page);
        }
        mPages.clear();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            requestLayout();
            return;
        }
        // Example: 5 items and mCurrent 4 give positions 3 and 4; mCurrent 0 gives 0 and 1.
        mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
        mFirstPosition = Math.max(0, mCurrent - 1);
        int last = Math.min(count - 1, mCurrent + 1);
        for (int p = mFirstPosition; p <= last; p++) {
            // The most recently recycled page is offered for reuse; a null page from the adapter
            // is skipped.
            View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
            View page = mAdapter.getView(p, convert, this);
            if (page == null) {
                continue;
            }
            LayoutParams lp = page.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // Adding in layout avoids a layout request per child; one request follows after all
            // are added.
            addViewInLayout(page, -1, lp, true);
            mPages.add(page);
        }
        // Once sized, pages are measured and placed at once so the scroll offset matches the new
        // window; before the first layout, onMeasure and onLayout do it.
        if (getWidth() > 0) {
            int w = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            for (View page : mPages) {
                page.measure(w, h);
            }
            placePages();
        }
        requestLayout();
        invalidate();
        View selected = getSelectedView();
        if (selected != null) {
            if (mSwitchListener != null) {
                mSwitchListener.onSwitched(selected, mCurrent);
            }
            if (mIndicator != null) {
                mIndicator.onSwitched(selected, mCurrent);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (View page : mPages) {
            page.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placePages();
    }

    /** Lays the pages side by side and, at rest, scrolls to the current one. */
    private void placePages() {
        int width = getWidth();
        for (int i = 0; i < mPages.size(); i++) {
            View page = mPages.get(i);
            int left = i * width;
            page.layout(left, 0, left + width, getHeight());
        }
        // Only at rest, so neither a running snap nor a finger drag is jumped.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo((mCurrent - mFirstPosition) * width, 0);
        }
    }

    private void snapTo(int position) {
        int width = getWidth();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Clamped to 0..count-1.
        position = Math.max(0, Math.min(position, count - 1));
        // Unsized or not moving: set the position and rebuild without animating.
        if (width == 0 || position == mCurrent) {
            mCurrent = position;
            fillPages();
            return;
        }
        // Example: width 720, mFirstPosition 2 and position 3 scroll to 720.
        int target = (position - mFirstPosition) * width;
        mCurrent = position;
        mSettling = true;
        mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 400);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            if (!mScroller.isFinished()) {
                postInvalidate();
                return;
            }
        }
        // The snap has ended; fillPages centres the window on the new mCurrent and resets the
        // scroll to it.
        if (mSettling) {
            mSettling = false;
            fillPages();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        // Lets the indicator redraw while the pages move.
        if (mIndicator != null) {
            mIndicator.onScrollChanged(h, v, oldh, oldv);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            // A touch during a snap takes the gesture at once; otherwise it stays with the
            // children until the finger moves past the touch slop.
            mDragging = !mScroller.isFinished();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Stops an enclosing scrolling parent from taking the gesture once this view
                    // drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // A finger moving left gives a positive dx and scrolls forward, clamped
                    // between the first and last attached page.
                    int dx = (int) (mLastX - ev.getX());
                    int max = Math.max(0, (mPages.size() - 1) * getWidth());
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    // Nearest page by the half-width rule: width 720, scrollX 900 and
                    // mFirstPosition 2 give 2 + 1260 / 720 = 3.
                    int target = mFirstPosition + (getScrollX() + width / 2) / width;
                    // A fast fling right goes back at least one page, a fast fling left forward at
                    // least one, whatever the offset.
                    if (velocity > SNAP_VELOCITY) {
                        target = Math.min(target, mCurrent - 1);
                    } else if (velocity < -SNAP_VELOCITY) {
                        target = Math.max(target, mCurrent + 1);
                    }
                    mDragging = false;
                    snapTo(target);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    View selected = getSelectedView();
                    if (selected != null) {
                        selected.performClick();
                    }
                }
                // A new tracker is obtained on the next gesture.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mFlowing is kept, so attaching again restarts the flow.
        mHandler.removeCallbacks(mFlipper);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFlowing) {
            startFlow();
        }
    }
}
