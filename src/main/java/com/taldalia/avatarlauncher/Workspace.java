package com.taldalia.avatarlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pages of the home screen, each a CellLayout; a page's screen id is its index. A swipe right
 * past the first page opens the left page (Launcher.openLeftPage).
 */
public class Workspace extends PagedView {
    /** Set while folders alone are being edited: only items flagged inFolder are saved. */
    public static boolean sFolderMode;

    public enum State { NORMAL, SPRING_LOADED, OVERVIEW }

    static final String DEFAULT_SCREEN_KEY = "launcher.default_screen";
    static final String DEFAULT_SCREEN_ID_KEY = "launcher.default_screen_id";

    private Launcher launcher;
    private State state = State.NORMAL;
    private int defaultPage;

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

    @Override
    protected void onPageSwitched(int page) {
        if (launcher != null) {
            launcher.getPageIndicator().setActiveMarker(page);
        }
    }

    @Override
    protected void onOverscrollLeft() {
        launcher.openLeftPage();
    }
}
