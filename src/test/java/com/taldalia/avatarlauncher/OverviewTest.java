/*
 * Checks overview (edit) mode, entered by a long press on an empty cell of the launcher's last
 * page, at a 360dp by 640dp screen. overviewOnLastPage does the set-up every test needs. cells and
 * parked read back a page's occupied cell indexes and the views in the transit row. Tests cover
 * the trim buttons, parking icons in the transit row and getting them back by click, drag or Back,
 * icon size after overview, and the default page set in the editor. The launcher is started and
 * its icons found through LauncherTest, and touches are made through DragTest.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Overview (edit) mode from a long press on a page: icon trim, the transit row, the home page editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverviewTest {

    /** Starts the launcher on its last page and long-presses an empty cell of it. */
    private static Launcher overviewOnLastPage() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        // The bottom-right cell of the last page is taken to be empty with the samples installed.
        // The press and release there must put the workspace into overview.
        int[] empty = DragTest.cellCenter(launcher, page, new int[] { page.getCountX() - 1, page.getCountY() - 1 });
        DragTest.press(launcher, empty);
        DragTest.touch(launcher, MotionEvent.ACTION_UP, empty);
        assertTrue(workspace.isOverviewMode());
        return launcher;
    }

    private static CellLayout currentPage(Launcher launcher) {
        return (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentPage());
    }

    /** Cell indexes (reading order) of the page's items, in reading order. */
    private static List<Integer> cells(CellLayout page) {
        List<Integer> cells = new ArrayList<>();
        // Index i maps to column i % countX and row i / countX; with 4 columns, index 6 is cell
        // (2, 1).
        for (int i = 0; i < page.getCountX() * page.getCountY(); i++) {
            if (page.getChildAt(i % page.getCountX(), i / page.getCountX()) != null) {
                cells.add(i);
            }
        }
        return cells;
    }

    private static List<View> parked(Launcher launcher) {
        // The transit view's second child holds the parked row. When that row has children, the
        // items sit one level lower in its first child; otherwise the empty row is read and yields
        // no views.
        ViewGroup row = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.transit)).getChildAt(1);
        List<View> views = new ArrayList<>();
        ViewGroup items = row.getChildCount() == 0 ? row : (ViewGroup) row.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            views.add(items.getChildAt(i));
        }
        return views;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overviewShowsTheIconTrimButtonsThatPackAPagesIconsToTheBottomAndToTheTop() throws Exception {
        Launcher launcher = overviewOnLastPage();
        assertTrue(launcher.findViewById(R.id.icon_top_target_text).isShown());
        assertTrue(launcher.findViewById(R.id.transit).isShown());
        assertTrue(launcher.findViewById(R.id.homescreen_editor).isShown());
        // While overview is shown, the hotseat is hidden; Back must show it again.
        assertFalse(launcher.getHotseat().isShown());
        AppStart.show(launcher, "LauncherOverview");

        CellLayout page = currentPage(launcher);
        int count = cells(page).size();
        assertFalse(launcher.isNeedTrim(IconDropTarget.MODE_TOP));
        launcher.findViewById(R.id.icon_bottom_target_text).performClick();
        int total = page.getCountX() * page.getCountY();
        assertEquals(count, cells(page).size());
        // Bottom trim keeps the item count and packs the items into the last cells: with 20 cells
        // and 3 items, the first occupied index is 20 - 3 = 17.
        assertEquals(total - count, (int) cells(page).get(0));
        launcher.findViewById(R.id.icon_top_target_text).performClick();
        // Top trim packs them into the first cells, so the last item sits at index count - 1,
        // which is 2 for three items.
        assertEquals(count - 1, (int) cells(page).get(count - 1));

        launcher.onBackPressed();
        assertFalse(launcher.getWorkspace().isOverviewMode());
        assertTrue(launcher.getHotseat().isShown());
    }

    @Test
    public void theTransitRowKeepsDroppedItemsAndGivesThemBack() {
        Launcher launcher = overviewOnLastPage();
        View transit = launcher.findViewById(R.id.transit);
        CellLayout page = currentPage(launcher);
        View icon = page.getShortcutsAndWidgets().getChildAt(0);
        String title = ((ItemInfo) icon.getTag()).title.toString();

        DragTest.press(launcher, icon);
        DragTest.release(launcher, DragTest.center(launcher, transit));
        // Dropped on the transit row, the icon leaves the page and becomes the row's one parked
        // view.
        assertNull(LauncherTest.iconOf(launcher, title));
        assertEquals(1, parked(launcher).size());
        parked(launcher).get(0).performClick();
        DragTest.idle(100);
        assertEquals(0, parked(launcher).size());
        // After the click the icon must be back on the current page; its view sits in the page's
        // shortcuts-and-widgets container, hence two getParent calls.
        assertEquals(page, LauncherTest.iconOf(launcher, title).getParent().getParent());

        DragTest.press(launcher, LauncherTest.iconOf(launcher, title));
        DragTest.release(launcher, DragTest.center(launcher, transit));
        assertEquals(1, parked(launcher).size());
        // dragged out of the row, it lands where it is dropped
        DragTest.idle(100);
        // A vacant cell is found before the drag, so that the drop has a known cell to check
        // afterwards.
        int[] cell = DragTest.vacantCell(page);
        DragTest.press(launcher, parked(launcher).get(0));
        DragTest.release(launcher, DragTest.cellCenter(launcher, page, cell));
        assertEquals(0, parked(launcher).size());
        assertEquals(title, String.valueOf(((ItemInfo) page.getChildAt(cell[0], cell[1]).getTag()).title));

        DragTest.press(launcher, LauncherTest.iconOf(launcher, title));
        DragTest.release(launcher, DragTest.center(launcher, transit));
        assertEquals(1, parked(launcher).size());
        launcher.onBackPressed();
        // Back with an item still parked must put it back on the workspace and leave the row
        // empty.
        assertNotNull(LauncherTest.iconOf(launcher, title));
        assertEquals(0, parked(launcher).size());
    }

    @Test
    public void leavingOverviewGivesTheIconsTheirSizeBack() {
        Launcher launcher = overviewOnLastPage();
        DragTest.idle(100);
        View icon = currentPage(launcher).getShortcutsAndWidgets().getChildAt(0);
        launcher.onBackPressed();
        DragTest.idle(100);
        // The icon is taken while overview is shown; after Back and the wait, its height must
        // again equal the page's cell height.
        assertEquals(currentPage(launcher).getCellHeight(), icon.getHeight());
    }

    @Test
    public void thePageChosenInTheEditorIsThePageTheLauncherOpensOnNextStart() {
        Launcher launcher = overviewOnLastPage();
        int chosen = launcher.getWorkspace().getCurrentPage();
        // A page above 0 is needed so the check can tell the chosen page from the first page.
        assertTrue(chosen > 0);
        launcher.findViewById(R.id.middle_image).performClick();
        assertEquals(chosen, launcher.getSharedPrefs().getInt("launcher.default_screen", -1));
        // Clicking middle_image stores the current page under launcher.default_screen, and a fresh
        // start must open on that page.
        assertEquals(chosen, LauncherTest.start().get().getWorkspace().getCurrentPage());
    }
}
