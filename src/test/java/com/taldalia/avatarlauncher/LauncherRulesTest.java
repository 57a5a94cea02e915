/*
 * Checks two rules under the home screen without starting the Launcher activity: how CellLayout
 * places views in its grid of cells, and how AppConfig writes items to the favorites store so that
 * a new LauncherModel load reads them back. The placement test builds a 3x2 layout by hand through
 * the at helper. The favorites test writes a desktop shortcut, a hotseat folder and one shortcut
 * inside that folder, then loads. It then moves one item, deletes another and loads again, so each
 * step depends on the rows the earlier steps left.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the home screen: cell placement and the favorites store. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {

    /**
     * Adds a new view covering spanX by spanY cells from (x, y) and fails the test at once if
     * addViewToCellLayout returns false, so a caller only gets back a view the layout accepted.
     */
    private static View at(CellLayout layout, int x, int y, int spanX, int spanY) {
        View v = new View(layout.getContext());
        assertTrue(layout.addViewToCellLayout(v, -1, 0, new CellLayout.CellLayoutParams(x, y, spanX, spanY), true));
        return v;
    }

    @Test
    public void cellLayoutPlacesItemsInVacantCellsOnly() {
        CellLayout layout = new CellLayout(RuntimeEnvironment.getApplication());
        // Three columns by two rows, six cells in all; the trace below fills row 0 from left to
        // right, then all of row 1 with one view three columns wide.
        layout.setGridSize(3, 2);
        int[] cell = new int[2];
        View first = at(layout, 0, 0, 1, 1);
        at(layout, 1, 0, 1, 1);
        // With (0,0) and (1,0) taken, the first free 1x1 cell in reading order is (2,0), and it is
        // written into cell.
        assertTrue(layout.findVacantCell(cell, 1, 1));
        assertArrayEquals(new int[] { 2, 0 }, cell);
        // A 2x1 span cannot start at (2,0) because only one column is left in row 0, so the first
        // fit is (0,1).
        assertTrue(layout.findCellForSpan(cell, 2, 1));
        assertArrayEquals(new int[] { 0, 1 }, cell);
        // A 2x1 item at (2,1) would need a fourth column, past the last one, so the add must be
        // refused.
        assertFalse(layout.addViewToCellLayout(new View(layout.getContext()), -1, 0,
                new CellLayout.CellLayoutParams(2, 1, 2, 1), true));

        at(layout, 2, 0, 1, 1);
        at(layout, 0, 1, 3, 1);
        // Filling (2,0) and all of row 1 takes every one of the six cells, so no 1x1 cell is left.
        assertFalse("full page", layout.findVacantCell(cell, 1, 1));
        // The view placed first must still own (0,0) after the later adds.
        assertEquals(first, layout.getChildAtCell(0, 0));

        // Removing the view must free its cell, so the search lands on (0,0) again.
        layout.removeView(first);
        assertTrue(layout.findVacantCell(cell, 1, 1));
        assertArrayEquals(new int[] { 0, 0 }, cell);
    }

    @Test
    public void favoritesKeepItemsFoldersAndMovesAcrossLoads() {
        Context context = RuntimeEnvironment.getApplication();
        // The load needs the device profile of the running app's grid.
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        ShortcutInfo app = new ShortcutInfo();
        app.setActivity(new ComponentName("com.example.maps", "com.example.maps.Main"), 0);
        app.title = "Maps";
        // Desktop shortcut on screen 1 at cell (2,3); the load below must give back the same
        // screen and cell.
        AppConfig.addItemToDatabase(context, app, ItemInfo.CONTAINER_DESKTOP, 1, 2, 3);
        FolderInfo folder = new FolderInfo();
        folder.title = "Tools";
        // The folder is written before the shortcut inside it, because that shortcut's container
        // is folder.id.
        AppConfig.addItemToDatabase(context, folder, ItemInfo.CONTAINER_HOTSEAT, 0, 1, 0);
        ShortcutInfo inFolder = new ShortcutInfo();
        inFolder.setActivity(new ComponentName("com.example.notes", "com.example.notes.Main"), 0);
        inFolder.title = "Notes";
        // Written with the folder's id as its container, this shortcut must come back inside the
        // folder's contents, not as a top-level item.
        AppConfig.saveItemPosition(context, inFolder, folder.id, 0, 0, 0);

        LauncherModel model = new LauncherModel(context);
        model.load(grid);
        // Two top-level items: the desktop shortcut at index 0, then the folder at index 1.
        assertEquals(2, model.items.size());
        ShortcutInfo loaded = (ShortcutInfo) model.items.get(0);
        assertEquals(app.id, loaded.id);
        assertEquals("Maps", loaded.title);
        assertEquals(app.getComponentName(), loaded.getComponentName());
        assertEquals(ItemInfo.CONTAINER_DESKTOP, loaded.container);
        assertEquals(1, loaded.screenId);
        assertArrayEquals(new int[] { 2, 3 }, new int[] { loaded.cellX, loaded.cellY });
        FolderInfo loadedFolder = (FolderInfo) model.items.get(1);
        assertEquals(1, loadedFolder.contents.size());
        assertEquals("Notes", loadedFolder.contents.get(0).title);

        AppConfig.moveItemInDatabase(context, loaded, ItemInfo.CONTAINER_HOTSEAT, 0, 3, 0);
        AppConfig.deleteFolderAndItems(context, loadedFolder);
        // After the move to hotseat cell 3 and the deletion of the folder with its shortcut, the
        // reload must find only the moved shortcut, in its new place.
        model.load(grid);
        assertEquals(1, model.items.size());
        assertEquals(ItemInfo.CONTAINER_HOTSEAT, model.items.get(0).container);
        assertEquals(3, model.items.get(0).cellX);
    }
}
