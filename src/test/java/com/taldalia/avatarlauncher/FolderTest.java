/*
 * Exercises home-screen folders through DragTest's long-press drags. Dropping an app on another
 * app, or on the folder target, creates a FolderIcon at the target cell; opening it shows the
 * folder's items in a folder pager with one tab per folder. folderOf builds folders on page 0's
 * row MAIN_WINDOW_ROWS by dropping later columns onto the first. Most tests start a second
 * launcher afterwards and read the same page and cell to show that contents, order and titles were
 * stored. Others check that an older launcher instance still measures its folder pager after a
 * newer one changes folders, or after the folder's apps are removed.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatarlauncher.theme.ThemePickerTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Folders on the home screen, made with the drop-target bar's folder target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

    /**
     * Dropping the app at (1, 0) onto the centre of the one at (0, 0) puts a folder in the first
     * cell, holding both with the target first, and frees (1, 0). The restarted launcher must load
     * that folder with two items.
     */
    @Test
    public void anAppDroppedOnAnotherMakesAFolderOfTheTwoThatOpensListingBoth() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View first = page.getChildAt(0, 0);
        View second = page.getChildAt(1, 0);

        DragTest.press(launcher, second);
        DragTest.release(launcher, DragTest.center(launcher, first));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        assertEquals(null, page.getChildAt(1, 0));
        assertEquals(Arrays.asList(first.getTag(), second.getTag()), folderIcon.getFolderInfo().contents);

        folderIcon.performClick();
        DragTest.idle(100);
        assertEquals(2, folderIcon.getFolder().getContent().getShortcutsAndWidgets().getChildCount());
        launcher = LauncherTest.start().get();
        // The old workspace's page count indexes the restarted launcher, so the count must not
        // change across the restart.
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        assertEquals(2, ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo().contents.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewFolderShowsTheAppliedThemesFolderImage() throws Exception {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getPageCount() - 1);
        ThemePickerTest.applyStoreTheme(launcher, String.valueOf(((ItemInfo) page.getChildAt(0, 0).getTag()).title));
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout themed = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        DragTest.press(launcher, themed.getChildAt(0, 0));
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.folder_target_text)));
        // Index 1 of getCompoundDrawables is the top drawable, in left, top, right, bottom order.
        Bitmap icon = ((BitmapDrawable) ((FolderIcon) themed.getChildAt(0, 0)).getCompoundDrawables()[1]).getBitmap();
        assertEquals(0xFF8E24AA, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOpenFoldersAppStartsOnATapAndIsDraggedOutOntoThePage() throws Exception {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        DragTest.press(launcher, page.getChildAt(1, 0));
        DragTest.release(launcher, DragTest.center(launcher, page.getChildAt(0, 0)));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        folderIcon.performClick();
        DragTest.idle(100);
        AppStart.show(launcher, "LauncherFolder");
        ViewGroup items = folderIcon.getFolder().getContent().getShortcutsAndWidgets();

        ShortcutInfo first = (ShortcutInfo) items.getChildAt(0).getTag();
        items.getChildAt(0).performClick();
        assertEquals(first.getComponentName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent());

        View second = items.getChildAt(1);
        ShortcutInfo out = (ShortcutInfo) second.getTag();
        int[] cell = DragTest.vacantCell(page);
        DragTest.press(launcher, second);
        // held outside the folder's items, the folder closes and the page takes the drop
        DragTest.moveTo(launcher, new int[] { 5, launcher.getDragLayer().getHeight() - 5 });
        // Half a second of holding lets the folder close before the release aims at the page
        // beneath.
        DragTest.idle(500);
        assertFalse(launcher.isFolderHolderOpen());
        DragTest.release(launcher, DragTest.cellCenter(launcher, page, cell));
        assertEquals(out, page.getChildAt(cell[0], cell[1]).getTag());
        assertEquals(Arrays.asList(first), folderIcon.getFolderInfo().contents);
        launcher = LauncherTest.start().get();
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        assertEquals(out.title, ((ItemInfo) page.getChildAt(cell[0], cell[1]).getTag()).title);
        assertEquals(1, ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo().contents.size());
    }

    @Test
    public void aDropOnTheFolderTargetMakesAFolderOfTheItemThatOpensAndIsKept() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View icon = page.getChildAt(0, 0);
        ItemInfo item = (ItemInfo) icon.getTag();

        DragTest.press(launcher, icon);
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.folder_target_text)));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        FolderInfo folder = folderIcon.getFolderInfo();
        assertEquals(1, folder.contents.size());
        assertEquals(item, folder.contents.get(0));
        assertEquals(folder.id, item.container);

        folderIcon.performClick();
        DragTest.idle(100);
        assertTrue(launcher.isFolderHolderOpen());
        assertTrue(folderIcon.getFolder().isShown());
        View inFolder = folderIcon.getFolder().getContent().getShortcutsAndWidgets().getChildAt(0);
        assertEquals(item.title, ((ItemInfo) inFolder.getTag()).title);

        launcher = LauncherTest.start().get();
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        FolderInfo kept = ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo();
        assertEquals(item.title, kept.contents.get(0).title);
    }

    /** The first page's apps (first row below the card) at the cells after the first dropped on it: a folder of them all. */
    private static FolderIcon folderOf(Launcher launcher, int... columns) {
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Row MAIN_WINDOW_ROWS is the first app row on page 0.
        int row = Launcher.MAIN_WINDOW_ROWS;
        // Each later column is dropped onto the first: the first drop forms the folder and later
        // drops add to it. For example, columns 0, 1, 2 drop column 1, then column 2, onto column
        // 0, giving a three-item folder at (0, row).
        for (int i = 1; i < columns.length; i++) {
            DragTest.press(launcher, page.getChildAt(columns[i], row));
            DragTest.release(launcher, DragTest.center(launcher, page.getChildAt(columns[0], row)));
        }
        return (FolderIcon) page.getChildAt(columns[0], row);
    }

    /**
     * Installs the samples, starts the launcher and shows page 0, idling so the page switch
     * settles before any drag.
     */
    private static Launcher startOnFirstPage() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        launcher.getWorkspace().setCurrentPage(0);
        DragTest.idle(100);
        return launcher;
    }

    @Test
    public void anAppHeldOverAnotherCellOfTheOpenFolderTakesItAndKeepsItAfterARestart() {
        Launcher launcher = startOnFirstPage();
        FolderIcon folderIcon = folderOf(launcher, 0, 1, 2);
        folderIcon.performClick();
        DragTest.idle(100);
        CellLayout content = folderIcon.getFolder().getContent();
        Object a = content.getChildAt(0, 0).getTag(), b = content.getChildAt(1, 0).getTag();
        Object c = content.getChildAt(2, 0).getTag();
        int[] third = DragTest.center(launcher, content.getChildAt(2, 0));

        DragTest.press(launcher, content.getChildAt(0, 0));
        DragTest.moveTo(launcher, third);
        DragTest.idle(400);
        DragTest.release(launcher, third);
        assertTrue(launcher.isFolderHolderOpen());
        assertEquals(Arrays.asList(b, c, a), Arrays.asList(content.getChildAt(0, 0).getTag(),
                content.getChildAt(1, 0).getTag(), content.getChildAt(2, 0).getTag()));

        launcher = LauncherTest.start().get();
        FolderInfo kept = ((FolderIcon) ((CellLayout) launcher.getWorkspace().getChildAt(0))
                .getChildAt(0, Launcher.MAIN_WINDOW_ROWS)).getFolderInfo();
        // Titles are placed by each item's stored cellX, so the check covers saved cell positions,
        // not the order of the contents list.
        Object[] titles = new Object[3];
        for (ShortcutInfo item : kept.contents) {
            titles[item.cellX] = item.title;
        }
        assertEquals(Arrays.asList(((ItemInfo) b).title, ((ItemInfo) c).title, ((ItemInfo) a).title), Arrays.asList(titles));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFolderPagerGoesToTheFolderOfATappedTabAndTheCurrentTabsLongPressRenamesIt() throws Exception {
        Launcher launcher = startOnFirstPage();
        FolderIcon first = folderOf(launcher, 0, 1);
        FolderIcon second = folderOf(launcher, 2, 3);
        first.performClick();
        DragTest.idle(100);
        ViewGroup tabs = (ViewGroup) launcher.findViewById(R.id.folder_indicator);
        assertEquals(3, tabs.getChildCount()); // the spacer, then a tab a folder
        assertTrue(first.getFolder().isShown());

        tabs.getChildAt(2).performClick();
        DragTest.idle(100);
        assertEquals(1, ((android.support.v4.view.ViewPager) launcher.findViewById(R.id.folder_pager)).getCurrentItem());
        assertTrue(second.getFolder().isShown());
        AppStart.show(launcher, "LauncherFolderPager");

        tabs.getChildAt(2).performLongClick();
        // The latest alert dialog is the rename prompt, and its custom view is the EditText for
        // the new name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Tools");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DragTest.idle(100);
        assertEquals("Tools", ((TextView) tabs.getChildAt(2)).getText().toString());

        launcher = LauncherTest.start().get();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // The renamed folder sits at column 2, because folderOf(launcher, 2, 3) dropped column 3
        // onto column 2.
        assertEquals("Tools", ((FolderIcon) page.getChildAt(2, Launcher.MAIN_WINDOW_ROWS)).getFolderInfo().title.toString());
    }

    @Test
    public void anOlderLaunchersFolderPagerStillLaysOutAfterANewerOneMakesAFolder() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher older = LauncherTest.start().get();
        folderOf(startOnFirstPage(), 0, 1);
        View pager = older.findViewById(R.id.folder_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void anOpenFolderWhoseAppsAreAllUninstalledStillMeasures() {
        // A folder is open in the older launcher while a newer one exists. Both folder apps are
        // removed from the package manager, with a removal broadcast for each. The older pager
        // must still measure, and the newer launcher must still build a two-item folder from
        // columns 2 and 3.
        Launcher older = startOnFirstPage();
        FolderIcon folderIcon = folderOf(older, 0, 1);
        folderIcon.performClick();
        DragTest.idle(100);
        Launcher newer = LauncherTest.start().get(); // made while the older one is alive
        // Loops over a copy, so the broadcasts can change the folder's contents without disturbing
        // the iteration.
        for (ShortcutInfo item : new ArrayList<>(folderIcon.getFolderInfo().contents)) {
            String pkg = item.intent.getComponent().getPackageName();
            Shadows.shadowOf(older.getPackageManager()).removePackage(pkg);
            older.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        }
        DragTest.idle(100);
        older.findViewById(R.id.folder_pager).measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        newer.getWorkspace().setCurrentPage(0);
        DragTest.idle(100);
        assertEquals(2, folderOf(newer, 2, 3).getFolderInfo().contents.size());
    }

    @Test
    public void aFolderTappedAfterTheLauncherIsRecreatedShowsItsApps() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> controller = LauncherTest.start();
        controller.get().getWorkspace().setCurrentPage(0);
        folderOf(controller.get(), 0, 1).performClick();
        DragTest.idle(100);
        controller.recreate();
        DragTest.idle(100);
        // The icon is read through controller.get() after recreate, which returns the new launcher
        // instance.
        FolderIcon folderIcon = (FolderIcon) ((CellLayout) controller.get().getWorkspace().getChildAt(0))
                .getChildAt(0, Launcher.MAIN_WINDOW_ROWS);
        folderIcon.performClick();
        DragTest.idle(100);
        assertTrue(folderIcon.getFolder().isShown());
    }

    @Test
    public void aFolderDroppedOnRemoveLeavesTheFolderHolder() {
        Launcher launcher = startOnFirstPage();
        FolderIcon first = folderOf(launcher, 0, 1);
        FolderIcon second = folderOf(launcher, 2, 3);
        DragTest.press(launcher, first);
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.delete_target_text)));
        DragTest.idle(500);
        second.performClick();
        DragTest.idle(100);
        assertEquals(2, ((ViewGroup) launcher.findViewById(R.id.folder_indicator)).getChildCount()); // the spacer, the tab
    }
}
