package com.taldalia.avatarlauncher;

import android.view.View;

/**
 * Where a drag starts (the workspace, the transit row, a folder); told how the drop ended.
 */
public interface DragSource {
    boolean supportsFlingToDelete();

    boolean supportsAppInfoDropTarget();

    boolean supportsDeleteDropTarget();

    float getIntrinsicIconScaleFactor();

    void onFlingToDeleteCompleted();

    /**
     * The drag ended: target is the view it was dropped on (null outside any target), success
     * whether that target took the item; a source that is not taken puts it back.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success);
}
