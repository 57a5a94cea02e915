package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.taldalia.avatarlauncher.widget.DragLayer;

/**
 * The frame around a resizable widget dropped on a page, held by the DragLayer: a handle on each
 * side the provider lets resize. Dragging a handle changes the widget's span by whole cells, no
 * smaller than the provider's minimum span and only into vacant cells of the page; on release the
 * widget keeps its new cells in the favorites store and is told its new size.
 */
public class AppWidgetResizeFrame extends FrameLayout implements View.OnLayoutChangeListener {
    private final Launcher launcher;
    private final LauncherAppWidgetInfo info;
    private final AppWidgetHostView widgetView;
    private final CellLayout cellLayout;
    private final DragLayer dragLayer;
    private final int handleSize;
    private final int minHSpan;
    private final int minVSpan;
    private final boolean horizontal;
    private final boolean vertical;
    private boolean leftBorderActive;
    private boolean rightBorderActive;
    private boolean topBorderActive;
    private boolean bottomBorderActive;
    /** Cells the active sides have moved by since the touch began, in the finger's direction. */
    private int runningHInc;
    private int runningVInc;

    public AppWidgetResizeFrame(Context context, LauncherAppWidgetInfo info, AppWidgetHostView widgetView,
            CellLayout cellLayout, DragLayer dragLayer) {
        super(context);
        launcher = (Launcher) context;
        this.info = info;
        this.widgetView = widgetView;
        this.cellLayout = cellLayout;
        this.dragLayer = dragLayer;
        handleSize = getResources().getDimensionPixelSize(R.dimen.widget_resize_handle_size);
        int resizeMode = info.providerInfo.resizeMode;
        horizontal = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
        vertical = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
        // a widget placed smaller than its minimum keeps its size as the minimum
        int[] minSpan = Launcher.getMinSpanForWidget(context, info.providerInfo);
        minHSpan = Math.min(minSpan[0], info.spanX);
        minVSpan = Math.min(minSpan[1], info.spanY);
        setBackgroundResource(R.drawable.widget_resize_frame);
        if (horizontal) {
            addHandle(R.drawable.widget_resize_handle_left, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addHandle(R.drawable.widget_resize_handle_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        if (vertical) {
            addHandle(R.drawable.widget_resize_handle_top, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            addHandle(R.drawable.widget_resize_handle_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        widgetView.addOnLayoutChangeListener(this);
    }

    private void addHandle(int drawable, int gravity) {
        View handle = new View(getContext());
        handle.setBackgroundResource(drawable);
        addView(handle, new FrameLayout.LayoutParams(handleSize, handleSize, gravity));
    }

    /** A touch at (x, y) of the frame takes the handles it is on; false when it is on none. */
    public boolean beginResizeIfPointInRegion(int x, int y) {
        leftBorderActive = horizontal && x < handleSize;
        rightBorderActive = horizontal && x > getWidth() - handleSize;
        topBorderActive = vertical && y < handleSize;
        bottomBorderActive = vertical && y > getHeight() - handleSize;
        runningHInc = 0;
        runningVInc = 0;
        return leftBorderActive || rightBorderActive || topBorderActive || bottomBorderActive;
    }

    /** The finger has moved by (deltaX, deltaY) since the touch began: the active sides follow by whole cells. */
    public void visualizeResizeForDelta(int deltaX, int deltaY) {
        int stepX = Math.max(1, (cellLayout.getWidth() - cellLayout.getPaddingLeft() - cellLayout.getPaddingRight())
                / cellLayout.getCountX());
        int stepY = Math.max(1, Math.min((cellLayout.getHeight() - cellLayout.getPaddingTop()
                - cellLayout.getPaddingBottom()) / cellLayout.getCountY(), cellLayout.getCellHeight()));
        int hInc = Math.round((float) deltaX / stepX) - runningHInc;
        int vInc = Math.round((float) deltaY / stepY) - runningVInc;
        CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) widgetView.getLayoutParams();
        int cellX = lp.cellX, cellY = lp.cellY, spanX = lp.cellHSpan, spanY = lp.cellVSpan;
        if (leftBorderActive) {
            hInc = Math.max(-cellX, Math.min(spanX - minHSpan, hInc));
            cellX += hInc;
            spanX -= hInc;
        } else if (rightBorderActive) {
            hInc = Math.min(cellLayout.getCountX() - cellX - spanX, Math.max(minHSpan - spanX, hInc));
            spanX += hInc;
        } else {
            hInc = 0;
        }
        if (topBorderActive) {
            vInc = Math.max(-cellY, Math.min(spanY - minVSpan, vInc));
            cellY += vInc;
            spanY -= vInc;
        } else if (bottomBorderActive) {
            vInc = Math.min(cellLayout.getCountY() - cellY - spanY, Math.max(minVSpan - spanY, vInc));
            spanY += vInc;
        } else {
            vInc = 0;
        }
        if (hInc == 0 && vInc == 0) {
            return;
        }
        cellLayout.markCellsAsUnoccupiedForView(widgetView);
        if (cellLayout.isAreaVacant(cellX, cellY, spanX, spanY)) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
            runningHInc += hInc;
            runningVInc += vInc;
            widgetView.requestLayout();
        }
        cellLayout.markCellsAsOccupiedForView(widgetView);
    }

    /** The touch ends: the widget's cells are saved and the widget is told its size. */
    public void onTouchUp() {
        CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) widgetView.getLayoutParams();
        info.spanX = lp.cellHSpan;
        info.spanY = lp.cellVSpan;
        AppConfig.saveItemPosition(launcher, info, info.container, info.screenId, lp.cellX, lp.cellY);
        Rect size = getWidgetSizeRanges(launcher, info.spanX, info.spanY, null);
        widgetView.updateAppWidgetSize(new Bundle(), size.left, size.top, size.right, size.bottom);
        leftBorderActive = rightBorderActive = topBorderActive = bottomBorderActive = false;
    }

    /** Puts the frame around the widget, the handles over its sides. */
    public void snapToWidget() {
        Rect r = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(widgetView, r);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        lp.x = r.left - handleSize / 2;
        lp.y = r.top - handleSize / 2;
        lp.width = r.width() + handleSize;
        lp.height = r.height() + handleSize;
        requestLayout();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        snapToWidget();
    }

    @Override
    protected void onDetachedFromWindow() {
        widgetView.removeOnLayoutChangeListener(this);
        super.onDetachedFromWindow();
    }

    /** Min width/height in left/top, max width/height in right/bottom, in dips. */
    public static Rect getWidgetSizeRanges(Launcher launcher, int spanX, int spanY, Rect rect) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        float density = launcher.getResources().getDisplayMetrics().density;
        int width = (int) (spanX * grid.cellWidthPx / density);
        int height = (int) (spanY * grid.cellHeightPx / density);
        if (rect == null) {
            rect = new Rect();
        }
        rect.set(width, height, width, height);
        return rect;
    }
}
