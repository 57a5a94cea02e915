/*
 * Holds one grid page: item views live in an inner ShortcutAndWidgetContainer, and any other child
 * is added to the layout directly. The occupied array records which cells items cover. Adding with
 * markCells, removeView, removeAllViews, setGridSize and animateChildToCell with adjustOccupied
 * keep it in step with the views, and isAreaVacant and findCellForSpan read it. In measuring, the
 * container spreads columns evenly across the width and makes rows the smaller of an equal share
 * of the height or cellHeight. Cell indices are column x and row y from the top-left corner.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.compat.UserHandleCompat;

/**
 * One page of the home screen (or of a folder, or the hotseat row): a grid of countX by countY
 * cells; each item sits in its cells and no two items share one.
 */
public class CellLayout extends ViewGroup {
    private int countX;
    private int countY;
    private int cellWidth;
    private int cellHeight;
    /**
     * -1 means unset; a positive value overrides the measure spec for that dimension in onMeasure.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    /**
     * When true and the layout direction is right-to-left, columns are placed mirrored in the
     * container's onLayout.
     */
    private boolean invertIfRtl;
    /** occupied[y][x]: cell (x, y) holds an item. */
    public boolean[][] occupied;
    private final ShortcutAndWidgetContainer shortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        cellWidth = grid.cellWidthPx;
        cellHeight = grid.cellHeightPx;
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        // Added with default params rather than CellLayoutParams, so onMeasure and onLayout give
        // it the whole height of the page.
        addView(shortcutsAndWidgets);
        // numColumns and numRows are truncated to whole cells.
        setGridSize((int) grid.numColumns, (int) grid.numRows);
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        // A new array drops every old mark; existing items are marked again, and markCellsForView
        // clips any item that no longer fits to the part inside the new grid.
        occupied = new boolean[countY][countX];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            markCellsForView(shortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public void setCellDimensions(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        requestLayout();
    }

    public void setCellSize(int width, int height) {
        setCellDimensions(width, height);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    public int getDesiredWidth() {
        // Size that fits every cell, for example 4 columns of 80 px plus 8 px padding on each side
        // gives 336.
        return getPaddingLeft() + getPaddingRight() + countX * cellWidth;
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + countY * cellHeight;
    }

    public void setInvertIfRtl(boolean invert) {
        invertIfRtl = invert;
    }

    /** The container of the items (children of other kinds are added to the layout itself). */
    public FolderPageContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    /**
     * Adds an item view in the cells of its layout params; false when they lie outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutParams lp, boolean markCells) {
        // Only the grid bounds are checked, not occupancy; for example with countX 4, cellX 3 and
        // span 2 the right edge is 5 and the item is refused.
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > countX || lp.cellY + lp.cellVSpan > countY) {
            return false;
        }
        // An id of 0 or NO_ID leaves the view's own id untouched.
        if (childId != 0 && childId != View.NO_ID) {
            child.setId(childId);
        }
        shortcutsAndWidgets.addView(child, index, lp);
        // With markCells false the item is shown but its cells still count as vacant until someone
        // marks them.
        if (markCells) {
            markCellsForView(child, true);
        }
        return true;
    }

    public boolean addItemView(View child, int index, int childId, CellLayoutParams lp, boolean markCells) {
        return addViewToCellLayout(child, index, childId, lp, markCells);
    }

    @Override
    public void removeView(View view) {
        // Item views free their cells before leaving the container; other children are removed
        // from the layout itself.
        if (view.getParent() == shortcutsAndWidgets) {
            markCellsForView(view, false);
            shortcutsAndWidgets.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void removeAllViews() {
        shortcutsAndWidgets.removeAllViews();
        // Only the item container is emptied; the fresh array clears every mark.
        occupied = new boolean[countY][countX];
    }

    public void removeDraggedView(View view) {
        removeView(view);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        markCellsForView(view, false);
    }

    public void markCellsAsOccupiedForView(View view) {
        markCellsForView(view, true);
    }

    private void markCellsForView(View view, boolean value) {
        // Views without cell params cover no cells and are skipped.
        if (view == null || !(view.getLayoutParams() instanceof CellLayoutParams)) {
            return;
        }
        CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
        // Both loops stop at the grid edge, and the check below skips negative cells, so a partly
        // outside item marks only its cells inside the grid.
        for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
                if (x >= 0 && y >= 0) {
                    occupied[y][x] = value;
                }
            }
        }
    }

    /**
     * An area reaching outside the grid counts as not vacant. The resize frame unmarks its widget
     * before calling this, so the widget's own cells count as free.
     */
    boolean isAreaVacant(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int y = cellY; y < cellY + spanY; y++) {
            for (int x = cellX; x < cellX + spanX; x++) {
                if (occupied[y][x]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The first vacant area of the span in reading order into cellXY; false on a full page. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Scans rows top to bottom and columns left to right; for a 2 by 2 span on a 4 by 4 grid
        // it tries x and y from 0 to 2. With a null cellXY it only reports whether space exists.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isAreaVacant(x, y, spanX, spanY)) {
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean findVacantCell(int[] vacant, int spanX, int spanY) {
        return findCellForSpan(vacant, spanX, spanY);
    }

    public boolean findNextCell(int[] vacant, int spanX, int spanY) {
        return findCellForSpan(vacant, spanX, spanY);
    }

    /** The cell whose top-left corner is nearest the pixel point, for an item of the span. */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        // Adding half a cell rounds to the nearest cell edge, and subtracting (span - 1) / 2
        // centres the span on it; with cellWidth 100, no padding, pixelX 260 and span 3, (260 +
        // 50) / 100 = 3, minus 1 gives 2, then on 4 columns it is clamped to 4 - 3 = 1.
        int x = (pixelX - getPaddingLeft() + cellWidth / 2) / Math.max(1, cellWidth) - (spanX - 1) / 2;
        int y = (pixelY - getPaddingTop() + cellHeight / 2) / Math.max(1, cellHeight) - (spanY - 1) / 2;
        result[0] = Math.max(0, Math.min(countX - spanX, x));
        result[1] = Math.max(0, Math.min(countY - spanY, y));
        return result;
    }

    /** The item view whose cells include (x, y), or null. */
    public View getChildAt(int x, int y) {
        // Linear scan of the items; if spans overlapped, the first child in the container's order
        // wins.
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    public View getChildAtCell(int x, int y) {
        return getChildAt(x, y);
    }

    public View getViewAt(int x, int y) {
        return getChildAt(x, y);
    }

    public View getViewAtCell(int x, int y) {
        return getChildAt(x, y);
    }

    /** Moves an item view (and, when permanent, its item) to another cell; false when a cell it would cover is taken. */
    public boolean animateChildToCell(View child, int cellX, int cellY, int duration, int delay, boolean permanent,
            boolean adjustOccupied) {
        // Only item views of this page can move.
        if (child == null || child.getParent() != shortcutsAndWidgets) {
            return false;
        }
        CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
        // Uses the views' own cells rather than the occupied array, so cells the child already
        // covers do not block its move.
        for (int y = cellY; y < cellY + lp.cellVSpan; y++) {
            for (int x = cellX; x < cellX + lp.cellHSpan; x++) {
                View other = getChildAt(x, y);
                if (other != null && other != child) {
                    return false;
                }
            }
        }
        // When adjustOccupied is false the marks stay at the old cells and are left for the caller
        // to update.
        if (adjustOccupied) {
            markCellsForView(child, false);
        }
        lp.cellX = cellX;
        lp.cellY = cellY;
        // Without permanent only the layout params change; either way nothing is written to the
        // favorites store here.
        if (permanent && child.getTag() instanceof ItemInfo) {
            ((ItemInfo) child.getTag()).cellX = cellX;
            ((ItemInfo) child.getTag()).cellY = cellY;
        }
        if (adjustOccupied) {
            markCellsForView(child, true);
        }
        shortcutsAndWidgets.requestLayout();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size wins; an unspecified spec gets the desired size; an exact or at-most spec
        // uses its full size.
        int width = fixedWidth > 0 ? fixedWidth : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getDesiredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = fixedHeight > 0 ? fixedHeight : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getDesiredHeight() : MeasureSpec.getSize(heightMeasureSpec);
        // a child with cells of its own (the main window card) gets the height of its rows
        int rowHeight = countY > 0 ? Math.min(Math.max(height / countY, 1), Math.max(cellHeight, 1)) : cellHeight;
        // For example a height of 600 with 5 rows gives a share of 120, but with cellHeight 100
        // each row is 100, so a child with a span of 2 gets 200.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    lp instanceof CellLayoutParams ? rowHeight * ((CellLayoutParams) lp).cellVSpan : height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child starts at the top-left corner with the full width; the item container
            // also gets the full height.
            child.layout(0, 0, r - l, child.getLayoutParams() instanceof CellLayoutParams ? child.getMeasuredHeight() : b - t);
        }
    }

    /** Lays the items out in their cells, each cell centred in its share of the page. */
    private class ShortcutAndWidgetContainer extends FolderPageContainer {
        ShortcutAndWidgetContainer(Context context) {
            super(context);
        }

        private int stepX() {
            // Column step is an equal share of the inner width, for example (400 - 16) / 4 = 96;
            // before measuring, when the width is 0, it falls back to cellWidth.
            int w = getMeasuredWidth() - CellLayout.this.getPaddingLeft() - CellLayout.this.getPaddingRight();
            return w > 0 && countX > 0 ? Math.max(w / countX, 1) : cellWidth;
        }

        private int stepY() {
            int h = getMeasuredHeight() - CellLayout.this.getPaddingTop() - CellLayout.this.getPaddingBottom();
            // Rows never grow taller than cellHeight, so spare height is left at the bottom
            // instead of stretching the items.
            return h > 0 && countY > 0 ? Math.min(Math.max(h / countY, 1), Math.max(cellHeight, 1)) : cellHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                // A child's width is capped at cellWidth per column even where the column step is
                // wider; its height fills its rows exactly.
                child.measure(MeasureSpec.makeMeasureSpec(Math.min(cellWidth, stepX()) * lp.cellHSpan, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(stepY() * lp.cellVSpan, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int sx = stepX(), sy = stepY();
            boolean rtl = invertIfRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                // Mirrors the column, for example on 4 columns an item at cellX 0 with span 1 is
                // placed in column 3.
                int cellX = rtl ? countX - lp.cellX - lp.cellHSpan : lp.cellX;
                // Centres the child horizontally in its columns; with a step of 96, span 2 and
                // width 160 it is shifted by (192 - 160) / 2 = 16.
                int left = CellLayout.this.getPaddingLeft() + cellX * sx + (sx * lp.cellHSpan - child.getMeasuredWidth()) / 2;
                int top = CellLayout.this.getPaddingTop() + lp.cellY * sy;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    /** The cells of an item: its top-left cell and its span. */
    public static class CellLayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public CellLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The base width and height are never read for placement; the cell fields alone decide
            // size and position.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    /** The item being dragged from this layout. */
    public static class CellInfo {
        public View cell;
        public UserHandleCompat user = UserHandleCompat.current();
        /**
         * -1 means no cell has been recorded.
         */
        public int cellX = -1;
        public int cellY = -1;
    }

    /** The item being dragged, with the cell it came from. */
    public static class CellDragInfo extends CellInfo {
        public final ItemInfo info;

        public CellDragInfo(View cell, ItemInfo info) {
            this.cell = cell;
            this.info = info;
            // Copies the item's cell when the drag starts, so later moves of the item do not
            // change the recorded starting cell.
            cellX = info.cellX;
            cellY = info.cellY;
        }
    }

    /** A widget's spans come again from its provider's size. */
    public void calculateSpans(ItemInfo info) {
        // Only widgets are recomputed, from their provider's size; every other item keeps its
        // spans.
        if (info instanceof LauncherAppWidgetInfo) {
            int[] span = Launcher.getSpanForWidget(getContext(), ((LauncherAppWidgetInfo) info).providerInfo);
            info.spanX = span[0];
            info.spanY = span[1];
        }
    }
}
