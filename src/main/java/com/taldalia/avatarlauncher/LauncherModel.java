/*
 * Keeps the home screen's items and the cloning engine's clones in memory, in step with the
 * favorites table. load fills the clones first and then the items from the table, so shortcut rows
 * of clones can take the clone's icon; when the table yields nothing, it places every launchable
 * app, sorted by label, into the hotseat and then the pages, and saves each one. Folder contents
 * hang on their FolderInfo and are not listed in items. The remove methods take matching shortcuts
 * out of items and folders and delete their rows. They match by component package, or for a clone
 * by the package and user id in its virtual URI intent.
 */
package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;
import com.taldalia.avatarlauncher.folder.web.WebShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The home screen's items: read from the favorites table, or on the first start made from the
 * installed launchable apps (hotseat first, then pages) and saved there.
 */
public class LauncherModel {
    private static final String TAG = "Launcher.Model";
    /**
     * The application context, held for the model's whole life instead of a caller's activity.
     */
    private final Context context;
    /** The items on pages and in the hotseat (folder contents sit in their FolderInfo). */
    final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /** The cloning engine's clones by package, read at load; the lib.add/lib.remove broadcasts keep it. */
    public final LinkedHashMap<String, ArrayList<ApkItem>> multiApps = new LinkedHashMap<String, ArrayList<ApkItem>>();
    /** The user id that matches no clone: the apps themselves. */
    private static final int NO_CLONE = -2;

