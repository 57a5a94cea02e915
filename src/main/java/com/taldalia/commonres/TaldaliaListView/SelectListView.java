/*
 * ListView that routes touches among its own scrolling, horizontal swiping of SwipeMenuLayout rows
 * and, while moves are disabled, drag-toggling of checks. A down event picks the row under the
 * finger as activeItem. Moves are then classified once, as vertical or horizontal; horizontal
 * gestures are fed to that row and cancelled for the list. setMoveable(false) replaces swiping
 * with checking rows dragged along the right edge.
 */
package com.taldalia.commonres.TaldaliaListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SelectListView extends ListView {
    private static final int MODE_NONE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;
    private float downX;
    private float downY;
    private Context context;
    private int touchPosition;
    /**
     * Given in dp here and converted to pixels in init, so each constructor must call init exactly
     * once.
     */
    private int verticalThreshold = 5;
    private int horizontalThreshold = 3;
    private int touchMode;

    public SelectListView(Context context) {
        super(context);
        init(context);
    }

    public SelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private SwipeMenuLayout activeItem;

    private void init(Context context) {
        horizontalThreshold = dpToPx(horizontalThreshold);
        verticalThreshold = dpToPx(verticalThreshold);
        touchMode = MODE_NONE;
        this.context = context;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    private boolean moveable = true;

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    private boolean checkOnDrag = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an active row, only down events are intercepted; everything else gets plain
        // ListView handling.
        if((event.getAction() != MotionEvent.ACTION_DOWN && activeItem == null) ){
            return super.onTouchEvent(event);
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int oldPosition = touchPosition;
                downX = event.getX();
                downY = event.getY();
                touchMode = MODE_NONE;
                touchPosition = pointToPosition((int) event.getX(), (int) event
                .getY());

                // A second touch on the row whose menu is open goes straight to that row, so a
                // drag there moves the open menu.
                if (touchPosition == oldPosition && activeItem != null
                && activeItem.isOpen()) {
                    touchMode = MODE_HORIZONTAL;
                    activeItem.handleTouch(event);
                    return true;
                }




                View activeView = getChildAt(touchPosition
                        - getFirstVisiblePosition());
                // A touch elsewhere while a menu is open only closes that menu. The list gets a
                // synthetic cancel, and because activeItem is now null, it goes straight to the
                // superclass, so no click or scroll starts.
                if (activeItem != null && activeItem.isOpen()) {
                    activeItem.closeMenu();
                    activeItem = null;
                    MotionEvent cancelEvent = MotionEvent.obtain(event);

                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                    return true;
                }

                // getChildAt returns null for an out-of-range index, for example a touch below the
                // last row, which leaves no active item.
                activeItem = (SwipeMenuLayout) activeView;

                if (activeItem != null)
                    activeItem.handleTouch(event);

                break;
            case MotionEvent.ACTION_MOVE:
            // Multi-select drag: only moves within 70 dp of the right edge toggle checks. A toggle
            // happens while checkOnDrag is true, and after each such event the flag turns true
            // only if the finger's row differs from a valid previous row.
            if(!moveable) {
                if(event.getX() > this.getWidth() - dpToPx(70)) {
                    int oldPosition2 = touchPosition;
                    touchPosition = pointToPosition((int) event.getX(), (int) event.getY());
                    if(checkOnDrag && touchPosition != -1){
                        setItemChecked(touchPosition,!isItemChecked(touchPosition));
                    }
                    if(oldPosition2 != touchPosition && oldPosition2 != -1) {
                        checkOnDrag = true;
                    }else{
                        checkOnDrag = false;
                    }
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                    return true;
                }
                break;
            }

            touchPosition = pointToPosition((int) event.getX(), (int) event
                    .getY())
                    - getHeaderViewsCount();
            float dy = Math.abs((event.getY() - downY));
            float dx = Math.abs((event.getX() - downX));

            if (touchMode == MODE_HORIZONTAL) {
                if (activeItem != null)
                    activeItem.handleTouch(event);
                // Clearing the selector state and cancelling the list's gesture keeps a horizontal
                // swipe from highlighting or clicking the row.
                getSelector().setState(new int[] { 0 });
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(event);
                return true;
            } else if (touchMode == MODE_NONE) {
                // Vertical is tested first. With thresholds of 5 dp and 3 dp at density 2 (10 px
                // and 6 px), a move of dx 8, dy 12 counts as a vertical scroll.
                if (Math.abs(dy) > verticalThreshold) {
                    touchMode = MODE_VERTICAL;
                } else if (dx > horizontalThreshold) {
                    touchMode = MODE_HORIZONTAL;
                }
            }
            break;
            case MotionEvent.ACTION_UP:



            if (!moveable) {
                // Ending a multi-select drag re-arms toggling for the next one.
                checkOnDrag = true;
            } else if (touchMode == MODE_HORIZONTAL) {
                    if (activeItem != null) {
                        activeItem.isOpen();
                        activeItem.handleTouch(event);
                        // Once the row has closed, the list forgets it, so later non-down events
                        // go to the superclass again.
                        if (!activeItem.isOpen()) {
                            touchPosition = -1;
                            activeItem = null;
                        }
                    }
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                break;
        }





        return super.onTouchEvent(event);
    }

    /**
     * setItemChecked takes effect only when a choice mode is set on the list.
     */
    public void checkAll(){
        for(int i = 0;i < getCount();i++){
            setItemChecked(i,true);
        }
    }
}
