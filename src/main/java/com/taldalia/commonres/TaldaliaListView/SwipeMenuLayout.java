/*
 * Row wrapper that holds a content view and a menu view side by side; the menu slides in from the
 * right as the content narrows and shifts left. SelectListView feeds it touch events through
 * handleTouch. Moves set the offsets directly through moveTo. Releasing starts an open or close
 * Scroller animation, which computeScroll steps through moveTo until it ends. onLayout places both
 * children from contentOffset and menuOffset.
 */
package com.taldalia.commonres.TaldaliaListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SwipeMenuLayout extends FrameLayout {

    private int scrollStartX;

    public static final int STATE_CLOSE = 0;

    public static final int STATE_OPEN = 1;

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private Scroller closeScroller;
    private Scroller openScroller;

    /**
     * Set to STATE_OPEN or STATE_CLOSE when an animation starts, not when it finishes, so isOpen
     * reports the target.
     */
    public int state = STATE_CLOSE;

    private GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener gestureListener;

    private int minFlingDistance = dpToPx(15);

    /**
     * Negative because a leftward fling has negative X velocity; only flings faster than 500 dp/s
     * to the left count.
     */
    private int minFlingVelocity = -dpToPx(500);

    public boolean isFling;

    /**
     * Both private constructors leave the content-and-menu constructor as the only public way to
     * build one.
     */
    private SwipeMenuLayout(Context context) {
        super(context);
    }

    public View getMenuView() {
        return menuView;
    }

    private SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View contentView;
    public View menuView;

    public int downX;

    private boolean swipeEnabled = true;

    FrameLayout.LayoutParams contentParams;

    int contentOffset = 0;

    int menuOffset = 0;

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public SwipeMenuLayout(View contentView, View menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        init();
    }

    private void init() {
        setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                isFling = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                if (Math.abs(e1.getX() - e2.getX()) > minFlingDistance
                        && velocityX < minFlingVelocity) {
                    isFling = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        closeScroller = new Scroller(getContext());
        openScroller = new Scroller(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        menuView.setLayoutParams(new FrameLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(contentView);
        addView(menuView);
    }

    public boolean handleTouch(MotionEvent event) {
        // The detector sees every event first, so isFling is current by the time the up event is
        // judged.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                isFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag distance is positive to the left. When the menu is open, the distance
                // starts from the full menu width, so dragging right shrinks the menu.
                int dis = (int) (downX - event.getX());
                if (state == STATE_OPEN) {
                    dis += menuView.getWidth();
                }
                moveTo(dis);
                break;
            case MotionEvent.ACTION_UP:
                // Release rule: a fast leftward fling, or a drag longer than a third of the menu
                // width, is decided by direction, with left opening and right closing; anything
                // shorter closes. With a 150 px menu, a 60 px left drag opens and a 40 px one
                // closes. Returns false only when closing.
                if (isFling
                        || (Math.abs(downX - event.getX()) > (menuView.getWidth() / 3))) {
                    if (Math.signum(downX - event.getX()) == 1) {
                        openMenu();
                    } else {
                        closeMenu();
                        return false;
                    }
                } else {
                    closeMenu();
                    return false;
                }
                break;
        }
        return true;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    public void moveTo(int xx) {
        int x = xx;
        if (swipeEnabled) {
            // contentOffset scales with x, so the content drifts left by at most 58 dp as the menu
            // comes out. With a 200 px menu at density 2, x = 100 gives an offset of 58 px.
            contentOffset = (int) (1.0 * x / menuView.getWidth() * dpToPx(58));
            if (x > menuView.getWidth()) {
                x = menuView.getWidth();
                contentOffset = dpToPx(58);
            }
            if (x < 0) {
                x = 0;
                contentOffset = 0;
            }

            // Content width shrinks by x but grows back by contentOffset, because onLayout also
            // shifts the content left by contentOffset.
            contentParams = new FrameLayout.LayoutParams(
                    getMeasuredWidth() + contentOffset - x, LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(contentParams);
            menuOffset = x;
        }
    }

    @Override
    public void computeScroll() {
        if (state == STATE_OPEN) {
            if (openScroller.computeScrollOffset()) {
                // Each frame applies the scroller's position and requests another draw until the
                // scroller reports it has finished.
                moveTo(openScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (closeScroller.computeScrollOffset()) {
                moveTo(scrollStartX - closeScroller.getCurrX());
                postInvalidate();
            }
        }
    }

    public void closeMenu() {
        state = STATE_CLOSE;
        // Closing starts from the menu's current offset and runs a full menu width over 350
        // ms. moveTo clamps the negative end to 0.
        scrollStartX = menuOffset;
        closeScroller.startScroll(0, 0, menuView.getWidth(), 0, 350);
        postInvalidate();
    }

    public void openMenu() {
        if (swipeEnabled) {
            state = STATE_OPEN;
            // Starts at the current menu offset, because contentView's left is -contentOffset
            // after onLayout, and runs a full menu width over 1000 ms; moveTo clamps the far end
            // to the menu width.
            openScroller.startScroll(-contentView.getLeft() + menuOffset
                    - contentOffset, 0, menuView.getWidth(), 0, 1000);
            postInvalidate();

        }
    }

    public void reset() {
        // Jumps straight to closed without animating; moveTo changes nothing while swiping is
        // disabled.
        if (closeScroller.computeScrollOffset()) {
            closeScroller.abortAnimation();
        }
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
            moveTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The menu takes its natural width but exactly this row's height.
        int widthSubMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSubMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.EXACTLY);
        menuView.measure(widthSubMeasureSpec,
                heightSubMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(-contentOffset, 0, getMeasuredWidth() - contentOffset,
                contentView.getMeasuredHeight());
        // The menu sits just past the right edge and moves in by menuOffset; it is fully visible
        // when menuOffset equals its width.
        menuView.layout(getMeasuredWidth() - menuOffset, 0, getMeasuredWidth()
                        + menuView.getMeasuredWidth() - menuOffset,
                contentView.getMeasuredHeight());
    }

    public void setSwipEnable(boolean swipEnable) {
        this.swipeEnabled = swipEnable;
    }

    public boolean getSwipEnable() {
        return swipeEnabled;
    }

}
