package com.taldalia.avatarlauncher;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import base.utils.BitmapUtils;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.ui.MainWIndow;
import com.taldalia.avatarlauncher.LauncherSettings.RecentAppContract;
import com.taldalia.avatarlauncher.changeapp.widget.ChangeAppView;
import com.taldalia.avatar.launcher.LauncherUtils;
import com.taldalia.avatarlauncher.folder.FolderFragmentManager;
import com.taldalia.avatarlauncher.folder.FolderPagerAdapter;
import com.taldalia.avatarlauncher.folder.FolderViewPager;
import com.taldalia.avatarlauncher.folder.TabPageIndicator;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppLoader;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppWallpaperManager;
import com.taldalia.avatarlauncher.guide.GuideKeys;
import com.taldalia.avatarlauncher.guide.GuideManager;
import com.taldalia.avatarlauncher.homepolicy.HomePolicy;
import com.taldalia.avatarlauncher.multiapp.listing.AppListManager;
import com.taldalia.avatarlauncher.theme.TaldaliaThemeActivity;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.PickAppInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;
import com.taldalia.avatarlauncher.multiapp.widget.AllMultiAppView;
import com.taldalia.avatarlauncher.multiapp.widget.PicturePicView;
import com.taldalia.avatarlauncher.theme.util.WallpaperSetter;
import com.taldalia.avatarlauncher.widget.DragLayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * The home screen: pages of app icons with a page indicator, the hotseat and the search bar.
 * Tapping an icon starts its app; swiping right on the first page opens the left page.
 */
