package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The pages of the home screen, each a CellLayout; a page's screen id is its index. A swipe right
 * past the first page opens the left page (Launcher.openLeftPage).
 */
public class Workspace extends PagedView implements DragSource, DropTarget {
    /** How long the dragged item waits at the edge of a page before the next page comes. */
    private static final int PAGE_SWITCH_DELAY = 500;

    /** Set while folders alone are being edited: only items flagged inFolder are saved. */
    public static boolean sFolderMode;

    public enum State { NORMAL, SPRING_LOADED, OVERVIEW }

    static final String DEFAULT_SCREEN_KEY = "launcher.default_screen";
    static final String DEFAULT_SCREEN_ID_KEY = "launcher.default_screen_id";

    private Launcher launcher;
    private State state = State.NORMAL;
    private int defaultPage;
    /** The item being dragged from a page or the hotseat, and where it came from. */
    private CellLayout.CellInfo dragInfo;
    /** The item dropped on the folder target, turned into a folder once the target's animation ends. */
    private CellLayout.CellInfo folderTargetInfo;
    private final int[] tmpCell = new int[2];
    private int pageSwitchDirection;
    /** A long press on an empty part of a page opens overview. */
    private final Runnable overviewPress = new Runnable() {
        @Override
        public void run() {
            launcher.showOverviewMode();
        }
    };
    private final Runnable pageSwitch = new Runnable() {
        @Override
        public void run() {
            snapToPage(getCurrentPage() + pageSwitchDirection);
            pageSwitchDirection = 0;
        }
    };

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        this.launcher = launcher;
        defaultPage = launcher.getSharedPrefs().getInt(DEFAULT_SCREEN_KEY,
                getResources().getInteger(R.integer.config_workspaceDefaultScreen));
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(state == State.OVERVIEW ? R.color.overview_page_bg : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            postDelayed(overviewPress, ViewConfiguration.getLongPressTimeout());
        } else if (action != MotionEvent.ACTION_MOVE || isPageMoving()) {
            removeCallbacks(overviewPress);
        }
        return handled;
    }

    public boolean isOverviewMode() {
        return state == State.OVERVIEW;
    }

    public boolean isSwitchingState() {
        return false;
    }

    /** No drop-target bar while the workspace is in overview. */
    public boolean isDropTargetBarSuppressed() {
        return state == State.OVERVIEW;
    }

    public int getDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPage(int page) {
        defaultPage = page;
        launcher.getSharedPrefs().edit().putInt(DEFAULT_SCREEN_KEY, page).apply();
    }

    public void setDefaultPageId(long id) {
        launcher.getSharedPrefs().edit().putLong(DEFAULT_SCREEN_ID_KEY, id).apply();
    }

    public long getPageId(int index) {
        return index;
    }

    public long getIdForScreen(CellLayout layout) {
        return indexOfChild(layout);
    }

    public CellLayout getScreenWithId(long screenId) {
        return screenId >= 0 && screenId < getChildCount() ? (CellLayout) getChildAt((int) screenId) : null;
    }

    /** The size in pixels of an item of the span on a page. */
    public int[] estimateItemSize(int spanX, int spanY, ItemInfo info, boolean springLoaded) {
        CellLayout page = (CellLayout) getChildAt(getCurrentPage());
        return new int[] {spanX * page.getCellWidth(), spanY * page.getCellHeight()};
    }

    /** An item of the widget list is dragged: the pages stay as overview shows them. */
    public void onDragStartedWithItem(PendingAddItemInfo info, Bitmap preview, boolean allowFling) {
    }

    /** Adds a page for the item and returns its id. */
    public long commitExtraEmptyScreen() {
        return getIdForScreen(addPage());
    }

    /** Adds an empty page at the end and returns it. */
    CellLayout addPage() {
        CellLayout page = new CellLayout(getContext());
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        page.setPadding(grid.edgeMarginPx, 0, grid.edgeMarginPx, 0);
        addView(page);
        launcher.onPagesChanged();
        return page;
    }

    void removeEmptyPagesAfter(int keep) {
        for (int i = getChildCount() - 1; i > keep; i--) {
            CellLayout page = (CellLayout) getChildAt(i);
            if (page.getShortcutsAndWidgets().getChildCount() == 0) {
                removeViewAt(i);
            } else {
                break;
            }
        }
        if (getCurrentPage() >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        }
        launcher.onPagesChanged();
    }

    /** Places an item view on a page of the workspace or in the hotseat. */
    public void addInWorkspace(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
        CellLayout layout;
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            layout = launcher.getHotseat().getLayout();
        } else {
            while (getChildCount() <= screenId) {
                addPage();
            }
            layout = (CellLayout) getChildAt((int) screenId);
        }
        layout.addViewToCellLayout(child, -1, 0, new CellLayout.CellLayoutParams(x, y, spanX, spanY), true);
    }

    /** Starts dragging an item view of a page or of the hotseat. */
    void startDrag(View child) {
        CellLayout.CellInfo info = new CellLayout.CellInfo();
        CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
        info.cell = child;
        info.cellX = lp.cellX;
        info.cellY = lp.cellY;
        dragInfo = info;
        child.setVisibility(INVISIBLE);
        ((CellLayout) child.getParent().getParent()).markCellsAsUnoccupiedForView(child);
        beginDragShared(child, this);
    }

    /** Starts a drag of a view of another source (the clone panel), as for the workspace's own. */
    public void startDrag(View child, DragSource source) {
        beginDragShared(child, source);
    }

    /** An app was dropped on the multi-app target: the engine makes a clone, the app itself stays (onDropCompleted puts it back). */
    public void onMultiAppDrop() {
    }

    /** Starts a drag of the view's item (its tag) from the source, pictured by the view. */
    public void beginDragShared(View child, DragSource source) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()),
                Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(b));
        launcher.getDragController().startDrag(child, b, source, child.getTag(), DragController.DRAG_ACTION_MOVE,
                null, 1f);
    }

    /** Starts dragging an icon out of an open folder. */
    public void startFolderDrag(View child, Folder folder) {
        beginDragShared(child, folder);
    }

    /** A page's item was dropped on the folder target: it becomes a folder when the target is done. */
    public void onFolderTargetDrop() {
        folderTargetInfo = dragInfo;
    }

    /** Makes a folder in the dropped item's cell holding the item, unless cancelled. */
    public void finishFolderTargetDrop(boolean cancelled) {
        CellLayout.CellInfo info = folderTargetInfo;
        folderTargetInfo = null;
        if (cancelled || info == null || info.cell.getParent() == null || !(info.cell.getTag() instanceof ShortcutInfo)) {
            return;
        }
        createFolder(info.cell, (ShortcutInfo) info.cell.getTag());
    }

    /** Replaces the icon by a new folder in its cell that holds the items (the icon's first). */
    private View createFolder(View replaced, ShortcutInfo... items) {
        ItemInfo place = (ItemInfo) replaced.getTag();
        ((CellLayout) replaced.getParent().getParent()).removeView(replaced);
        FolderInfo folder = new FolderInfo();
        folder.title = getResources().getString(R.string.strings_folder_name);
        AppConfig.addItemToDatabase(getContext(), folder, place.container, place.screenId, place.cellX, place.cellY);
        launcher.getModel().items.add(folder);
        for (ShortcutInfo item : items) {
            addToFolder(folder, item);
        }
        View icon = launcher.createFoldIcon(folder);
        addInWorkspace(icon, folder.container, folder.screenId, folder.cellX, folder.cellY, folder.spanX, folder.spanY);
        return icon;
    }

    private void addToFolder(FolderInfo folder, ShortcutInfo item) {
        AppConfig.saveItemPosition(getContext(), item, folder.id, 0, folder.contents.size(), 0);
        item.inFolder = true;
        folder.addItem(item);
        launcher.getModel().items.remove(item);
    }

    /** The app or folder icon whose middle (its inner half) is under the point, or null. */
    private View getIconUnder(CellLayout layout, int x, int y) {
        Rect r = new Rect();
        for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
            View v = layout.getShortcutsAndWidgets().getChildAt(i);
            launcher.getDragLayer().getDescendantRectRelativeToSelf(v, r);
            r.inset(r.width() / 4, r.height() / 4);
            if (v.getVisibility() == VISIBLE && r.contains(x, y)
                    && (v.getTag() instanceof ShortcutInfo || v.getTag() instanceof FolderInfo)) {
                return v;
            }
        }
        return null;
    }

    public CellLayout.CellInfo getDragInfo() {
        return dragInfo;
    }

    /** The hotseat's layout when the point (drag-layer coordinates) is over it, else the current page. */
    private CellLayout getDropLayout(int x, int y) {
        Rect r = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(launcher.getHotseat(), r);
        return launcher.getHotseat().isShown() && r.contains(x, y) ? launcher.getHotseat().getLayout() : (CellLayout) getChildAt(getCurrentPage());
    }

    /**
     * The top-left cell of the vacant area of the span whose middle is nearest the point (drag-layer
     * coordinates); false when the layout has no such area.
     */
    private boolean findDropCell(CellLayout layout, int x, int y, int spanX, int spanY, int[] cell) {
        int[] origin = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(layout, origin);
        float stepX = (layout.getWidth() - layout.getPaddingLeft() - layout.getPaddingRight()) / (float) layout.getCountX();
        int stepY = Math.min((layout.getHeight() - layout.getPaddingTop() - layout.getPaddingBottom())
                / layout.getCountY(), layout.getCellHeight());
        float px = x - origin[0] - layout.getPaddingLeft(), py = y - origin[1] - layout.getPaddingTop();
        float best = Float.MAX_VALUE;
        boolean found = false;
        for (int cy = 0; cy < layout.getCountY(); cy++) {
            for (int cx = 0; cx < layout.getCountX(); cx++) {
                if (!layout.isAreaVacant(cx, cy, spanX, spanY)) {
                    continue;
                }
                float dx = (cx + spanX / 2f) * stepX - px, dy = (cy + spanY / 2f) * stepY - py;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    cell[0] = cx;
                    cell[1] = cy;
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /** A page or the hotseat takes the item only where it has a vacant area of its span. */
    @Override
    public boolean acceptDrop(DragObject d) {
        CellLayout layout = getDropLayout(d.x, d.y);
        if (layout != null && d.dragInfo instanceof ShortcutInfo && getIconUnder(layout, d.x, d.y) != null) {
            return true;
        }
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (layout == null || !findDropCell(layout, d.x, d.y, item.spanX, item.spanY, tmpCell)) {
            launcher.showOutOfSpaceMessage(layout == launcher.getHotseat().getLayout());
            return false;
        }
        return true;
    }

    /** Puts the item in the vacant cell nearest the drop point and saves its new place. */
    @Override
    public boolean onDrop(DragObject d) {
        CellLayout layout = getDropLayout(d.x, d.y);
        ItemInfo item = (ItemInfo) d.dragInfo;
        View under = item instanceof ShortcutInfo ? getIconUnder(layout, d.x, d.y) : null;
        if (under != null) {
            // an app dropped on an app makes a folder of the two; dropped on a folder it goes in
            if (d.dragSource == this) {
                ((CellLayout) dragInfo.cell.getParent().getParent()).removeView(dragInfo.cell);
            }
            if (under.getTag() instanceof FolderInfo) {
                addToFolder((FolderInfo) under.getTag(), (ShortcutInfo) item);
            } else {
                under = createFolder(under, (ShortcutInfo) under.getTag(), (ShortcutInfo) item);
            }
            launcher.getDragLayer().animateViewIntoPosition(d.dragView, under, null, null);
            return true;
        }
        findDropCell(layout, d.x, d.y, item.spanX, item.spanY, tmpCell);
        if (item instanceof LauncherAppWidgetInfo && d.dragSource != this) {
            // from the widget list: bound (or bound ahead of the drag) and added there
            launcher.addAppWidgetFromDrop((LauncherAppWidgetInfo) item, ItemInfo.CONTAINER_DESKTOP,
                    getIdForScreen(layout), tmpCell, new int[] {item.spanX, item.spanY}, null);
            showResizeFrame(layout.getChildAt(tmpCell[0], tmpCell[1]), layout);
            return true;
        }
        if (item instanceof PendingAddShortcutInfo) {
            // a shortcut maker from the widget list: asked for its shortcut, placed once it answers
            launcher.processShortcutFromDrop(item.componentName, ItemInfo.CONTAINER_DESKTOP, getIdForScreen(layout),
                    tmpCell, null);
            return true;
        }
        View view;
        if (d.dragSource == this) {
            view = dragInfo.cell;
            ((CellLayout) view.getParent().getParent()).removeView(view);
        } else {
            view = item instanceof FolderInfo ? launcher.createFoldIcon((FolderInfo) item)
                    : launcher.createShortcut((ShortcutInfo) item);
            if (!launcher.getModel().items.contains(item)) {
                launcher.getModel().items.add(item);
            }
        }
        long container = layout == launcher.getHotseat().getLayout() ? ItemInfo.CONTAINER_HOTSEAT
                : ItemInfo.CONTAINER_DESKTOP;
        long screenId = container == ItemInfo.CONTAINER_HOTSEAT ? 0 : getIdForScreen(layout);
        AppConfig.saveItemPosition(getContext(), item, container, screenId, tmpCell[0], tmpCell[1]);
        layout.addViewToCellLayout(view, -1, 0,
                new CellLayout.CellLayoutParams(tmpCell[0], tmpCell[1], item.spanX, item.spanY), true);
        launcher.getDragLayer().animateViewIntoPosition(d.dragView, view, null, null);
        showResizeFrame(view, layout);
        return true;
    }

    /** A widget dropped on a page gets the resize frame, unless its provider can't be resized. */
    private void showResizeFrame(View view, CellLayout layout) {
        if (view instanceof AppWidgetHostView && view.getTag() instanceof LauncherAppWidgetInfo
                && layout != launcher.getHotseat().getLayout()
                && ((LauncherAppWidgetInfo) view.getTag()).providerInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
            launcher.getDragLayer().addResizeFrame((LauncherAppWidgetInfo) view.getTag(), (AppWidgetHostView) view, layout);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    /** Held at the left or right edge of a page, the item moves on to the next page there. */
    @Override
    public void onDragOver(DragObject d) {
        Rect r = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, r);
        int edge = getResources().getDimensionPixelSize(R.dimen.drag_page_edge);
        int direction = !r.contains(d.x, d.y) ? 0 : d.x < r.left + edge && getCurrentPage() > 0 ? -1
                : d.x > r.right - edge && getCurrentPage() < getPageCount() - 1 ? 1 : 0;
        if (direction != pageSwitchDirection) {
            removeCallbacks(pageSwitch);
            pageSwitchDirection = direction;
            if (direction != 0) {
                postDelayed(pageSwitch, PAGE_SWITCH_DELAY);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        removeCallbacks(pageSwitch);
        pageSwitchDirection = 0;
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    /** The pages and the hotseat. */
    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        Rect hotseat = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(launcher.getHotseat(), hotseat);
        if (launcher.getHotseat().isShown()) {
            outRect.union(hotseat);
        }
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /** An item taken by another target leaves its cell; one not taken goes back to it. */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        View child = dragInfo == null ? null : dragInfo.cell;
        dragInfo = null;
        if (child == null || target == this && success || child.getParent() == null) {
            return;
        }
        CellLayout layout = (CellLayout) child.getParent().getParent();
        if (success) {
            layout.removeView(child);
        } else {
            layout.markCellsAsOccupiedForView(child);
            child.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onPageSwitched(int page) {
        if (launcher != null) {
            launcher.getPageIndicator().setActiveMarker(page);
            if (isOverviewMode()) {
                launcher.getHomescreenEditor().setIcon(page);
            }
        }
    }

    @Override
    protected void onOverscrollLeft() {
        launcher.openLeftPage();
    }
}
