package com.taldalia.avatarlauncher;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.taldalia.avatarlauncher.widget.DragLayer;

import java.util.ArrayList;

/**
 * Runs a drag: the DragLayer hands it the touch events; it moves the DragView, tells the drop
 * target under the finger when the drag enters, moves over and leaves it, and on release drops the
 * item there (or nowhere) and tells the source how it ended.
 */
public class DragController {
    /** The item moves from its source to the target. */
    public static final int DRAG_ACTION_MOVE = 0;
    /** The item is copied (the source keeps it), as from the widget list. */
    public static final int DRAG_ACTION_COPY = 1;

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher launcher;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private final Rect hitRect = new Rect();
    private DropTarget currentDropTarget;
    private DropTarget lastDropTarget;
    private DropTarget.DragObject dragObject;
    private boolean dragging;
    private boolean dropPending;
    private int motionDownX;
    private int motionDownY;

    public DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging the item of view v, pictured by bitmap b, from the touch point of the last
     * down event.
     */
    public void startDrag(View v, Bitmap b, DragSource source, Object dragInfo, int dragAction, Point dragOffset,
            float initialDragViewScale) {
        DragLayer dragLayer = launcher.getDragLayer();
        int[] loc = new int[2];
        dragLayer.getLocationInDragLayer(v, loc);
        int registrationX = motionDownX - loc[0] + (dragOffset == null ? 0 : dragOffset.x);
        int registrationY = motionDownY - loc[1] + (dragOffset == null ? 0 : dragOffset.y);
        dragging = true;
        dragObject = new DropTarget.DragObject();
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.xOffset = registrationX;
        dragObject.yOffset = registrationY;
        dragObject.dragView = new DragView(launcher, dragLayer, b, registrationX, registrationY);
        dragObject.dragView.show(motionDownX, motionDownY);
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        handleMoveEvent(motionDownX, motionDownY);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                lastDropTarget = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleMoveEvent(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(x, y);
                if (dragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        dragObject.dragView.move(x, y);
        dragObject.x = x;
        dragObject.y = y;
        DropTarget target = findDropTarget(x, y);
        if (target != lastDropTarget) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
        }
        if (target != null) {
            target.onDragOver(dragObject);
        }
        lastDropTarget = target;
    }

    /** The enabled target whose hit rect holds the point; the current drop target comes first. */
    private DropTarget findDropTarget(int x, int y) {
        if (currentDropTarget != null && dropTargets.contains(currentDropTarget) && hits(currentDropTarget, x, y)) {
            return currentDropTarget;
        }
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            if (hits(dropTargets.get(i), x, y)) {
                return dropTargets.get(i);
            }
        }
        return null;
    }

    private boolean hits(DropTarget target, int x, int y) {
        // a hidden view (an open folder while one of its items is dragged out) takes no drop
        if (!target.isDropEnabled() || target instanceof View && !((View) target).isShown()) {
            return false;
        }
        target.getHitRectRelativeToDragLayer(hitRect);
        return hitRect.contains(x, y);
    }

    private void drop(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        DropTarget target = findDropTarget(x, y);
        // the item is let go here: a target's exit now is the drop's, not the drag leaving it
        dragObject.dragComplete = true;
        dragObject.dropped = true;
        boolean success = false;
        if (target != null) {
            target.onDragExit(dragObject);
            if (target.acceptDrop(dragObject)) {
                dragObject.accepted = true;
                success = target.onDrop(dragObject);
            }
        } else if (lastDropTarget != null) {
            lastDropTarget.onDragExit(dragObject);
        }
        lastDropTarget = null;
        dragObject.dragSource.onDropCompleted(target instanceof View ? (View) target : null, dragObject, false, success);
    }

    /** Ends the drag without a drop: the source puts the item back. */
    public void cancelDrag() {
        if (dragging) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            lastDropTarget = null;
            dragObject.cancelled = true;
            dragObject.dragComplete = true;
            dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        if (!dropPending) {
            dragObject.dragView.remove();
        }
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragEnd();
        }
    }

    /** A target animates the drag view after the drop; the view stays until finishDrop. */
    public void prepareDrop() {
        dropPending = true;
    }

    public void finishDrop() {
        dropPending = false;
        if (dragObject != null && !dragging) {
            dragObject.dragView.remove();
        }
    }

    public void addDragListener(DragListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void addDropTarget(DropTarget target) {
        if (target != null && !dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public boolean hasDropTarget(DropTarget target) {
        return dropTargets.contains(target);
    }

    /** The target looked at first (the delete target while the drop-target bar shows it). */
    public void setCurrentDropTarget(DropTarget target) {
        currentDropTarget = target;
    }
}