public class Launcher extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener,
        IconDropTarget.IconTrimListener {
    static final String HOME_ACTIVITY = "com.taldalia.avatar.HomeActivity";
    static final String EXTRA_LAUNCHER = "com.taldalia.launcher";
    static final String SLIDE_TO_LEFT = "slide_to_left";
    static final String ACTION_TO_CARD_POOL = "com.taldalia.avatar.action.launcherScreenToCardPool";
    /** Bus codes of the card pool: the left page shown, and left again. */
    static final int EVENT_CARD_POOL_SHOWN = 70;
    static final int EVENT_CARD_POOL_HIDDEN = 71;
    static final String ACTION_REFRESH_THEME = "com.taldalia.avatarlauncher.action.REFRESH_THEME";
    static final String ACTION_SET_WALLPAPER_FROM_STORE = "com.taldalia.avatar.action.setwallpaper_from_WDetail";

    private DragLayer dragLayer;
    private DragController dragController;
    private SearchDropTargetBar searchDropTargetBar;
    private View overviewPanel;
    private Transit transit;
    private HomescreenEditor homescreenEditor;
    /** Set while an item parked in the transit row is dragged out of it. */
    public boolean mAttachElement;
    /** The open folder (the folder holder's current page), or null. */
    private Folder openFolder;
    private View folderHolder;
    private FolderViewPager folderPager;
    private TabPageIndicator folderIndicator;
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
            AppListManager.getInstance().refresh(Launcher.this);
        }
    };

    /**
     * The theme changed (REFRESH_THEME: from the picker once applied, or from the store's
     * SET_THEME relay with "themeDir" to apply): icons are drawn anew; a wallpaper was set: the
     * blurred copy is made anew; the store's wallpaper detail asks to set a downloaded file.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LauncherConfig.WALLPAPER_SET_PACKAGE.equals(intent.getAction())) {
                RecommendAppWallpaperManager.getExistingInstance().refresh();
            } else if (ACTION_SET_WALLPAPER_FROM_STORE.equals(intent.getAction())) {
                WallpaperSetter.setWallpaper(Launcher.this, WallpaperSetter.SOURCE_STRING, intent.getStringExtra("file_path"),
                        LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().heightPx, false);
            } else if (intent.getStringExtra("themeDir") != null) {
                ThemeManager.getInstance().setTheme(intent.getStringExtra("themeDir"), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        refreshIcons();
                        return true;
                    }
                }));
            } else {
                refreshIcons();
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
                Bitmap icon = shortcutIcon(data);
                item.setIcon(ThemeManager.getInstance().getShortcutIcon(icon));
                // kept in the favorites store (iconPath), read back themed when the items are bound again
                item.mIconPath = icon == null ? null
                        : BitmapUtils.saveBitmap(Launcher.this, icon, "shortcut_" + UUID.randomUUID());
                addToFirstVacantCell(item);
            }
        }
    };

    /** The shortcut's own icon: its bitmap, else its app's icon resource; null without either. */
    private Bitmap shortcutIcon(Intent data) {
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (icon == null && extra instanceof Intent.ShortcutIconResource) {
            Intent.ShortcutIconResource resource = (Intent.ShortcutIconResource) extra;
            try {
                Resources res = getPackageManager().getResourcesForApplication(resource.packageName);
                icon = LauncherUtilities.createIconBitmap(res.getDrawable(res.getIdentifier(resource.resourceName, null, null)), this);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                icon = null;
            }
        }
        return icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSettings();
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
        dragController = new DragController(this);
        dragLayer.setup(dragController);
        dragController.addDropTarget(workspace);
        searchDropTargetBar = (SearchDropTargetBar) findViewById(R.id.search_drop_target_bar);
        searchDropTargetBar.setup(this, dragController);
        searchDropTargetBar.setIconTrimListener(this);
        overviewPanel = findViewById(R.id.overview_panel);
        transit = (Transit) findViewById(R.id.transit);
        transit.setLauncher(this);
        dragController.addDropTarget(transit);
        homescreenEditor = (HomescreenEditor) findViewById(R.id.homescreen_editor);
        homescreenEditor.setLauncher(this);
        appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        appWidgetHost.startListening();
        widgetList = (WidgetList) findViewById(R.id.widget_list);
        widgetList.bindLauncher(this, dragController);
        setupFolderHolder();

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
        setupMultiApp();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        IntentFilter themeFilter = new IntentFilter(ACTION_REFRESH_THEME);
        themeFilter.addAction(LauncherConfig.WALLPAPER_SET_PACKAGE);
        themeFilter.addAction(ACTION_SET_WALLPAPER_FROM_STORE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(themeReceiver, themeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(themeReceiver, themeFilter);
        }
        registerReceiver(installShortcutReceiver, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"),
                "com.android.launcher.permission.INSTALL_SHORTCUT", null, Context.RECEIVER_EXPORTED);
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
        appWidgetHost.stopListening();
        unregisterReceiver(settingsReceiver);
        unregisterReceiver(multiAppReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(themeReceiver);
        unregisterReceiver(installShortcutReceiver);
        super.onDestroy();
    }

    /** The settings menu's broadcasts and the user centre's (their "avater" spelling is the senders'). */
    static final String ACTION_SHARE_QUERY = "com.taldalia.avatarlauncher.action.shareselquery";
    static final String ACTION_WIDGET_QUERY = "com.taldalia.avatarlauncher.action.widgetselquery";
    static final String ACTION_ALL_MULTI_APP = "com.taldalia.avater.action.gotoallmultiapp";
    static final String ACTION_DESKTOP_SETTING = "com.taldalia.avater.action.gotoDesktopSetting";
    /** Request code of the settings menu, which answers with the result code of its entry. */
    static final int REQUEST_SETTINGS = 20;
    /** Request code of a feature guide (GuideManager.startGuide). */
    static final int REQUEST_GUIDE = 30;

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHARE_QUERY.equals(action)) {
                startActivity(new Intent().setClassName(Launcher.this, "com.taldalia.avatar.share.ShareQueryActivity"));
            } else if (ACTION_WIDGET_QUERY.equals(action)) {
                showWidgetList();
            } else if (ACTION_ALL_MULTI_APP.equals(action)) {
                showAllMultiApp();
            } else if (ACTION_DESKTOP_SETTING.equals(action)) {
                startActivity(new Intent(Launcher.this, DesktopSettingActivity.class));
            }
        }
    };

    /** The item whose feature guide is open; "enter" then opens the item. */
    private View guidedView;

    /**
     * Adds to the folder the web apps of its category that it doesn't hold yet (same URL); the
     * folder saves them. They come from the cache or the server, and are added on the main thread.
     */
    private void addWebApps(final Folder folder, final FolderInfo info) {
        if (info.folderType == null || info.folderType.isEmpty()) {
            return;
        }
        LauncherUtils.getCloudApp(info.folderType, new LauncherUtils.onCallBackListner() {
            @Override
            public void onLoad(String msg, final String json) {
                if (json == null || json.isEmpty()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean added = false;
                        for (ShortcutInfo web : RecommendAppLoader.loadWebApps(Launcher.this, json)) {
                            if (!holds(info, web.getComponentName().getPackageName())) {
                                info.addItem(web);
                                added = true;
                            }
                        }
                        if (added) {
                            // adding lays the folder out again without the "more apps" item: it goes after the last item again
                            folder.showMoreItem();
                        }
                    }
                });
            }
        });
    }

    private static boolean holds(FolderInfo info, String packageName) {
        for (ShortcutInfo item : info.contents) {
            if (item.getComponentName() != null && packageName.equals(item.getComponentName().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** A tapped item with a feature guide not yet shown opens the guide first. */
    private boolean startGuide(View v) {
        ComponentName component = ((ShortcutInfo) v.getTag()).getComponentName();
        if (component == null
                || !GuideManager.getInstance().isPendingGuide(component.getPackageName(), component.getClassName())) {
            return false;
        }
        guidedView = v;
        GuideManager.getInstance().startGuide(component.getClassName());
        return true;
    }

    private void setupSettings() {
        HomePolicy.getInstance().applyLockHome();
        // started while another app is home: the home chooser, at most three times a day
        HomePolicy.getInstance().promptHomeIfQuota();
        GuideManager.getInstance().attachLauncher(this);
        IntentFilter filter = new IntentFilter(ACTION_SHARE_QUERY);
        filter.addAction(ACTION_WIDGET_QUERY);
        filter.addAction(ACTION_ALL_MULTI_APP);
        filter.addAction(ACTION_DESKTOP_SETTING);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(settingsReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(settingsReceiver, filter);
        }
    }

    /** The widget list shows in overview mode, over the home screen. */
    private void showWidgetList() {
        showOverviewMode();
        View panel = findViewById(R.id.widget_list);
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    static final int APPWIDGET_HOST_ID = 1024;
    /** Request code of the system's bind prompt for a dropped widget; the drop completes once allowed. */
    static final int REQUEST_BIND_APPWIDGET = 11;
    private LauncherAppWidgetInfo pendingWidget;
    private int pendingWidgetId;
    private long pendingContainer;
    private long pendingScreenId;
    private int[] pendingCell;
    private int[] pendingSpan;
    private AppWidgetHost appWidgetHost;
    private WidgetList widgetList;

    public AppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /** The installed widget providers and the activities that make shortcuts, for the widget list. */
    private ArrayList<Object> queryWidgetsAndShortcuts() {
        ArrayList<Object> list = new ArrayList<Object>(AppWidgetManager.getInstance(this).getInstalledProviders());
        list.addAll(getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));
        return list;
    }

    /** The cells a widget of the provider takes: its minimum size rounded up to cells. */
    public static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForSize(info.minWidth, info.minHeight);
    }

    public static int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForSize(info.minResizeWidth > 0 ? info.minResizeWidth : info.minWidth,
                info.minResizeHeight > 0 ? info.minResizeHeight : info.minHeight);
    }

    private static int[] getSpanForSize(int width, int height) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        return new int[] {Math.max(1, (width + grid.cellWidthPx - 1) / grid.cellWidthPx),
                Math.max(1, (height + grid.cellHeightPx - 1) / grid.cellHeightPx)};
    }

    /**
     * Puts a widget from the widget list in its cells: the id bound ahead of a drag, else one
     * allocated and bound now; saved in the favorites store.
     */
    public void addAppWidgetFromDrop(LauncherAppWidgetInfo info, long container, long screenId, int[] cell,
            int[] span, int[] loc) {
        int appWidgetId;
        if (info.boundWidget != null) {
            appWidgetId = info.boundWidget.getAppWidgetId();
            dragLayer.removeView(info.boundWidget);
        } else {
            appWidgetId = appWidgetHost.allocateAppWidgetId();
            if (!AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, info.componentName,
                    info.bindOptions)) {
                pendingWidget = info;
                pendingWidgetId = appWidgetId;
                pendingContainer = container;
                pendingScreenId = screenId;
                pendingCell = cell.clone();
                pendingSpan = span.clone();
                try {
                    startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.componentName)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, info.bindOptions),
                            REQUEST_BIND_APPWIDGET);
                } catch (ActivityNotFoundException e) {
                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                    pendingWidget = null;
                }
                return;
            }
        }
        addBoundAppWidget(info, appWidgetId, container, screenId, cell, span);
    }

    /** Saves the bound widget in the favorites store and puts it in its cells. */
    private void addBoundAppWidget(LauncherAppWidgetInfo info, int appWidgetId, long container, long screenId,
            int[] cell, int[] span) {
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(info);
        item.appWidgetId = appWidgetId;
        item.spanX = span[0];
        item.spanY = span[1];
        AppConfig.addItemToDatabase(this, item, container, screenId, cell[0], cell[1]);
        model.items.add(item);
        bindItem(item);
    }

    /** Request code of a shortcut maker of the widget list, whose answer is placed as an installed shortcut. */
    static final int REQUEST_CREATE_SHORTCUT = 1;

    /** Asks the shortcut maker (ACTION_CREATE_SHORTCUT) for its shortcut; onActivityResult places it. */
    public void processShortcutFromDrop(ComponentName component, long container, long screenId, int[] cell,
            int[] loc) {
        try {
            startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(component),
                    REQUEST_CREATE_SHORTCUT);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void putNoticeAddRepeatWidgetFlag(boolean noNotice) {
        getSharedPrefs().edit().putBoolean("notice_add_repeat_widget", noNotice).apply();
    }

    /** The menu key opens the settings menu. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTINGS);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Acts on the settings menu's entry as the menu itself does before Lollipop. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onPickIconResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_APPWIDGET && pendingWidget != null) {
            if (resultCode == RESULT_OK) {
                addBoundAppWidget(pendingWidget, pendingWidgetId, pendingContainer, pendingScreenId, pendingCell,
                        pendingSpan);
            } else {
                appWidgetHost.deleteAppWidgetId(pendingWidgetId);
            }
            pendingWidget = null;
        }
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            installShortcutReceiver.onReceive(this, data);
        }
        // a feature guide left by its "enter" button (back gives no data) is not shown again
        if (requestCode == REQUEST_GUIDE && data != null) {
            GuideManager.getInstance().setGuideShown(data.getStringExtra(GuideKeys.CLS_NAME_EXTRA_KEY), true);
            View guided = guidedView;
            guidedView = null;
            if (guided != null) {
                onClick(guided);
            }
        }
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        switch (resultCode) {
            case 21:
                sendBroadcast(new Intent(ACTION_WIDGET_QUERY).setPackage(getPackageName()));
                break;
            case 22:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case 24:
                startActivity(new Intent(this, TaldaliaThemeActivity.class)
                        .putExtra("type", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 26:
                sendBroadcast(new Intent(ACTION_ALL_MULTI_APP).setPackage(getPackageName()));
                break;
            case 27:
                sendBroadcast(new Intent(ACTION_SHARE_QUERY).setPackage(getPackageName()));
                break;
            case 28:
                if (AppGlobals.getCachedUser() != null) {
                    AtActivityManager.userCenter(this);
                } else {
                    AtActivityManager.userLogin(this);
                }
                break;
            default:
                break;
        }
    }

    /** Loads the items and puts a view for each on its page or in the hotseat. */
    private void bindItems() {
        binding = true;
        model.load(LauncherApp.getInstance().getDynamicGrid().getDeviceProfile());
        workspace.removeAllViews();
        hotseat.getLayout().removeAllViews();
        FolderFragmentManager.getInstance().reset();
        addMainWindow(workspace.addPage());
        for (ItemInfo item : model.items) {
            bindItem(item);
        }
        workspace.setCurrentPage(Math.min(workspace.getDefaultPage(), workspace.getPageCount() - 1));
        binding = false;
    }

    /** Rows at the top of the first page that the main window card covers; no icon goes there. */
    static final int MAIN_WINDOW_ROWS = 2;

    /** The main window card (clocks, date, next alarm, messages) over the first page's top rows, kept free. */
    private void addMainWindow(CellLayout page) {
        page.addView(MainWIndow.fromXml(this), new CellLayout.CellLayoutParams(0, 0, page.getCountX(), MAIN_WINDOW_ROWS));
        for (int y = 0; y < MAIN_WINDOW_ROWS; y++) {
            java.util.Arrays.fill(page.occupied[y], true);
        }
    }

    private void bindItem(ItemInfo item) {
        if (item instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) item;
            AppWidgetHostView hostView = appWidgetHost.createView(this, info.appWidgetId, info.providerInfo);
            hostView.setTag(info);
            hostView.setOnLongClickListener(this);
            workspace.addInWorkspace(hostView, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
            return;
        }
        View view = item instanceof FolderInfo ? createFoldIcon((FolderInfo) item) : createShortcut((ShortcutInfo) item);
        workspace.addInWorkspace(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
    }

    /** Puts the new launchable activities of an installed package in the first vacant cells. */
    private void addPackage(String packageName) {
        for (AppInfo app : model.queryApps(packageName)) {
            if (model.hasActivity(app.componentName)) {
                continue;
            }
            addToFirstVacantCell(app.makeShortcut());
        }
    }

    /** Puts the item in the first vacant cell of the pages, on a new page when all are full. */
    void addToFirstVacantCell(ShortcutInfo item) {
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

    /** Draws the icons again in the current theme. */
    private void refreshIcons() {
        iconCache.flush();
        bindItems();
    }

    /**
     * Takes the icons of a removed package off the home screen; its clones are uninstalled, and
     * the installer's lib.remove takes them off the panel and the home screen.
     */
    private void removePackage(String packageName) {
        iconCache.remove(packageName);
        removeItemViews(model.removePackage(packageName));
        if (model.multiApps.containsKey(packageName)) {
            for (ApkItem clone : new ArrayList<ApkItem>(model.multiApps.get(packageName))) {
                PluginInstaller.uninstall(this, packageName, clone.userID, 0);
            }
        }
    }

    private void removeItemViews(ArrayList<ItemInfo> removed) {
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
        view.setOnLongClickListener(this);
        return view;
    }

    public View createFoldIcon(FolderInfo info) {
        FolderIcon icon = FolderIcon.fromFolderInfo(this, info, iconCache);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        FolderFragmentManager.getInstance().addFolder(icon, false);
        return icon;
    }

    /** A tap on an icon starts its app. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            if (startGuide(v)) {
                return;
            }
            Intent intent = ((ShortcutInfo) tag).getIntent();
            if (intent.getComponent() != null && LauncherConfig.MORE_HOST.equals(intent.getComponent().getClassName())) {
                RecommendAppLoader.openCategory(this, intent.getStringExtra("category"));
                return;
            }
            if (((ShortcutInfo) tag).itemType == 18) {
                RecommendAppLoader.openApp(this, (ShortcutInfo) tag);
                return;
            }
            startActivitySafely(intent);
        } else if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
        }
    }

    /** A long press on an icon of a page or of the hotseat starts dragging it. */
    @Override
    public boolean onLongClick(View v) {
        if (!isDraggingEnabled() || dragController.isDragging()) {
            return true;
        }
        if (v.getTag() instanceof ItemInfo && v.getParent() != null && v.getParent().getParent() instanceof CellLayout) {
            setTransitDragView(v);
            workspace.startDrag(v);
            return true;
        }
        return false;
    }

    /**
     * Overview (edit) mode: the icon trim buttons over the search bar, the home page editor and the
     * transit row in place of the hotseat.
     */
    public void showOverviewMode() {
        if (workspace.isOverviewMode()) {
            return;
        }
        searchDropTargetBar.showDeleteTarget();
        widgetList.setWidgetList(queryWidgetsAndShortcuts());
        workspace.setState(Workspace.State.OVERVIEW);
        hotseat.setVisibility(View.GONE);
        overviewPanel.setVisibility(View.VISIBLE);
        homescreenEditor.setIcon(workspace.getCurrentPage());
    }

    /** Leaves overview; the items parked in the transit row come back onto the pages. */
    public void exitOverviewMode() {
        if (!workspace.isOverviewMode()) {
            return;
        }
        transit.recoverItems();
        workspace.setState(Workspace.State.NORMAL);
        searchDropTargetBar.showSearchBar();
        overviewPanel.setVisibility(View.GONE);
        hotseat.setVisibility(View.VISIBLE);
    }

    /** Cells of the page in reading order that the items go to: the first ones (top) or the last. */
    private int[] trimCells(CellLayout page, int mode, int count) {
        int[] cells = new int[count];
        int first = mode == IconDropTarget.MODE_BOTTOM ? page.getCountX() * page.getCountY() - count
                : page == workspace.getChildAt(0) ? MAIN_WINDOW_ROWS * page.getCountX() : 0;
        for (int i = 0; i < count; i++) {
            cells[i] = first + i;
        }
        return cells;
    }

    /** The item views of the current page in reading order. */
    private ArrayList<View> itemsInReadingOrder(CellLayout page) {
        ArrayList<View> views = new ArrayList<View>();
        for (int y = 0; y < page.getCountY(); y++) {
            for (int x = 0; x < page.getCountX(); x++) {
                View v = page.getChildAt(x, y);
                if (v != null && !views.contains(v)) {
                    views.add(v);
                }
            }
        }
        return views;
    }

    /** Whether the icons of the current page have gaps before (top) or after (bottom) them. */
    @Override
    public boolean isNeedTrim(int mode) {
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        ArrayList<View> views = itemsInReadingOrder(page);
        int[] cells = trimCells(page, mode, views.size());
        for (int i = 0; i < views.size(); i++) {
            ItemInfo item = (ItemInfo) views.get(i).getTag();
            if (item.cellY * page.getCountX() + item.cellX != cells[i]) {
                return true;
            }
        }
        return false;
    }

    /** Packs the icons of the current page to its top or bottom, in reading order, and saves them. */
    @Override
    public void iconTrimGo(int mode) {
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        ArrayList<View> views = itemsInReadingOrder(page);
        int[] cells = trimCells(page, mode, views.size());
        for (View v : views) {
            page.markCellsAsUnoccupiedForView(v);
        }
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) v.getLayoutParams();
            lp.cellX = cells[i] % page.getCountX();
            lp.cellY = cells[i] / page.getCountX();
            page.markCellsAsOccupiedForView(v);
            AppConfig.saveItemPosition(this, (ItemInfo) v.getTag(), ItemInfo.CONTAINER_DESKTOP,
                    workspace.getIdForScreen(page), lp.cellX, lp.cellY);
        }
        page.getShortcutsAndWidgets().requestLayout();
    }

    /**
     * The folder holder: a pager of every folder (FolderFragmentManager's pages, ordered by their
     * place on the home screen) over the tab strip of their titles.
     */
    private void setupFolderHolder() {
        folderHolder = findViewById(R.id.folder_holder);
        folderPager = (FolderViewPager) findViewById(R.id.folder_pager);
        folderIndicator = (TabPageIndicator) findViewById(R.id.folder_indicator);
        FolderPagerAdapter adapter = new FolderPagerAdapter(getSupportFragmentManager());
        FolderFragmentManager folders = FolderFragmentManager.getInstance();
        folders.setAdapter(adapter);
        folders.setIndicator(folderIndicator);
        folders.setFolderRemover(dragController);
        folderPager.setAdapter(adapter);
        folderIndicator.setViewPager(folderPager);
        folderIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FolderIcon icon = FolderFragmentManager.getInstance().getIcons().get(position);
                if (openFolder != null && icon.getFolder() != openFolder) {
                    showFolder(icon);
                }
            }
        });
    }

    /** Opens the folder holder at the icon's folder. */
    public void openFolder(FolderIcon icon) {
        closeFolder(false);
        folderHolder.setVisibility(View.VISIBLE);
        showFolder(icon);
        folderIndicator.setCurrentItem(FolderFragmentManager.getInstance().indexOfIcon(icon));
    }

    /** The icon's folder becomes the open one, the target of drops. */
    private void showFolder(FolderIcon icon) {
        if (openFolder != null) {
            dragController.removeDropTarget(openFolder);
        }
        openFolder = icon.getFolder();
        dragController.addDropTarget(openFolder);
        final Folder folder = openFolder;
        final FolderInfo info = icon.getFolderInfo();
        if (info.folderType != null || info.contents.isEmpty() || info.contents.get(0).getComponentName() == null) {
            folder.showMoreItem();
            addWebApps(folder, info);
            return;
        }
        // the folder's category is its first app's, asked of the server off the main thread (the answer comes on it)
        final String packageName = info.contents.get(0).getComponentName().getPackageName();
        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                final String type = LauncherUtils.getAppTypeFromServer(packageName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        info.folderType = type;
                        if (openFolder == folder) {
                            folder.showMoreItem();
                            addWebApps(folder, info);
                        }
                    }
                });
            }
        });
        lookup.setDaemon(true);
        lookup.start();
    }

    public boolean isFolderHolderOpen() {
        return openFolder != null;
    }

    public void closeFolder(boolean animate) {
        if (openFolder != null) {
            folderHolder.setVisibility(View.GONE);
            dragController.removeDropTarget(openFolder);
            openFolder = null;
        }
    }

    /** The tab strip hides while an item of the open folder is dragged, and shows again after. */
    public void setFolderIndicateVisible(int visibility) {
        folderIndicator.setVisibility(visibility);
    }

    public void removeFolder(FolderInfo info) {
        model.items.remove(info);
    }

    /** Whether the icon's item is a clone (shown with the clone's corner mark). */
    public boolean isCornerMarkIcons(BubbleTextView v) {
        return v.getTag() instanceof ShortcutInfo && ((ShortcutInfo) v.getTag()).isFormVa;
    }

    public Transit getTransit() {
        return transit;
    }

    /** Leaves the spring-loaded state a drag from a folder or the widget list puts the workspace in. */
    public void exitSpringLoadedDragMode() {
        if (workspace.getState() == Workspace.State.SPRING_LOADED) {
            workspace.setState(Workspace.State.NORMAL);
        }
    }

    public void exitSpringLoadedDragModeDelayed(boolean successfulDrop, int delay, final Runnable onCompleteRunnable) {
        workspace.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitSpringLoadedDragMode();
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        }, delay);
    }

    /** Asks for a new name of the folder and keeps it. */
    public void showRenameFolderDialog(final FolderInfo info, int dialogY) {
        final EditText name = new EditText(this);
        name.setText(info.title);
        new AlertDialog.Builder(this).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        info.setTitle(name.getText().toString());
                        AppConfig.saveItemPosition(Launcher.this, info, info.container, info.screenId, info.cellX,
                                info.cellY);
                        folderIndicator.notifyDataSetChanged();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void setTransitDragView(View v) {
        transit.setDragView(v);
    }

    /** Parks the item of a page's view in the transit row (a drop on the row). */
    public void clickIcon(View v) {
        if (v.getParent() != null && v.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) v.getParent().getParent()).removeView(v);
        }
        transit.setTransitAdapter((ItemInfo) v.getTag());
    }

    public void clickFolder(View v) {
        clickIcon(v);
    }

    /** A tap on an item parked in the transit row puts it back on the current page. */
    public void transit(View v) {
        transit.onItemClicked(v);
        putOnPage((ItemInfo) v.getTag(), workspace.getCurrentPage());
    }

    /** Puts the items back from the transit row, from the current page on. */
    public void recover(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            putOnPage(item, workspace.getCurrentPage());
        }
    }

    /** Places the item in the first vacant cell from the page on (a new page when all are full). */
    private void putOnPage(ItemInfo item, int page) {
        int[] cell = new int[2];
        while (page < workspace.getPageCount()
                && !((CellLayout) workspace.getChildAt(page)).findCellForSpan(cell, item.spanX, item.spanY)) {
            page++;
        }
        if (page == workspace.getPageCount()) {
            workspace.addPage().findCellForSpan(cell, item.spanX, item.spanY);
        }
        AppConfig.saveItemPosition(this, item, ItemInfo.CONTAINER_DESKTOP, page, cell[0], cell[1]);
        bindItem(item);
    }

    /** A widget dragged onto the transit row leaves its page. */
    public void showDragWidgetToTransit() {
        Toast.makeText(this, R.string.transit_widget_removed, Toast.LENGTH_SHORT).show();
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

    public DragController getDragController() {
        return dragController;
    }

    public SearchDropTargetBar getSearchDropTargetBar() {
        return searchDropTargetBar;
    }

    public HomescreenEditor getHomescreenEditor() {
        return homescreenEditor;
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

    // multiapp: the clone panel, the clones on the home screen and the change-icon panel

    /** The change-icon panel, made when first shown. */
    public ChangeAppView mChangeAppLay;
    private View allMultiAppPanel;
    private AllMultiAppView allMultiAppView;
    private View allMultiAppTitle;
    private PicturePicView picturePicker;
    /** Request code of the camera or gallery app that takes the change panel's photo. */
    static final int REQUEST_PICK_ICON = 40;

    /** The installer's lib.add and lib.remove: a clone made or removed. */
    private final BroadcastReceiver multiAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra(MultiAppConstants.KEY_PACKAGE);
            int userId = intent.getIntExtra(MultiAppConstants.EXTRA_USER_ID, 0);
            if (MultiAppConstants.ACTION_LIB_ADD.equals(intent.getAction())) {
                ApkItem clone = model.addClone(packageName, userId);
                if (clone != null) {
                    ShortcutInfo item = new ShortcutInfo();
                    item.title = clone.getTitle();
                    item.intent = clone.getIntent(Launcher.this);
                    item.setIcon(clone.getIcon(Launcher.this));
                    addToFirstVacantCell(item);
                }
            } else {
                removeItemViews(model.removeClone(packageName, userId));
            }
            if (allMultiAppPanel.getVisibility() == View.VISIBLE) {
                allMultiAppView.populate(model.multiApps);
            }
        }
    };

    private void setupMultiApp() {
        allMultiAppPanel = getLayoutInflater().inflate(R.layout.all_multi_app_panel, dragLayer, false);
        dragLayer.addView(allMultiAppPanel);
        allMultiAppView = (AllMultiAppView) allMultiAppPanel.findViewById(R.id.all_multi_app);
        allMultiAppTitle = allMultiAppPanel.findViewById(R.id.all_multi_app_title);
        IntentFilter filter = new IntentFilter(MultiAppConstants.ACTION_LIB_ADD);
        filter.addAction(MultiAppConstants.ACTION_LIB_REMOVE);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(multiAppReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(multiAppReceiver, filter);
        }
    }

    /** Shows the clone panel (settings entry 26, the user centre's "unlimited clones"). */
    public void showAllMultiApp() {
        allMultiAppView.populate(model.multiApps);
        allMultiAppPanel.setVisibility(View.VISIBLE);
    }

    public boolean isAllMultiAppShown() {
        return allMultiAppPanel.getVisibility() == View.VISIBLE;
    }

    /** The clone panel's title hides while one of its icons is dragged. */
    public void setmAllMultiAppTitleVisble(int visibility) {
        allMultiAppTitle.setVisibility(visibility);
    }

    /** Opens the change-icon panel for the app or clone; info is its icon's item. */
    public void ShowChangeAppLay(ApkItem item, ItemInfo info) {
        if (mChangeAppLay == null) {
            mChangeAppLay = new ChangeAppView(this);
            dragLayer.addView(mChangeAppLay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mChangeAppLay.setChangeCallback(new ChangeAppView.ChangeCallback() {
                @Override
                public void onChangeComplete(ApkItem app, ItemInfo result) {
                    mChangeAppLay.setVisibility(View.GONE);
                    if (app != null) {
                        applyChange(app, result);
                    }
                }

                @Override
                public void onStartPhoto() {
                    showPicturePicker();
                }
            });
        }
        mChangeAppLay.setApp(item, info);
        mChangeAppLay.reset();
        mChangeAppLay.setVisibility(View.VISIBLE);
    }

    /** The change panel's photo: the camera and gallery apps to take the new icon with. */
    private void showPicturePicker() {
        if (picturePicker == null) {
            picturePicker = new PicturePicView(this);
            dragLayer.addView(picturePicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            picturePicker.setListener(new PicturePicView.OnPickListener() {
                @Override
                public void onAppPicked(PickAppInfo app) {
                    picturePicker.setVisibility(View.GONE);
                    Intent intent = app.mCameraFlag ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            : new Intent(Intent.ACTION_PICK).setType("image/*");
                    intent.setClassName(app.mResolveInfo.activityInfo.packageName, app.mResolveInfo.activityInfo.name);
                    try {
                        startActivityForResult(intent, REQUEST_PICK_ICON);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Toast.makeText(Launcher.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAddClicked() {
                    picturePicker.setVisibility(View.GONE);
                }
            });
        }
        picturePicker.setData(AppListManager.getInstance().loadPickApps(this, false));
        picturePicker.setVisibility(View.VISIBLE);
    }

    /** The photo taken (the camera's picture) or picked (a gallery's image) goes to the change panel (event 10020). */
    private void onPickIconResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_ICON || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                photo = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                photo = null;
            }
        }
        EventBus.getDefault().post(new Event<Object>(MultiAppConstants.REQUEST_CODE_10020, photo));
    }

    /** Shows an app's or a clone's new (or restored) name and icon on its home-screen icons and keeps them. */
    private void applyChange(ApkItem app, ItemInfo result) {
        ArrayList<ShortcutInfo> changed = new ArrayList<ShortcutInfo>();
        if (app.userID == -1) {
            if (result instanceof ShortcutInfo) {
                changed.add((ShortcutInfo) result);
            }
        } else {
            ApkItem clone = model.getApkItem(app.mPackageName, app.userID);
            if (clone != null) {
                clone.mLabel = app.mLabel;
                clone.mIconPath = app.mIconPath;
            }
            for (ItemInfo item : model.items) {
                Intent intent = item instanceof ShortcutInfo ? ((ShortcutInfo) item).intent : null;
                if (intent != null && MultiAppUtils.isVirtualUriIntent(intent)
                        && app.mPackageName.equals(MultiAppUtils.getUriParamValue(intent, "package"))
                        && MultiAppUtils.getUserId(intent) == app.userID) {
                    item.title = app.mLabel;
                    changed.add((ShortcutInfo) item);
                }
            }
            if (isAllMultiAppShown()) {
                allMultiAppView.populate(model.multiApps);
            }
        }
        for (ShortcutInfo item : changed) {
            item.setIcon(app.getIcon(this));
            AppConfig.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
            CellLayout layout = getCellLayout(item.container, item.screenId);
            View view = layout == null ? null : layout.getChildAt(item.cellX, item.cellY);
            if (view instanceof BubbleTextView && view.getTag() == item) {
                ((BubbleTextView) view).applyFromShortcutInfo(item, iconCache, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (workspace.isOverviewMode()) {
            exitOverviewMode();
        } else if (openFolder != null) {
            closeFolder(true);
        } else if (mChangeAppLay != null && mChangeAppLay.getVisibility() == View.VISIBLE) {
            mChangeAppLay.setVisibility(View.GONE);
        } else if (isAllMultiAppShown()) {
            allMultiAppPanel.setVisibility(View.GONE);
        }
        // with nothing open, the home screen stays
    }
}
