/*
 * Drives home-screen drags the way a finger would. press records a shared down time, sets the
 * window's touch mode and sends ACTION_DOWN to the drag layer, then idles the main looper past the
 * long-press timeout so the drag starts. moveTo and release send MOVE and UP events at drag-layer
 * points from center or cellCenter, each followed by idling so scrolls and animations run. The
 * tests read placement through place strings, the drop-target bar, started intents and toasts, and
 * compare icon maps across a restart to show that changes were stored. Other test classes reuse
 * these static helpers, so within one gesture press must come before moveTo and release.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Drags on the home screen, by touch through the DragLayer and the real DragController. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DragTest {
    /**
     * Down time of the current gesture, shared by every event of one press, move and release
     * sequence, so press must run first to set it. Because it is static, gestures from different
     * tests must not overlap.
     */
    private static long downTime;

    /**
     * Advances the paused main looper by the given simulated time, running every message and
     * delayed runnable due within it, such as the long-press check or a drag animation.
     */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a one-pointer event with the gesture's down time and the current uptime as its event
     * time, and dispatches it at the drag layer, the root the DragController listens through. The
     * event is recycled after dispatch because obtain takes it from a shared pool.
     */
    static void touch(Launcher launcher, int action, int[] point) {
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        launcher.getDragLayer().dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * The view's top-left offset from getLocationInDragLayer plus half its size; for example, a
     * 100x120 view at (20, 300) gives (70, 360).
     */
    static int[] center(Launcher launcher, View v) {
        int[] p = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, p);
        return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
    }

    /** The centre of a cell of the layout, in drag-layer coordinates. */
    static int[] cellCenter(Launcher launcher, CellLayout layout, int[] cell) {
        int[] p = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(layout, p);
        // The column step divides the padded width evenly by the column count. The row step is the
        // smaller of the padded height per row and the layout's cell height, so short rows still
        // give points inside their cells. For example, a width of 360 with 8 px padding on each
        // side and 4 columns gives stepX 86, and column 1 centres at left + 8 + 86 + 43.
        int stepX = (layout.getWidth() - layout.getPaddingLeft() - layout.getPaddingRight()) / layout.getCountX();
        int stepY = Math.min((layout.getHeight() - layout.getPaddingTop() - layout.getPaddingBottom())
                / layout.getCountY(), layout.getCellHeight());
        return new int[] { p[0] + layout.getPaddingLeft() + cell[0] * stepX + stepX / 2,
                p[1] + layout.getPaddingTop() + cell[1] * stepY + stepY / 2 };
    }

    /**
     * Fills cell with a free 1x1 spot from findCellForSpan and fails the test if the layout has
     * none, so every drop aimed here lands on an empty cell.
     */
    static int[] vacantCell(CellLayout layout) {
        int[] cell = new int[2];
        assertTrue(layout.findCellForSpan(cell, 1, 1));
        return cell;
    }

    /** A long press on the view (a touch held past the long-press time). */
    static void press(Launcher launcher, View v) {
        press(launcher, center(launcher, v));
    }

    static void press(Launcher launcher, int[] point) {
        // a touch puts a device's window in touch mode (events sent to a view here don't)
        ReflectionHelpers.setField(ReflectionHelpers.getField(launcher.getWindow().getDecorView(), "mAttachInfo"),
                "mInTouchMode", true);
        // The down time is set before ACTION_DOWN is dispatched, so that event and the later move
        // and up events all carry it.
        downTime = SystemClock.uptimeMillis();
        touch(launcher, MotionEvent.ACTION_DOWN, point);
        // Idling for the long-press timeout plus the tap timeout, with 50 ms of margin, lets the
        // long-press runnable fire and the drag begin while the pointer is still down. With a
        // shorter wait, the later UP would end a tap instead of a drag.
        idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
    }

    /**
     * Moves the held pointer, then idles 20 ms so the drag controller handles the move before the
     * next event arrives.
     */
    static void moveTo(Launcher launcher, int[] point) {
        touch(launcher, MotionEvent.ACTION_MOVE, point);
        idle(20);
    }

    /**
     * A last move comes before ACTION_UP so the targets under the point see the pointer over them.
     * A full second of idling then lets the drop and its settle animation finish before the test
     * asserts.
     */
    static void release(Launcher launcher, int[] point) {
        moveTo(launcher, point);
        touch(launcher, MotionEvent.ACTION_UP, point);
        idle(1000);
    }

    /**
     * Joins container, screen id and cell as "container/screen/x,y", so a single equality checks
     * every placement field; for example, a desktop item on screen 1 at cell 2,3 gives
     * CONTAINER_DESKTOP + "/1/2,3".
     */
    static String place(ItemInfo item) {
        return item.container + "/" + item.screenId + "/" + item.cellX + "," + item.cellY;
    }

    /**
     * Moves a page-0 icon to page 1 by holding it at the right edge, swaps a hotseat icon with it,
     * and checks that the whole icon map survives destroying and restarting the activity.
     */
    @Test
    public void iconsDraggedToAnotherPageAndToTheHotseatKeepTheirPlacesAfterARestart() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> first = LauncherTest.start();
        Launcher launcher = first.get();
        Workspace workspace = launcher.getWorkspace();
        View icon = ((CellLayout) workspace.getChildAt(0)).getShortcutsAndWidgets().getChildAt(0);
        ItemInfo moved = (ItemInfo) icon.getTag();

        press(launcher, icon);
        // Holding the pointer 4 px from the right edge for a second scrolls the workspace one
        // page. computeScroll applies the scroller's position before getCurrentPage is checked.
        moveTo(launcher, new int[] { launcher.getDragLayer().getWidth() - 4, center(launcher, icon)[1] });
        idle(1000);
        workspace.computeScroll();
        assertEquals(1, workspace.getCurrentPage());
        CellLayout page = (CellLayout) workspace.getChildAt(1);
        int[] cell = vacantCell(page);
        release(launcher, cellCenter(launcher, page, cell));
        assertEquals(ItemInfo.CONTAINER_DESKTOP + "/1/" + cell[0] + "," + cell[1], place(moved));
        // The icon is looked up again by title. Its grandparent, above the shortcuts-and-widgets
        // container, must be page 1.
        assertEquals(page, LauncherTest.iconOf(launcher, moved.title.toString()).getParent().getParent());

        // a hotseat icon goes onto the page, and the moved icon takes its place in the hotseat
        CellLayout hotseat = launcher.getHotseat().getLayout();
        View seat = hotseat.getShortcutsAndWidgets().getChildAt(0);
        // The seat's column is recorded before it leaves, so the moved icon can later be dropped
        // into exactly that hotseat cell at row 0.
        int[] seatCell = { ((ItemInfo) seat.getTag()).cellX, 0 };
        cell = vacantCell(page);
        press(launcher, seat);
        release(launcher, cellCenter(launcher, page, cell));
        assertEquals(ItemInfo.CONTAINER_DESKTOP + "/1/" + cell[0] + "," + cell[1], place((ItemInfo) seat.getTag()));
        press(launcher, LauncherTest.iconOf(launcher, moved.title.toString()));
        // The moved icon goes into the hotseat cell that seat just vacated.
        release(launcher, cellCenter(launcher, hotseat, seatCell));
        assertEquals(ItemInfo.CONTAINER_HOTSEAT + "/0/" + seatCell[0] + ",0", place(moved));

        // Snapshot of the shown icons before teardown; the next activity must rebuild the same map
        // from stored data.
        Map<String, String> shown = LauncherTest.icons(launcher);
        first.pause().stop().destroy();
        assertEquals(shown, LauncherTest.icons(LauncherTest.start().get()));
    }

    /**
     * Writes a web shortcut to the database, restarts so it loads, and drops it on the delete
     * target, which must remove its view and one favorites row. An app dropped there instead must
     * start an ACTION_DELETE intent for its package and stay in place.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDropOnDeleteRemovesAShortcutAndAsksTheSystemToUninstallAnApp() throws Exception {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        CellLayout last = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getPageCount() - 1);
        int[] cell = vacantCell(last);
        ShortcutInfo web = new ShortcutInfo();
        web.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        web.title = "Web";
        web.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        AppConfig.addItemToDatabase(launcher, web, ItemInfo.CONTAINER_DESKTOP,
                launcher.getWorkspace().getPageCount() - 1, cell[0], cell[1]);
        // A new launcher is started so the workspace loads the shortcut just written.
        launcher = LauncherTest.start().get();
        // The row count is taken after the shortcut exists, so deleting it should leave rows - 1.
        int rows = LauncherTest.rows(FavoritesContract.CONTENT_URI);
        launcher.getWorkspace().setCurrentPage(launcher.getWorkspace().getPageCount() - 1);
        View delete = launcher.findViewById(R.id.delete_target_text);

        press(launcher, LauncherTest.iconOf(launcher, "Web"));
        moveTo(launcher, center(launcher, delete));
        // The extra idle lets the drop-target bar come up before its visibility and its two
        // targets are checked.
        idle(300);
        assertEquals(View.VISIBLE, launcher.getSearchDropTargetBar().getVisibility());
        assertTrue(delete.isShown());
        assertTrue(launcher.findViewById(R.id.info_target_text).isShown());
        AppStart.show(launcher, "LauncherDrag");
        release(launcher, center(launcher, delete));
        assertNull(LauncherTest.iconOf(launcher, "Web"));
        assertEquals(rows - 1, LauncherTest.rows(FavoritesContract.CONTENT_URI));
        assertEquals(View.GONE, launcher.getSearchDropTargetBar().getVisibility());

        View maps = LauncherTest.iconOf(launcher, "Maps");
        String before = place((ItemInfo) maps.getTag());
        launcher.getWorkspace().setCurrentPage((int) ((ItemInfo) maps.getTag()).screenId);
        press(launcher, maps);
        release(launcher, center(launcher, delete));
        // The app icon is not removed. Only an uninstall intent is started, so the next started
        // activity carries ACTION_DELETE, and the row count stays at rows - 1.
        Intent uninstall = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        assertEquals(before, place((ItemInfo) LauncherTest.iconOf(launcher, "Maps").getTag()));
        assertEquals(View.VISIBLE, LauncherTest.iconOf(launcher, "Maps").getVisibility());
        assertEquals(rows - 1, LauncherTest.rows(FavoritesContract.CONTENT_URI));
    }

    /**
     * A drop on the info target starts the application details settings for the app's package and
     * leaves its icon where it was.
     */
    @Test
    public void aDropOnInfoOpensTheAppDetails() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        View maps = LauncherTest.iconOf(launcher, "Maps");
        launcher.getWorkspace().setCurrentPage((int) ((ItemInfo) maps.getTag()).screenId);
        press(launcher, maps);
        release(launcher, center(launcher, launcher.findViewById(R.id.info_target_text)));
        Intent details = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.maps", details.getDataString());
        assertNotNull(LauncherTest.iconOf(launcher, "Maps"));
    }

    /**
     * The first drop lands in an occupied hotseat cell; the full hotseat refuses it with the
     * out-of-space toast and the icon shows again. The second release, over no target, also puts
     * the item back, and a restart confirms that nothing was stored.
     */
    @Test
    public void aDropOnAFullHotseatIsRefusedAndADropOutsideAnyTargetPutsTheItemBack() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Map<String, String> before = LauncherTest.icons(launcher);
        View icon = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(0);

        // a corner of a hotseat cell: not on an icon's middle (that would make a folder)
        int[] corner = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0), corner);
        press(launcher, icon);
        // A 3 px offset from the seat icon's top-left stays inside that occupied cell but away
        // from the icon's middle.
        release(launcher, new int[] { corner[0] + 3, corner[1] + 3 });
        assertEquals(launcher.getString(R.string.hotseat_out_of_space), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(before, LauncherTest.icons(launcher));

        press(launcher, icon);
        // Point (2, 2), at the drag layer's top-left corner, lies over no drop target.
        release(launcher, new int[] { 2, 2 });
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(before, LauncherTest.icons(launcher));
        assertEquals(before, LauncherTest.icons(LauncherTest.start().get()));
    }
}
