package com.taldalia.avatarlauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldalia.avatar.models.Event;
import com.taldalia.avatarlauncher.LauncherSettings.RecentAppContract;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppWallpaperManager;
import com.taldalia.avatarlauncher.widget.DragLayer;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The home screen: pages of app icons with a page indicator, the hotseat and the search bar.
 * Tapping an icon starts its app; swiping right on the first page opens the left page.
 */
public class Launcher extends Activity implements View.OnClickListener {
    static final String HOME_ACTIVITY = "com.taldalia.avatar.HomeActivity";
    static final String EXTRA_LAUNCHER = "com.taldalia.launcher";
    static final String SLIDE_TO_LEFT = "slide_to_left";
    static final String ACTION_TO_CARD_POOL = "com.taldalia.avatar.action.launcherScreenToCardPool";
    /** Bus codes of the card pool: the left page shown, and left again. */
    static final int EVENT_CARD_POOL_SHOWN = 70;
    static final int EVENT_CARD_POOL_HIDDEN = 71;

    private DragLayer dragLayer;
    private Workspace workspace;
    private Hotseat hotseat;
    private PageIndicator pageIndicator;
    private View qsbBar;
    private LauncherModel model;
    private IconCache iconCache;
    private boolean binding;
    private boolean leftPageShown;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            if (packageName == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                removePackage(packageName);
            } else {
                addPackage(packageName);
            }
        }
    };

    /** Home-screen shortcuts that apps ask for: a new icon in the first vacant cell. */
    private final BroadcastReceiver installShortcutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (intent != null) {
                ShortcutInfo item = new ShortcutInfo();
                item.intent = intent;
                item.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                addInFirstVacantCell(item);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApp app = LauncherApp.getInstance();
        iconCache = app.getIconCache();
        model = new LauncherModel(this);
        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        qsbBar = findViewById(R.id.search_bar);
        workspace.setup(this);

        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        // the folder recommendations show over a blurred copy of the wallpaper, made off the main thread
        final RecommendAppWallpaperManager wallpaper = RecommendAppWallpaperManager.getInstance(this, grid.widthPx, grid.heightPx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                wallpaper.loadBlurredWallpaper();
            }
        }, "blurred-wallpaper").start();

        bindItems();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        registerReceiver(installShortcutReceiver, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"),
                Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftPageShown) {
            leftPageShown = false;
            EventBus.getDefault().post(new Event<Object>(EVENT_CARD_POOL_HIDDEN));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        unregisterReceiver(installShortcutReceiver);
        super.onDestroy();
    }

    /** Loads the items and puts a view for each on its page or in the hotseat. */
    private void bindItems() {
        binding = true;
        model.load(LauncherApp.getInstance().getDynamicGrid().getDeviceProfile());
        workspace.removeAllViews();
        hotseat.getLayout().removeAllViews();
        workspace.addPage();
        for (ItemInfo item : model.items) {
            bindItem(item);
        }
        workspace.setCurrentPage(Math.min(workspace.getDefaultPage(), workspace.getPageCount() - 1));
        binding = false;
    }

    private void bindItem(ItemInfo item) {
        View view = item instanceof FolderInfo
                ? FolderIcon.fromFolderInfo(this, (FolderInfo) item, iconCache)
                : createShortcut((ShortcutInfo) item);
        view.setOnClickListener(this);
        workspace.addInWorkspace(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
    }

    /** Puts the new launchable activities of an installed package in the first vacant cells. */
    private void addPackage(String packageName) {
        for (AppInfo app : model.queryApps(packageName)) {
            if (model.hasActivity(app.componentName)) {
                continue;
            }
            addInFirstVacantCell(app.makeShortcut());
        }
    }

    private void addInFirstVacantCell(ShortcutInfo item) {
        int[] cell = new int[2];
        int page = 0;
        while (page < workspace.getPageCount()
                && !((CellLayout) workspace.getChildAt(page)).findCellForSpan(cell, 1, 1)) {
            page++;
        }
        if (page == workspace.getPageCount()) {
            workspace.addPage().findCellForSpan(cell, 1, 1);
        }
        AppConfig.addItemToDatabase(this, item, ItemInfo.CONTAINER_DESKTOP, page, cell[0], cell[1]);
        model.items.add(item);
        bindItem(item);
    }

    /** Takes the icons of a removed package off the home screen. */
    private void removePackage(String packageName) {
        iconCache.remove(packageName);
        ArrayList<ItemInfo> removed = model.removePackage(packageName);
        for (ItemInfo item : removed) {
            CellLayout layout = getCellLayout(item.container, item.screenId);
            View view = layout == null ? null : layout.getChildAt(item.cellX, item.cellY);
            if (view != null && view.getTag() == item) {
                layout.removeView(view);
            }
        }
        workspace.removeEmptyPagesAfter(0);
    }

    /** The page indicator shows one marker a page. */
    void onPagesChanged() {
        ArrayList<PageIndicator.PageMarker> markers = new ArrayList<PageIndicator.PageMarker>();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            markers.add(new PageIndicator.PageMarker());
        }
        pageIndicator.removeAllMarkers(false);
        pageIndicator.addMarkers(markers, false);
        pageIndicator.setActiveMarker(workspace.getCurrentPage());
    }

    public View createShortcut(ShortcutInfo info) {
        return createShortcut(R.layout.application, (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), info);
    }

    public View createShortcut(int layoutResId, ViewGroup parent, ShortcutInfo info) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(layoutResId, parent, false);
        view.applyFromShortcutInfo(info, iconCache, false);
        view.setOnClickListener(this);
        return view;
    }

    /** A tap on an icon starts its app. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            startActivitySafely(((ShortcutInfo) tag).getIntent());
        }
    }

    private void startActivitySafely(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (intent.getComponent() != null) {
            ContentValues values = new ContentValues();
            values.put(RecentAppContract.CLASS_NAME, intent.getComponent().getClassName());
            values.put(RecentAppContract.PACKAGE_NAME, intent.getComponent().getPackageName());
            values.put(RecentAppContract.LAST_USED, System.currentTimeMillis());
            getContentResolver().insert(RecentAppContract.CONTENT_URI, values);
        }
    }

    /** Opens the left page (the card pool, HomeActivity), sliding in from the left. */
    void openLeftPage() {
        Intent intent = new Intent().setClassName(this, HOME_ACTIVITY).putExtra(EXTRA_LAUNCHER, SLIDE_TO_LEFT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        sendBroadcast(new Intent(ACTION_TO_CARD_POOL).setPackage(getPackageName()));
        leftPageShown = true;
        EventBus.getDefault().post(new Event<Object>(EVENT_CARD_POOL_SHOWN));
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public View getQsbBar() {
        return qsbBar;
    }

    public LauncherModel getModel() {
        return model;
    }

    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences(LauncherApp.getPrefsName(), MODE_PRIVATE);
    }

    /** The page of the workspace or the hotseat that holds items of the container and screen. */
    public CellLayout getCellLayout(long container, long screenId) {
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            return hotseat.getLayout();
        }
        return workspace.getScreenWithId(screenId);
    }

    public int getCurrentWorkspaceScreen() {
        return workspace.getCurrentPage();
    }

    /** Items can't be dragged while the home screen is being bound. */
    public boolean isDraggingEnabled() {
        return !binding;
    }

    public void showOutOfSpaceMessage(boolean isHotseatLayout) {
        Toast.makeText(this, isHotseatLayout ? R.string.hotseat_out_of_space : R.string.out_of_space,
                Toast.LENGTH_SHORT).show();
    }

    public void lockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlockScreenOrientation(boolean immediate) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