    public LauncherModel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The launchable activities of the package, or of all packages when it is null, by label. */
    List<AppInfo> queryApps(String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With a package set, only that package's launchable activities are resolved.
        if (packageName != null) {
            main.setPackage(packageName);
        }
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            // Skips the launcher's own Launcher activity so the home screen never lists itself.
            if (Launcher.class.getName().equals(ri.activityInfo.name)) {
                continue;
            }
            apps.add(new AppInfo(ri.activityInfo, ri.loadLabel(pm)));
        }
        // Sorts by label ignoring case; String.valueOf turns a null title into the text "null"
        // instead of throwing.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            }
        });
        return apps;
    }

    /** Reads the items; on the first start lays out the installed apps and saves them. */
    void load(DeviceProfile grid) {
        // Both collections are rebuilt from scratch, so a second load replaces everything held in
        // memory.
        items.clear();
        multiApps.clear();
        // Clones are read before favorites because readFavorites looks up each clone shortcut's
        // icon in multiApps.
        PluginInstaller.collectInstalledApps(context, multiApps);
        readFavorites();
        // An empty result, including the case of a null cursor, is taken as the first start.
        if (items.isEmpty()) {
            List<AppInfo> apps = queryApps(null);
            // numColumns and numRows are cast to int, so the page size counts whole cells.
            int hotseat = grid.numHotseatIcons, perPage = (int) (grid.numColumns * grid.numRows);
            for (int i = 0; i < apps.size(); i++) {
                ShortcutInfo item = apps.get(i).makeShortcut();
                // The first numHotseatIcons apps fill hotseat slots 0, 1, 2 and so on in sorted
                // order.
                if (i < hotseat) {
                    AppConfig.addItemToDatabase(context, item, ItemInfo.CONTAINER_HOTSEAT, 0, i, 0);
                } else {
                    // Page cells are counted from an offset of MAIN_WINDOW_ROWS full rows, so
                    // those top rows of page 0 stay empty; dividing k gives the page, and the
                    // remainder gives the column and row. With 4 columns, 5 rows (20 cells), 4
                    // hotseat icons and MAIN_WINDOW_ROWS of 1, app 4 gets k=4: page 0, column 0,
                    // row 1; app 23 gets k=23: page 1, cell 3, column 3, row 0.
                    int k = i - hotseat + Launcher.MAIN_WINDOW_ROWS * (int) grid.numColumns;
                    int cell = k % perPage;
                    AppConfig.addItemToDatabase(context, item, ItemInfo.CONTAINER_DESKTOP, k / perPage,
                            cell % (int) grid.numColumns, cell / (int) grid.numColumns);
                }
                // Only top-level shortcuts are made here; the first start creates no folders.
                items.add(item);
            }
        }
    }

    private void readFavorites() {
        ContentResolver cr = context.getContentResolver();
        // Folders by row id, and the shortcuts whose container is a folder id, are held until
        // every row is read, so a child row may come before or after its folder.
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        // Rows come in ID order; a null cursor leaves items empty.
        Cursor c = cr.query(FavoritesContract.CONTENT_URI, null, null, null, FavoritesContract.ID);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.ITEM_TYPE));
                ItemInfo item;
                if (type == ItemInfo.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    item = folder;
                } else if (type == ItemInfo.ITEM_TYPE_APPLICATION || type == ItemInfo.ITEM_TYPE_SHORTCUT) {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    String intent = c.getString(c.getColumnIndexOrThrow(FavoritesContract.INTENT));
                    // An unparsable or null intent drops the row from memory only; the row itself
                    // stays in the table.
                    try {
                        shortcut.intent = intent == null ? null : Intent.parseUri(intent, 0);
                    } catch (URISyntaxException e) {
                        Log.w(TAG, "bad intent in favorites row, skipped");
                    }
                    if (shortcut.intent == null) {
                        continue;
                    }
                    // For a clone shortcut the icon comes from the matching clone read at the
                    // start of load; with no such clone the shortcut keeps whatever icon it
                    // already has.
                    if (MultiAppUtils.isVirtualUriIntent(shortcut.intent)) {
                        ApkItem clone = getApkItem(MultiAppUtils.getUriParamValue(shortcut.intent, "package"),
                                MultiAppUtils.getUserId(shortcut.intent));
                        if (clone != null) {
                            shortcut.setIcon(clone.getIcon(context));
                        }
                    }
                    String iconPath = c.getString(c.getColumnIndexOrThrow(FavoritesContract.ICON_PATH));
                    ComponentName component = shortcut.intent.getComponent();
                    // A stored icon path counts only for shortcuts that are not clones: with a
                    // component it is loaded through an ApkItem of that activity with user id -1,
                    // and without one the file is decoded and handed to ThemeManager.
                    if (iconPath != null && component != null && !MultiAppUtils.isVirtualUriIntent(shortcut.intent)) {
                        // an icon the user gave the app (change icon and name)
                        shortcut.setIcon(new ApkItem(component.getPackageName(), component.getClassName(),
                                null, null, iconPath, -1).getIcon(context));
                    } else if (iconPath != null && !MultiAppUtils.isVirtualUriIntent(shortcut.intent)) {
                        // an installed shortcut's own icon
                        shortcut.setIcon(ThemeManager.getInstance().getShortcutIcon(BitmapFactory.decodeFile(iconPath)));
                    }
                    // componentName mirrors the intent's component, so it is null for an intent
                    // without one.
                    shortcut.componentName = shortcut.intent.getComponent();
                    if (type == ItemInfo.ITEM_TYPE_APPLICATION && shortcut.componentName != null) {
                        // the app's own name, which a name the user gave it can be restored to
                        try {
                            PackageManager pm = context.getPackageManager();
                            // A missing activity leaves realName null instead of failing the load.
                            shortcut.realName = pm.getActivityInfo(shortcut.componentName, 0).loadLabel(pm);
                        } catch (PackageManager.NameNotFoundException e) {
                            shortcut.realName = null;
                        }
                    }
                    item = shortcut;
                } else if (type == ItemInfo.ITEM_TYPE_WEB_SHORTCUT) {
                    // a web app: its page URL stands in the intent column, its icon's in uri
                    WebShortcutInfo web = new WebShortcutInfo(context);
                    web.setUri(c.getString(c.getColumnIndexOrThrow(FavoritesContract.URI)));
                    // The INTENT column is read as a package name and paired with an empty class
                    // name.
                    web.setActivity(new ComponentName(c.getString(c.getColumnIndexOrThrow(FavoritesContract.INTENT)), ""),
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    item = web;
                } else if (type == ItemInfo.ITEM_TYPE_APPWIDGET) {
                    int appWidgetId = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.APPWIDGET_ID));
                    // A widget id the system no longer knows has no provider, so its row is
                    // skipped.
                    AppWidgetProviderInfo provider = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
                    if (provider == null) {
                        continue;
                    }
                    LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(provider, null, null);
                    widget.appWidgetId = appWidgetId;
                    item = widget;
                } else {
                    // Rows of any other type are ignored.
                    continue;
                }
                // The shared columns are filled here for every kept type, after the type-specific
                // work, so a stored title replaces any title set before.
                item.itemType = type;
                item.id = c.getLong(c.getColumnIndexOrThrow(FavoritesContract.ID));
                item.title = c.getString(c.getColumnIndexOrThrow(FavoritesContract.TITLE));
                item.container = c.getLong(c.getColumnIndexOrThrow(FavoritesContract.CONTAINER));
                item.screenId = c.getLong(c.getColumnIndexOrThrow(FavoritesContract.SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.CELLX));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.CELLY));
                item.spanX = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.SPANX));
                item.spanY = c.getInt(c.getColumnIndexOrThrow(FavoritesContract.SPANY));
                item.mIconPath = c.getString(c.getColumnIndexOrThrow(FavoritesContract.ICON_PATH));
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                // A container of 0 or more is a folder's row id: such rows are taken as shortcuts
                // and deferred, while rows with a negative container go straight into items.
                if (item.container >= 0) {
                    ((ShortcutInfo) item).inFolder = true;
                    inFolders.add((ShortcutInfo) item);
                } else {
                    items.add(item);
                }
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws on a missing column.
            c.close();
        }
        // A shortcut whose folder row was not kept stays out of memory.
        for (ShortcutInfo s : inFolders) {
            FolderInfo folder = folders.get(s.container);
            if (folder != null) {
                folder.contents.add(s);
            }
        }
    }

    /** Removes the items (also from folders) that start an activity of the package; returns them. */
    ArrayList<ItemInfo> removePackage(String packageName) {
        // NO_CLONE switches isOfPackage to matching by the component's package name.
        return removeItems(packageName, NO_CLONE);
    }

    /** The clone of the package for the user, or null. */
    public ApkItem getApkItem(String packageName, int userId) {
        ArrayList<ApkItem> clones = multiApps.get(packageName);
        if (clones != null) {
            for (ApkItem item : clones) {
                // The first clone with that user id wins.
                if (item.userID == userId) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Adds the engine's new clone; null when the engine has no such clone. */
    ApkItem addClone(String packageName, int userId) {
        // The clone comes from the engine's config; the package's list is made on its first clone
        // and keeps clones in the order they were added.
        ApkItem item = MultiAppUtils.getConfig().getApkItem(packageName, userId);
        if (item != null) {
            ArrayList<ApkItem> clones = multiApps.get(packageName);
            if (clones == null) {
                clones = new ArrayList<ApkItem>();
                multiApps.put(packageName, clones);
            }
            clones.add(item);
        }
        return item;
    }

    /** Drops the clone and its home-screen shortcuts (also from folders); returns those shortcuts. */
    ArrayList<ItemInfo> removeClone(String packageName, int userId) {
        ArrayList<ApkItem> clones = multiApps.get(packageName);
        if (clones != null) {
            // When getApkItem finds nothing, remove gets null, removes nothing and returns false.
            clones.remove(getApkItem(packageName, userId));
            // An emptied list is dropped so that multiApps only holds packages that still have
            // clones.
            if (clones.isEmpty()) {
                multiApps.remove(packageName);
            }
        }
        // Shortcuts are removed even when no clone of that user was in memory.
        return removeItems(packageName, userId);
    }

    private ArrayList<ItemInfo> removeItems(String packageName, int userId) {
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        // Loops over copies of items and of each folder's contents, so removing entries does not
        // disturb the iteration.
        for (ItemInfo item : new ArrayList<ItemInfo>(items)) {
            if (item instanceof ShortcutInfo && isOfPackage((ShortcutInfo) item, packageName, userId)) {
                items.remove(item);
                removed.add(item);
            } else if (item instanceof FolderInfo) {
                // Folder children are taken out of the folder and deleted at once, and they are
                // not in the returned list; only top-level items are returned.
                for (ShortcutInfo s : new ArrayList<ShortcutInfo>(((FolderInfo) item).contents)) {
                    if (isOfPackage(s, packageName, userId)) {
                        ((FolderInfo) item).removeItem(s);
                        AppConfig.deleteItem(context, s);
                    }
                }
            }
        }
        // Top-level rows are deleted only after the loop.
        for (ItemInfo item : removed) {
            AppConfig.deleteItem(context, item);
        }
        return removed;
    }

    /** Whether an item already starts the activity. */
    boolean hasActivity(android.content.ComponentName component) {
        // Looks at top-level shortcuts and at one level of folder contents.
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo && component.equals(((ShortcutInfo) item).getComponentName())) {
                return true;
            }
            if (item instanceof FolderInfo) {
                for (ShortcutInfo s : ((FolderInfo) item).contents) {
                    if (component.equals(s.getComponentName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the clone has a home-screen shortcut (also in a folder). */
    boolean hasClone(ApkItem clone) {
        for (ItemInfo item : items) {
            // A folder's own contents list is scanned directly, and a lone shortcut is wrapped in
            // a new list, so both cases share the loop below.
            ArrayList<ShortcutInfo> shortcuts = item instanceof FolderInfo ? ((FolderInfo) item).contents
                    : new ArrayList<ShortcutInfo>();
            if (item instanceof ShortcutInfo) {
                shortcuts.add((ShortcutInfo) item);
            }
            for (ShortcutInfo s : shortcuts) {
                if (isOfPackage(s, clone.mPackageName, clone.userID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An app of the package, or with a user id, the shortcut of that clone of it. */
    private static boolean isOfPackage(ShortcutInfo s, String packageName, int userId) {
        // For a clone all three must hold: a virtual URI intent, the package in its package
        // parameter and the same user id; a shortcut with no intent never matches.
        if (userId != NO_CLONE) {
            return s.intent != null && MultiAppUtils.isVirtualUriIntent(s.intent)
                    && packageName.equals(MultiAppUtils.getUriParamValue(s.intent, "package"))
                    && MultiAppUtils.getUserId(s.intent) == userId;
        }
        // Otherwise any shortcut whose component is in the package matches.
        return s.getComponentName() != null && packageName.equals(s.getComponentName().getPackageName());
    }
}
