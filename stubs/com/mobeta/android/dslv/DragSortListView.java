package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (com.mobeta.android.dslv, no registry serves it): a ListView whose
 * rows are dragged by a {@link DragSortController}; a drop reports the row's old and new positions
 * to the {@link DropListener}. The dragged row is not drawn floating. Members are those the app
 * calls.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /** What draws the dragged row; the controller is one. */
    public interface FloatViewManager {
    }

    private DropListener dropListener;
    private boolean dragEnabled;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Ends a drag of the row at from over the row at to. */
    void drop(int from, int to) {
        if (dragEnabled && dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            dropListener.drop(from, to);
        }
    }
}
