/*
 * Shows the multi-app shortcuts in a CellLayout grid, with placeholder entries (state 1) for
 * packages from a persisted lock list placed ahead of the real ApkItem entries. populate clears
 * and rebuilds the shortcuts list through buildShortcuts, lays the views out row by row and flips
 * multiAppFlipper to child 0, or to child 1 when the list is empty. The lock list is loaded in the
 * constructor and rewritten to storage whenever a placeholder is deleted. As a drag source, a long
 * click starts a Launcher workspace drag and stores draggedView and dragInfo, which the drop
 * callbacks use to animate the view back, delete a placeholder, or remove the view and close the
 * gap with reflowCells.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import base.utils.PackageUtils2;
import base.utils.ToastUtils;
import base.utils.widget.MyViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatarlauncher.BubbleTextView;
import com.taldalia.avatarlauncher.CellLayout;
import com.taldalia.avatarlauncher.DeleteDropTarget;
import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.DragSource;
import com.taldalia.avatarlauncher.DropTarget;
import com.taldalia.avatarlauncher.FolderPageContainer;
import com.taldalia.avatarlauncher.ItemInfo;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ThemeManager;
import com.taldalia.avatarlauncher.multiapp.activity.AddMultiActivity;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.AppLockInfo;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppLauncher;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AllMultiAppView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DropTarget, DragSource {
    /**
     * 内容属性
     */
    protected CellLayout cellLayout;
    private int reserved;
    private int cellCount;
    private int columns;

    /**
     * Child 0 is shown when shortcuts exist, child 1 when there are none, and child 2 from
     * inflation until the first populate.
     */
    private MyViewFlipper multiAppFlipper;
    private View addButtonFirst;
    private View addButtonSecond;

    private final LayoutInflater inflater;
    private Launcher launcher;
    /**
     * Posts the delayed title show in setTitleVisible.
     */
    private Handler handler = new Handler();

    /**
     * Rebuilt by each populate; its order is the grid order, entry n sitting at column n %
     * columns, row n / columns.
     */
    private ArrayList<MultiAppShortcutInfo> shortcuts = new ArrayList<MultiAppShortcutInfo>();
    /**
     * Holds three lists used as parallel arrays: package names, titles and icon resource ids share
     * an index, and removeLockedApp removes the same index from all of them.
     */
    private AppLockInfo lockInfo ;
    /**
     * Set by onLongClick and read by the drop callbacks; dragInfo.cell and its cellX/cellY give
     * the origin the view returns to, or the gap that reflowCells closes.
     */
    private BubbleTextView draggedView;
    private CellLayout.CellDragInfo dragInfo;

    /**
     * The context must be a Launcher, as it is cast directly, and columns must be non-zero before
     * onFinishInflate divides the available width by it.
     */
    public AllMultiAppView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        setAlwaysDrawnWithCacheEnabled(false);
        inflater = LayoutInflater.from(context);
        getResources();
        columns = (int) grid.allAppsNumCols;
        this.launcher = (Launcher) context;
        inflate(context, R.layout.all_mulitapp_view, this);
        // Loads or seeds the lock list before any populate call can read it.
        getlockinfo();
    }

    /**
     * Parses the stored JSON into AppLockInfo when some is saved; otherwise fills the three lists
     * from the MultiAppConstants arrays in order and saves them, so later loads read the stored
     * copy and deletions persist.
     */
    private void getlockinfo() {
        lockInfo = new AppLockInfo();
        String lockInfoStr = MultiAppUtils.getLockInfo(getContext());
        if (lockInfoStr != null) {
            Gson gson = new Gson();
            lockInfo = gson.fromJson(lockInfoStr,new TypeToken<AppLockInfo>() {
            }.getType());
        } else {
            lockInfo.mLockPkn = new ArrayList<String>();
            for (int i = 0; i < MultiAppConstants.APP_PACKAGES.length; i++) {
                lockInfo.mLockPkn.add(MultiAppConstants.APP_PACKAGES[i]);
            }
            lockInfo.mLockTitle = new ArrayList<String>();
            for (int i = 0; i < MultiAppConstants.APP_NAME_LABELS.length; i++) {
                lockInfo.mLockTitle.add(MultiAppConstants.APP_NAME_LABELS[i]);
            }
            lockInfo.mLockResId = new ArrayList<Integer>();
            for (int i = 0; i < MultiAppConstants.APP_LOCK_ICONS.length; i++) {
                lockInfo.mLockResId.add(MultiAppConstants.APP_LOCK_ICONS[i]);
            }
            Gson gson = new Gson();
            String json = gson.toJson(lockInfo);
            MultiAppUtils.saveLockInfo(getContext(), json);

        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cellLayout = (CellLayout) findViewById(R.id.content);
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        cellCount = grid.cellCount;
        // Each cell gets an equal share of the available width, e.g. 1080 px over 4 columns gives
        // 270 px.
        int cellWidth = grid.availableWidthPx / columns;
        int cellHeight = grid.cellHeightPx;
        cellLayout.setCellDimensions(cellWidth, cellHeight);
        // A 1×1 grid is used until populate sets the real size.
        cellLayout.setGridSize(1, 1);
        cellLayout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        cellLayout.setInvertIfRtl(true);

        multiAppFlipper = (MyViewFlipper) findViewById(R.id.multiappVf);
        multiAppFlipper.setDisplayedChild(2);
        addButtonFirst = findViewById(R.id.add1);
        // Both add buttons open AddMultiActivity; addButtonFirst is also hidden during drags by
        // setTitleVisible.
        addButtonFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddActivity(getContext());
            }
        });

        addButtonSecond = findViewById(R.id.add2);
        addButtonSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddActivity(getContext());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pins the cell layout to the size its current grid needs before measuring, so grid
        // changes made in populate or reflowCells take effect on the next measure.
        cellLayout.setFixedSize(cellLayout.getDesiredWidth(),
                cellLayout.getDesiredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Appends to shortcuts, so it relies on populate clearing the list first. Placeholders are
     * made for lock-list packages for which PackageUtils2.getPackageInfo returns a value; map
     * entries for those packages are merged into the placeholder list by insertShortcut, other
     * entries are appended in the map's key order, and finally the placeholder list is put in
     * front.
     */
    private void buildShortcuts(LinkedHashMap<String, ArrayList<ApkItem>> packageInfos) {
        int SIZE = lockInfo.mLockPkn.size();
        int k = 0;
        ArrayList<MultiAppShortcutInfo> lockinfos = new ArrayList<MultiAppShortcutInfo>();
        ArrayList<String> lockPacknames = new ArrayList<String>();
        for (int i = 0; i < SIZE; i++) {
            if (PackageUtils2.getPackageInfo(lockInfo.mLockPkn.get(i), launcher) != null) {
                k++;
                MultiAppShortcutInfo info = createLockedShortcut(i, lockInfo.mLockPkn.get(i));
                lockinfos.add(info);
                lockPacknames.add(lockInfo.mLockPkn.get(i));
            }
            // k counts only packages that passed the check, so the cap is 12 placeholders, not 12
            // lock-list entries; lock packages after the twelfth hit are not examined.
            if (k >= 12) {
                break;
            }

        }
        for (String key : packageInfos.keySet()) {
            ArrayList<ApkItem> list = packageInfos.get(key);
            // Entries of a package that got a placeholder go through insertShortcut so they take
            // or follow that placeholder's slot; a lock-list package past the cap or not found is
            // treated like any other.
            if (lockPacknames.contains(key)) {
                for (ApkItem item : list) {
                    insertShortcut(lockinfos, item, 0);
                }
            } else {
                for (ApkItem item : list) {
                    MultiAppShortcutInfo shortcut = createShortcut(item);
                    shortcuts.add(shortcut);
                }
            }
        }

        if (lockinfos.size() > 0) {
            shortcuts.addAll(0, lockinfos);

        }

    }

    /**
     * Linear search for the first entry of a package, taking pkn from placeholders and
     * item.mPackageName from real entries; returns -1 when none matches.
     */
    private int indexOfPackage(ArrayList<MultiAppShortcutInfo> result, String key) {
        for (int i = 0; i < result.size(); i++) {
            MultiAppShortcutInfo info = result.get(i);
            String packageName = info.state == 1 ? info.pkn : info.item.mPackageName;
            if (packageName.equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the first entry of the item's package at or after index. A placeholder there is
     * replaced; if it is a real entry, the item replaces the next placeholder of that package in
     * the same run, or is inserted right after the run, or appended at the end. Example: [P(a),
     * P(b)] plus a1 gives [a1, P(b)], then a2 gives [a1, a2, P(b)]. Nothing is added when no entry
     * of the package exists.
     */
    private void insertShortcut(ArrayList<MultiAppShortcutInfo> result, ApkItem item, int index) {
        for (int i = index; i < result.size(); i++) {
            final MultiAppShortcutInfo info = result.get(i);
            String packageName = info.state == 1 ? info.pkn : info.item.mPackageName;
            if (packageName.equals(item.mPackageName)) {
                if (info.state == 1) {
                    MultiAppShortcutInfo shortcut = createShortcut(item);
                    result.remove(i);
                    result.add(i, shortcut);
                } else {
                    // Walks the run of same-package entries after i; the first different package
                    // marks where the run ends.
                    for (int j = i + 1; j < result.size(); j++) {
                        final MultiAppShortcutInfo next = result.get(j);
                        String packageName1 = next.state == 1 ? next.pkn : next.item.mPackageName;
                        if (packageName1.equals(item.mPackageName)) {
                            if (next.state == 1) {
                                MultiAppShortcutInfo shortcut = createShortcut(item);
                                result.remove(j);
                                result.add(j, shortcut);
                                return;
                            }
                        } else {
                            MultiAppShortcutInfo shortcut = createShortcut(item);
                            result.add(j, shortcut);
                            return;
                        }
                    }
                    // Reached only when the run extends to the end of the list.
                    MultiAppShortcutInfo shortcut = createShortcut(item);
                    result.add(shortcut);
                }
                break;
            }
        }
    }

    /**
     * Clears both the list and the views before rebuilding, so repeated calls do not stack
     * entries; returns true only when at least one shortcut was built.
     */
    public boolean populate(LinkedHashMap<String, ArrayList<ApkItem>> packageInfos) {
        shortcuts.clear();
        cellLayout.removeAllViews();
        buildShortcuts(packageInfos);
        if (shortcuts.size() > 0) {
            multiAppFlipper.setDisplayedChild(0);
            int row;
            // Rows are the count divided by columns, rounded up: 7 shortcuts in 4 columns give 2
            // rows, and shortcut 5 lands at cellX 1, cellY 1.
            row = shortcuts.size() / columns;
            if (shortcuts.size() % columns > 0) {
                row++;
            }
            cellLayout.setGridSize(columns, row);
            for (int index = 0; index < shortcuts.size(); index++) {
                BubbleTextView view = createShortcutView(R.layout.folder_application,
                        shortcuts.get(index));
                ItemInfo parent = (ItemInfo) view.getTag();
                parent.cellX = index % columns;
                parent.cellY = index / columns;
                CellLayout.CellLayoutParams cellLayoutParams = new CellLayout.CellLayoutParams(parent.cellX, parent.cellY, parent.spanX, parent.spanY);
                cellLayout.addViewToCellLayout(view, -1, (int) parent.id, cellLayoutParams, true);

            }
        } else {
            // With nothing to show, the views stay cleared and child 1 is displayed.
            multiAppFlipper.setDisplayedChild(1);
        }
        return shortcuts.size() > 0 ? true : false;
    }

    @Override
    public void onClick(View v) {
        // Real entries launch from a fresh ApkItem looked up by package name and userID in the
        // MultiAppUtils config rather than the copy held since populate; placeholders go to
        // launchApp.
        Object shortcutInfoObject = v.getTag();
        if (shortcutInfoObject instanceof MultiAppShortcutInfo) {
            final MultiAppShortcutInfo shortcutInfo = (MultiAppShortcutInfo) shortcutInfoObject;
            if (shortcutInfo.state != 1) {
                ApkItem apkItem = shortcutInfo.item;
                apkItem = MultiAppUtils.getConfig().getApkItem(apkItem.mPackageName, apkItem.userID);
                MultiAppLauncher.launchWithLoginNoFinish(getContext(), apkItem);
            } else {
                launchApp(shortcutInfo);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With dragging disabled the long press is consumed and does nothing.
        if (!launcher.isDraggingEnabled())
            return true;
        final Object tag = v.getTag();
        if (tag instanceof MultiAppShortcutInfo) {
            final MultiAppShortcutInfo shortcutInfo = (MultiAppShortcutInfo) tag;
            // Outside touch mode it returns false, leaving the long press unhandled and no drag
            // started.
            if (!v.isInTouchMode()) {
                return false;
            }
            launcher.getWorkspace().startDrag(v, this);
            draggedView = (BubbleTextView) v;
            dragInfo = new CellLayout.CellDragInfo(v, shortcutInfo);
            // The original view is hidden rather than removed, so it keeps its cell while the drag
            // runs.
            draggedView.setVisibility(View.INVISIBLE);

            setTitleVisible(View.INVISIBLE);


        }

        return true;
    }

    /**
     * Starts the installed package through PluginInstaller.startWithUserId with a VaReqInfo built
     * from its label, source path and version. If the package can no longer be found, it shows a
     * toast and repopulates from the launcher model, and buildShortcuts then skips that package's
     * placeholder.
     */
    private void launchApp(MultiAppShortcutInfo info) {
        PackageInfo apkInfo = PackageUtils2.getPackageInfo(info.pkn, launcher);
        if (apkInfo != null) {
            PackageManager pm = launcher.getPackageManager();
            CharSequence appName = apkInfo.applicationInfo.loadLabel(pm);
            VaReqInfo vaReqInfo = new VaReqInfo(appName.toString(),
                    info.pkn, apkInfo.applicationInfo.sourceDir,
                    apkInfo.versionName, true,
                    true, false,
                    2);
            PluginInstaller.startWithUserId(launcher, vaReqInfo);
        } else {
            ToastUtils.showText(launcher,
                    info.title + launcher.getResources().getString(R.string.app_has_deleted));
            populate(launcher.getModel().multiApps);
        }
    }

    /**
     * Copies title, icon and launch intent from the ApkItem and keeps the item itself, which
     * onClick and refreshItemIcon use later; state is not set here.
     */
    private MultiAppShortcutInfo createShortcut(ApkItem info) {
        MultiAppShortcutInfo shortcutInfo = new MultiAppShortcutInfo();
        shortcutInfo.title = info.getTitle();
        shortcutInfo.setIcon(info.getIcon(launcher));
        shortcutInfo.intent = info.getIntent(launcher);
        shortcutInfo.item = info;
        return shortcutInfo;
    }

    /**
     * i is the position in the lock lists, kept as index so createShortcutView can take the icon
     * from mLockResId; the intent is null when the package has no launch activity.
     */
    private MultiAppShortcutInfo createLockedShortcut(int i, String pk) {
        MultiAppShortcutInfo info = new MultiAppShortcutInfo();
        info.index = i;
        info.state = 1;
        info.pkn = pk;
        info.title = lockInfo.mLockTitle.get(i);
        info.intent = launcher.getPackageManager().getLaunchIntentForPackage(pk);
        return info;
    }

    /**
     * Placeholders get the lock icon at their index, passed through ThemeManager; real entries use
     * the ApkItem icon. This view is both the click and the long-click listener for every shortcut
     * view.
     */
    private BubbleTextView createShortcutView(int layoutResId,
                                              MultiAppShortcutInfo shortcutInfo) {
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(layoutResId, null);
        favorite.setOnClickListener(this);
        favorite.setOnLongClickListener(this);
        Bitmap icon;
        if (shortcutInfo.state == 1) {
            Drawable drawable = getResources().getDrawable(lockInfo.mLockResId.get(shortcutInfo.index));
            Bitmap titleBmp = LauncherUtilities.createIconBitmap(drawable, getContext());
            icon = ThemeManager.getInstance().getAppIcon(titleBmp, null, null, false);

        } else {
            icon = shortcutInfo.item.getIcon(launcher);
        }
        favorite.applyFromShortcutInfo(shortcutInfo, icon, true);
        return favorite;

    }

    /**
     * Hiding is immediate, but showing is posted 300 ms later, the same time the drop animations
     * use; the launcher title and addButtonFirst always get the same visibility.
     */
    private void setTitleVisible(final int visibility) {
        if (visibility == View.VISIBLE) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    launcher.setmAllMultiAppTitleVisble(visibility);
                    addButtonFirst.setVisibility(visibility);

                }
            }, 300);
        } else {
            launcher.setmAllMultiAppTitleVisble(visibility);
            addButtonFirst.setVisibility(visibility);

        }
    }

    private void openAddActivity(Context context) {
        Intent intent = new Intent(context, AddMultiActivity.class);
        context.startActivity(intent);
    }

    /**
     * Closes the gap left by the view removed at (fromX, fromY) by moving each later view back one
     * cell. totalCount is the number of views left after the removal, so cells up to index
     * totalCount are visited. Example with 4 columns, a removal at (1, 0) and totalCount 5: cells
     * 2 to 5 move to 1 to 4, and the 5 remaining views need 2 rows.
     */
    public void reflowCells(int fromX, int fromY, int totalCount) {
        if (totalCount <= 0) {
            multiAppFlipper.setDisplayedChild(1);
            return;
        }
        // Row-major index of the first cell after the removed one.
        int index = fromY * columns + fromX + 1;
        int remaining = totalCount;
        int row;
        for (int i = index; i < totalCount + 1; i++) {
            int cellX = i % columns;
            int cellY = i / columns;
            BubbleTextView child = (BubbleTextView) cellLayout.getChildAt(cellX, cellY);
            // Each empty cell met lowers remaining, so the grid height follows the views actually
            // present rather than totalCount alone.
            if (child == null) {
                remaining--;
            } else {
                cellLayout.removeView(child);
                ItemInfo info = (ItemInfo) child.getTag();
                CellLayout.CellLayoutParams childLayoutParams = (CellLayout.CellLayoutParams) child.getLayoutParams();
                info.cellX = childLayoutParams.cellX = (i - 1) % columns;
                info.cellY = childLayoutParams.cellY = (i - 1) / columns;
                cellLayout.addViewToCellLayout(child, i - 1, child.getId(), childLayoutParams, true);

            }
        }
        // When every visited cell was empty, the grid counts as empty and child 1 is shown.
        if (remaining <= 0) {
            multiAppFlipper.setDisplayedChild(1);
            return;
        }
        row = remaining / columns;
        if (remaining % columns > 0) {
            row++;
        }
        cellLayout.setGridSize(columns, row);
    }


    /**
     * For a MultiAppShortcutInfo the view is taken directly from its cell; otherwise every child
     * is scanned for a tag whose item equals info. Nothing changes when no view is found.
     */
    public void refreshItemIcon(ApkItem info, ItemInfo shortcutInfo) {
        BubbleTextView item = null;
        if (shortcutInfo != null && shortcutInfo instanceof MultiAppShortcutInfo) {
            item = (BubbleTextView) cellLayout.getViewAt(shortcutInfo.cellX, shortcutInfo.cellY);
        } else {
            FolderPageContainer container = cellLayout.getShortcutsAndWidgets();
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                Object tag = ((BubbleTextView) view).getTag();
                if (tag instanceof MultiAppShortcutInfo) {
                    MultiAppShortcutInfo app = (MultiAppShortcutInfo) tag;
                    if (app.item != null && app.item.equals(info)) {
                        item = (BubbleTextView) cellLayout.getViewAt(app.cellX, app.cellY);
                        break;
                    }
                }
            }
        }
        if (item != null) {
            item.updateTitleAndIcon(info.mLabel, info.getIcon(launcher));
        }
    }

    /**
     * Searches from the end, so with duplicate names only the last match goes, and removes that
     * index from all three lists to keep them aligned before saving the JSON. An unknown package
     * leaves the lists and storage unchanged.
     */
    private void removeLockedApp(String mPackageName) {
        int index = -1;
        ArrayList<String> packages = lockInfo.mLockPkn;
        for (int i = packages.size() - 1; i >= 0; i--) {
            if (packages.get(i).equals(mPackageName)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            lockInfo.mLockPkn.remove(index);
            lockInfo.mLockTitle.remove(index);
            lockInfo.mLockResId.remove(index);
            Gson gson = new Gson();
            String json = gson.toJson(lockInfo);
            MultiAppUtils.saveLockInfo(getContext(), json);

        }
    }

    /**
     * A placeholder dropped on the delete target with success false is removed from the lock list
     * and the grid rebuilt; any other failed drop animates the view back to its origin.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
                  boolean success) {
        final BubbleTextView cellTextView = draggedView;
        if (!success) {
            if ((target instanceof DeleteDropTarget) && (d.dragInfo instanceof MultiAppShortcutInfo)) {

                MultiAppShortcutInfo itemInfo = (MultiAppShortcutInfo) d.dragInfo;
                // Returns early, so animateIntoPosition is not called after the rebuild.
                if (itemInfo.state == 1) {
                    removeLockedApp(itemInfo.pkn);
                    populate(launcher.getModel().multiApps);
                    setTitleVisible(View.VISIBLE);
                    return;
                }
            }
            animateIntoPosition(target, d);
            setTitleVisible(View.VISIBLE);
        } else if ((target != null) && success && !d.cancelled && (d.dragInfo != null) && (d.dragInfo instanceof ItemInfo)) {


            // A successful drop outside this view and not on the delete target takes the item out:
            // view and list entry are removed and later views shift back from the drag origin,
            // with size counted before removal so size - 1 views remain. Dropped back on this
            // view, the item just gets its origin cell coordinates again.
            if (target != this) {
                if (!(target instanceof DeleteDropTarget) && cellLayout != null && cellTextView != null) {
                    int size = cellLayout.getShortcutsAndWidgets().getChildCount();
                    cellLayout.removeView(cellTextView);
                    shortcuts.remove(d.dragInfo); // 删了
                    reflowCells(dragInfo.cellX, dragInfo.cellY, size - 1);


                }
            } else {

                ((ItemInfo) d.dragInfo).cellX = dragInfo.cellX;
                ((ItemInfo) d.dragInfo).cellY = dragInfo.cellY;

            }
            setTitleVisible(View.VISIBLE);
        }
    }

    @Override
    public void onFlingToDeleteCompleted() {

    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public void onDragEnter(DragObject dragObject) {

    }

    @Override
    public boolean onDrop(DropTarget.DragObject d) {
        // Every drop here animates the drag view back into its original cell over 300 ms, so items
        // are never rearranged within this view.
        launcher.getDragLayer().animateViewIntoPosition(d.dragView, dragInfo.cell, 300, null, this);
        return true;
    }

    public void animateIntoPosition(View v, DropTarget.DragObject d) {
        int duration = 300;
        // Drops on a ChangeAppDropTarget snap back with no animation; any other view gets 300 ms.
        if (v instanceof ChangeAppDropTarget) {
            duration = 0;
        }
        launcher.getDragLayer().animateViewIntoPosition(d.dragView, dragInfo.cell, duration, null, this);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // Only drags that started from this view are accepted here.
        return dragObject.dragSource == this;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF finalPos) {


    }

    @Override
    public boolean supportsFlingToDelete() {
        // Fling to delete is declared unsupported.
        return false;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Both the drag-layer position and the hit rect of this view are delegated to the
        // launcher's drag layer.
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect r) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, r);
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }


}
