package com.taldalia.avatarlauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's items: read from the favorites table, or on the first start made from the
 * installed launchable apps (hotseat first, then pages) and saved there.
 */
public class LauncherModel {
    private static final String TAG = "Launcher.Model";
    private final Context context;
    /** The items on pages and in the hotseat (folder contents sit in their FolderInfo). */
    final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

    public LauncherModel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The launchable activities of the package, or of all packages when it is null, by label. */
    List<AppInfo> queryApps(String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) {
            main.setPackage(packageName);
        }
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            if (Launcher.class.getName().equals(ri.activityInfo.name)) {
                continue;
            }
            apps.add(new AppInfo(ri.activityInfo, ri.loadLabel(pm)));
        }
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
        items.clear();
        readFavorites();
        if (items.isEmpty()) {
            List<AppInfo> apps = queryApps(null);
            int hotseat = grid.numHotseatIcons, perPage = (int) (grid.numColumns * grid.numRows);
            for (int i = 0; i < apps.size(); i++) {
                ShortcutInfo item = apps.get(i).makeShortcut();
                if (i < hotseat) {
                    AppConfig.addItemToDatabase(context, item, ItemInfo.CONTAINER_HOTSEAT, 0, i, 0);
                } else {
                    int k = i - hotseat;
                    int cell = k % perPage;
                    AppConfig.addItemToDatabase(context, item, ItemInfo.CONTAINER_DESKTOP, k / perPage,
                            cell % (int) grid.numColumns, cell / (int) grid.numColumns);
                }
                items.add(item);
            }
        }
    }

    private void readFavorites() {
        ContentResolver cr = context.getContentResolver();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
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
                    try {
                        shortcut.intent = intent == null ? null : Intent.parseUri(intent, 0);
                    } catch (URISyntaxException e) {
                        Log.w(TAG, "bad intent in favorites row, skipped");
                    }
                    if (shortcut.intent == null) {
                        continue;
                    }
                    shortcut.componentName = shortcut.intent.getComponent();
                    item = shortcut;
                } else {
                    continue;
                }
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
                if (item.container >= 0) {
                    ((ShortcutInfo) item).inFolder = true;
                    inFolders.add((ShortcutInfo) item);
                } else {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        for (ShortcutInfo s : inFolders) {
            FolderInfo folder = folders.get(s.container);
            if (folder != null) {
                folder.contents.add(s);
            }
        }
    }

    /** Removes the items (also from folders) that start an activity of the package; returns them. */
    ArrayList<ItemInfo> removePackage(String packageName) {
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        for (ItemInfo item : new ArrayList<ItemInfo>(items)) {
            if (item instanceof ShortcutInfo && isOfPackage((ShortcutInfo) item, packageName)) {
                items.remove(item);
                removed.add(item);
            } else if (item instanceof FolderInfo) {
                for (ShortcutInfo s : new ArrayList<ShortcutInfo>(((FolderInfo) item).contents)) {
                    if (isOfPackage(s, packageName)) {
                        ((FolderInfo) item).removeItem(s);
                        AppConfig.deleteItem(context, s);
                    }
                }
            }
        }
        for (ItemInfo item : removed) {
            AppConfig.deleteItem(context, item);
        }
        return removed;
    }

    /** Whether an item already starts the activity. */
    boolean hasActivity(android.content.ComponentName component) {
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

    private static boolean isOfPackage(ShortcutInfo s, String packageName) {
        return s.getComponentName() != null && packageName.equals(s.getComponentName().getPackageName());
    }
}
