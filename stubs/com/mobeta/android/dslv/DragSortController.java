package com.mobeta.android.dslv;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Stand-in for DragSortListView's touch controller (no registry serves the library): as the
 * list's touch listener it starts a drag on a row's handle (at once, or after a long press in
 * the long-press mode), tints the dragged row and on release drops it on the row under the
 * finger. The one-letter setters are the names the project's code calls.
 */
public class DragSortController implements View.OnTouchListener {

    /** Drag mode: a drag starts after a long press. */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView list;
    private int handleId;
    private boolean sortEnabled = true;
    private int floatColor;
    private int dragInitMode;
    private int from = AdapterView.INVALID_POSITION;
    private View dragged;
    private Drawable draggedBackground;
    private boolean dragging;
    private float downX;
    private float downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortController(DragSortListView list) {
        this.list = list;
    }

    /** The id of the row's view that a drag starts on (setDragHandleId). */
    public void c(int id) {
        handleId = id;
    }

    /** Whether rows may be reordered (setSortEnabled). */
    public void a(boolean enabled) {
        sortEnabled = enabled;
    }

    /** The dragged row's colour (setBackgroundColor). */
    public void g(int color) {
        floatColor = color;
    }

    /** When a drag starts: ON_LONG_PRESS, or at once on a touch (setDragInitMode). */
    public void a(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                from = onHandle(ev) ? list.pointToPosition((int) downX, (int) downY)
                        : AdapterView.INVALID_POSITION;
                if (from != AdapterView.INVALID_POSITION && sortEnabled && list.isDragEnabled()) {
                    if (dragInitMode == ON_LONG_PRESS) {
                        list.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    } else {
                        startDrag();
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY)
                        > ViewConfiguration.get(list.getContext()).getScaledTouchSlop()) {
                    list.removeCallbacks(longPress);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                list.removeCallbacks(longPress);
                if (!dragging) {
                    return false;
                }
                endDrag();
                int to = list.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (to == AdapterView.INVALID_POSITION) {
                        to = ev.getY() < 0 ? 0 : list.getCount() - 1;
                    }
                    list.drop(from, to);
                }
                return true;
            default:
                return dragging;
        }
    }

    private boolean onHandle(MotionEvent ev) {
        int position = list.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View handle = handleId == 0 ? row : row.findViewById(handleId);
        if (handle == null) {
            return false;
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        float x = ev.getX() + listAt[0] - at[0];
        float y = ev.getY() + listAt[1] - at[1];
        return x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight();
    }

    private void startDrag() {
        dragging = true;
        dragged = list.getChildAt(from - list.getFirstVisiblePosition());
        if (dragged != null) {
            draggedBackground = dragged.getBackground();
            dragged.setBackgroundColor(floatColor);
        }
    }

    private void endDrag() {
        dragging = false;
        if (dragged != null) {
            dragged.setBackground(draggedBackground);
            dragged = null;
        }
    }
}
