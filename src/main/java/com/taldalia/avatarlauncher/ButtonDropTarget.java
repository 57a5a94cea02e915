package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled button of the drop-target bar that items can be dropped on. Subclasses decide in
 * onDragStart whether they show for the drag, and in onDrop what the drop does.
 */
public class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {
    protected final int transitionDuration;
    protected Launcher launcher;
    protected LauncherController launcherController;
    protected DragController dragController;
    protected SearchDropTargetBar searchDropTargetBar;
    /** Whether the current drag may be dropped here (set by subclasses in onDragStart). */
    protected boolean accepting;
    protected boolean dropAccepted;
    protected boolean isDragActive;
    protected int hoverColor;
    protected int hoverTextColor;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        transitionDuration = getResources().getInteger(R.integer.config_dropTargetBgTransitionDuration);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        launcherController = new LauncherController(launcher);
        dragController = launcher.getDragController();
    }

    public void setSearchDropTargetBar(SearchDropTargetBar searchDropTargetBar) {
        this.searchDropTargetBar = searchDropTargetBar;
    }

    /** The first compound drawable (the target's icon), or null. */
    protected Drawable getCurrentDrawable() {
        for (Drawable d : getCompoundDrawablesRelative()) {
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Where a dragged view of the given size lands so that its icon of the given size covers this
     * target's icon, in drag-layer coordinates.
     */
    protected Rect computeTargetRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        Rect to = new Rect();
        launcher.getDragLayer().getViewRectRelativeToSelf(this, to);
        int left = to.left + getPaddingLeft();
        int top = to.top + (getMeasuredHeight() - drawableHeight) / 2;
        to.set(left, top, left + drawableWidth, top + drawableHeight);
        to.offset(-(viewWidth - drawableWidth) / 2, -(viewHeight - drawableHeight) / 2);
        return to;
    }

    @Override
    public boolean isDropEnabled() {
        return isShown();
    }

    @Override
    public boolean onDrop(DragObject d) {
        return false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        d.dragView.setColor(hoverColor);
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        d.dragView.setColor(0);
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return true;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        getHitRect(outRect);
        int[] coords = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(this, coords);
        outRect.offsetTo(coords[0], coords[1]);
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
    }
}
