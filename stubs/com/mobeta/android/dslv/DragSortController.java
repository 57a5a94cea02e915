package com.mobeta.android.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for DragSortListView's controller (see {@link DragSortListView}), under the short
 * member names the app calls: a touch that starts on a row's drag handle and moves past the touch
 * slop drags that row, and lifting drops it over the row under the finger (the last row when below
 * them); other touches go to the gesture methods (taps).
 */
public class DragSortController implements View.OnTouchListener,
        GestureDetector.OnGestureListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private final GestureDetector detector;
    private final int touchSlop;
    private int handleId;
    private boolean sortEnabled = true;
    private int dragFrom = DragSortListView.INVALID_POSITION;
    private float downY;
    private boolean dragging;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        detector = new GestureDetector(listView.getContext(), this);
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /** The id of the view in each row that starts a drag (0: the whole row). */
    public void c(int dragHandleId) {
        handleId = dragHandleId;
    }

    /** Whether rows may be sorted by dragging. */
    public void a(boolean enabled) {
        sortEnabled = enabled;
    }

    /** The background colour of the dragged row; not drawn here. */
    public void g(int color) {
    }

    /** How a drag starts (on down, on drag, on long press); here always on drag. */
    public void a(int mode) {
    }

    /** The position of the row whose drag handle is under the event, or INVALID_POSITION. */
    public int a(MotionEvent ev) {
        int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == DragSortListView.INVALID_POSITION || handleId == 0) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(handleId);
        if (handle == row) {
            return position;
        }
        if (handle == null) {
            return DragSortListView.INVALID_POSITION;
        }
        int x = (int) ev.getX() - row.getLeft();
        int y = (int) ev.getY() - row.getTop();
        return x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop()
                && y < handle.getBottom() ? position : DragSortListView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = ev.getY();
                dragFrom = sortEnabled && listView.isDragEnabled() ? a(ev)
                        : DragSortListView.INVALID_POSITION;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != DragSortListView.INVALID_POSITION
                        && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int to = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to == DragSortListView.INVALID_POSITION) {
                        to = ev.getY() < 0 ? 0 : listView.getCount() - 1;
                    }
                    dragging = false;
                    listView.drop(dragFrom, to);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging || detector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
