package com.taldalia.avatarlauncher;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view that items can be dropped on. The DragController finds the target under the touch point
 * by its hit rect, tells it when the drag enters, moves over and leaves it, and on release asks
 * acceptDrop, then onDrop, which returns whether the target took the item.
 */
public interface DropTarget {

    /** The drag in progress, as the targets and the source see it. */
    class DragObject {
        /** The touch point in drag-layer coordinates, and its offset from the drag view's corner. */
        public int x = -1;
        public int y = -1;
        public int xOffset = -1;
        public int yOffset = -1;
        /** The drag has ended (the item was released) while over the target being told. */
        public boolean dragComplete;
        /** The target under the release point accepted the drop. */
        public boolean accepted;
        public boolean dropConsumed;
        /** Stays set unless the target keeps the dragged item where it was dropped (the transit row). */
        public boolean cancelled = true;
        public boolean deferDragViewCleanupPostAnimation = true;
        public DragView dragView;
        public Object dragInfo;
        public DragSource dragSource;
        /** The item was let go (a folder reads it as it is left: a drop, not the drag leaving it). */
        public boolean dropped;
        public boolean removeDragView = true;
    }

    boolean isDropEnabled();

    /** The item was released over this target and acceptDrop said yes; true if the target took it. */
    boolean onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

    boolean acceptDrop(DragObject dragObject);

    /** The area that receives the drag, in drag-layer coordinates. */
    void getHitRectRelativeToDragLayer(Rect outRect);

    void getLocationInDragLayer(int[] loc);
}
