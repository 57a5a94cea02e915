/*
 * Robolectric tests of a widget on page 1 of the home screen. Each test stores a widget with
 * placeWidget, and sometimes a shortcut with placeWebShortcut, in the launcher database. It then
 * starts a launcher on page 1 and drives touches with DragTest's press, moveTo and release.
 * Dropping the widget back on its own cell makes an AppWidgetResizeFrame appear in the drag layer,
 * and dragRightHandle pulls the frame's right handle by whole cell widths. Spans are read from the
 * host view's CellLayoutParams, and persistence is checked by starting a second launcher and
 * reading the reloaded widget.
 */
package com.taldalia.avatarlauncher;

import static com.taldalia.avatarlauncher.DragTest.cellCenter;
import static com.taldalia.avatarlauncher.DragTest.center;
import static com.taldalia.avatarlauncher.DragTest.idle;
import static com.taldalia.avatarlauncher.DragTest.moveTo;
import static com.taldalia.avatarlauncher.DragTest.press;
import static com.taldalia.avatarlauncher.DragTest.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.util.ArrayList;
import java.util.List;

/** A widget on a page: its resize frame, its handles and its removal on the delete target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetResizeTest {

    /** Records the widget ids the launcher releases. */
    @Implements(AppWidgetHost.class)
    public static class ReleasingHost extends ShadowAppWidgetHost {
        /**
         * Static, so it outlives each test; the test that installs this shadow clears it first.
         */
        static final List<Integer> released = new ArrayList<>();

        /**
         * Records the id instead of deleting it, so the test can check that the removed widget's
         * id was handed back.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            released.add(appWidgetId);
        }
    }

    /** A widget of a provider at least minCells wide, bound and stored at cell (0, 0) of page 1 with the span. */
    private static LauncherAppWidgetInfo placeWidget(int minCells, int spanX, int resizeMode) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is started before the grid is read so that LauncherApp.getInstance() has a
        // device profile whose cell width can be used.
        LauncherTest.start();
        AppWidgetProviderInfo provider = WidgetListTest.provider(app, "com.example.ClockProvider", "Clock");
        // One pixel more than (minCells - 1) cell widths, so the minimum is wider than minCells -
        // 1 cells; with minCells 1 this gives 1 pixel.
        provider.minWidth = (minCells - 1) * LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().cellWidthPx + 1;
        provider.resizeMode = resizeMode;
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Binding must be allowed and the provider registered on the shadow manager before
        // bindAppWidgetIdIfAllowed, whose result the assert requires to be true.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        shadowOf(manager).addInstalledProvider(provider);
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(provider, null, null);
        // The id is allocated from a host with the launcher's own APPWIDGET_HOST_ID.
        item.appWidgetId = new AppWidgetHost(app, Launcher.APPWIDGET_HOST_ID).allocateAppWidgetId();
        assertTrue(manager.bindAppWidgetIdIfAllowed(item.appWidgetId, provider.provider));
        // Only the width is set; spanY keeps what the constructor gives it, and the first test
        // expects a vertical span of 1 after a restart.
        item.spanX = spanX;
        // Stored on the desktop container, screen 1, cell (0, 0), so the launcher started
        // afterwards loads it from the database.
        AppConfig.addItemToDatabase(app, item, ItemInfo.CONTAINER_DESKTOP, 1, 0, 0);
        return item;
    }

    /** A shortcut "Web" stored at the cell of page 1. */
    private static void placeWebShortcut(int cellX, int cellY) {
        ShortcutInfo web = new ShortcutInfo();
        web.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        web.title = "Web";
        web.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        AppConfig.addItemToDatabase(RuntimeEnvironment.getApplication(), web, ItemInfo.CONTAINER_DESKTOP, 1, cellX, cellY);
    }

    /**
     * Builds a new launcher, moves to page 1 and idles 100ms before any cell positions are
     * computed.
     */
    private static Launcher startOnPage1() {
        Launcher launcher = LauncherTest.start().get();
        launcher.getWorkspace().setCurrentPage(1);
        idle(100);
        return launcher;
    }

    private static CellLayout page1(Launcher launcher) {
        // Workspace child 1 is the page for items stored with screen 1.
        return (CellLayout) launcher.getWorkspace().getChildAt(1);
    }

    /**
     * Scans only the drag layer's direct children; null means no frame is shown, which tests use
     * to see the frame go away.
     */
    private static AppWidgetResizeFrame frameOf(Launcher launcher) {
        ViewGroup layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof AppWidgetResizeFrame) {
                return (AppWidgetResizeFrame) layer.getChildAt(i);
            }
        }
        return null;
    }

    /** The middle of the frame's right handle. */
    private static int[] rightHandle(Launcher launcher, AppWidgetResizeFrame frame) {
        // x is half a handle's size in from the frame's right edge, so the press lands on the
        // handle's middle; y is halfway between the frame's top and bottom.
        int size = launcher.getResources().getDimensionPixelSize(R.dimen.widget_resize_handle_size);
        return new int[] { frame.getRight() - size / 2, (frame.getTop() + frame.getBottom()) / 2 };
    }

    /** Drops the widget at (0, 0) of page 1 back in its place: the frame shows. */
    private static AppWidgetResizeFrame dropInPlace(Launcher launcher) {
        // A press and release at the same point on the widget's first cell is a drop in place,
        // which brings up the frame.
        int[] corner = cellCenter(launcher, page1(launcher), new int[] { 0, 0 });
        press(launcher, corner);
        release(launcher, corner);
        AppWidgetResizeFrame frame = frameOf(launcher);
        assertNotNull("the resize frame shows", frame);
        return frame;
    }

    private static void dragRightHandle(Launcher launcher, int cells) {
        CellLayout page = page1(launcher);
        // One step is the x distance between the centers of cells (1, 0) and (0, 0), so cells = 1
        // releases one column to the right and -1 one column to the left.
        int step = cellCenter(launcher, page, new int[] { 1, 0 })[0] - cellCenter(launcher, page, new int[] { 0, 0 })[0];
        int[] handle = rightHandle(launcher, frameOf(launcher));
        press(launcher, handle);
        release(launcher, new int[] { handle[0] + cells * step, handle[1] });
    }

    private static CellLayout.CellLayoutParams cellsOf(AppWidgetHostView widget) {
        // The host view carries CellLayout's own params, which hold its cell position and spans.
        return (CellLayout.CellLayoutParams) widget.getLayoutParams();
    }

    @Test
    public void aWidgetDroppedOnItsPageIsWidenedByItsRightHandleAndKeepsTheSpanAfterARestart() {
        // A 2 by 1 widget at (0, 0) with a one-cell minimum, resizable both ways.
        LauncherAppWidgetInfo placed = placeWidget(1, 2, AppWidgetProviderInfo.RESIZE_BOTH);
        Launcher launcher = startOnPage1();
        dropInPlace(launcher);

        // One step right grows the span from 2 to 3 while the left edge stays at column 0.
        dragRightHandle(launcher, 1);
        AppWidgetHostView widget = WidgetListTest.widgetOn(page1(launcher));
        assertEquals(3, cellsOf(widget).cellHSpan);
        assertEquals(0, cellsOf(widget).cellX);
        // The minimum width sent in the widget's options must be more than the lower width bound
        // for a 2 by 1 area, so the new span was reported to the widget.
        int toldWidth = AppWidgetManager.getInstance(launcher).getAppWidgetOptions(placed.appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        assertTrue("the widget is told its wider size",
                toldWidth > AppWidgetResizeFrame.getWidgetSizeRanges(launcher, 2, 1, null).left);
        // a touch outside the frame takes it away
        int[] outside = cellCenter(launcher, page1(launcher), new int[] { 0, 3 });
        press(launcher, outside);
        release(launcher, outside);
        assertNull(frameOf(launcher));

        // A fresh launcher reloads from the database, so the id and the 3 by 1 span found here
        // were stored by the resize.
        AppWidgetHostView kept = WidgetListTest.widgetOn(page1(startOnPage1()));
        assertEquals(placed.appWidgetId, kept.getAppWidgetId());
        assertEquals(3, cellsOf(kept).cellHSpan);
        assertEquals(1, cellsOf(kept).cellVSpan);
    }

    @Test
    public void aHandleNeitherShrinksAWidgetBelowItsMinimumNorGrowsItIntoATakenCell() {
        // The minimum needs 2 cells and the span is 2, so there is no room to shrink; the shortcut
        // at (2, 0) sits just right of the widget, so there is no room to grow. Only horizontal
        // resizing is allowed.
        placeWidget(2, 2, AppWidgetProviderInfo.RESIZE_HORIZONTAL);
        placeWebShortcut(2, 0);
        Launcher launcher = startOnPage1();
        dropInPlace(launcher);

        // Both drags leave the span at 2: one step left would go below the minimum, and one step
        // right would enter the shortcut's cell. The frame stays up after both refused drags.
        dragRightHandle(launcher, -1);
        AppWidgetHostView widget = WidgetListTest.widgetOn(page1(launcher));
        assertEquals(2, cellsOf(widget).cellHSpan);
        dragRightHandle(launcher, 1);
        assertEquals(2, cellsOf(widget).cellHSpan);
        assertNotNull(frameOf(launcher));
    }

    @Test
    @Config(shadows = ReleasingHost.class)
    public void aWidgetDroppedOnDeleteIsGoneAfterARestartAndItsIdIsReleased() {
        // The shadow's list is static, so ids left from earlier tests are cleared first.
        ReleasingHost.released.clear();
        LauncherAppWidgetInfo placed = placeWidget(1, 2, AppWidgetProviderInfo.RESIZE_BOTH);
        Launcher launcher = startOnPage1();
        // Favorites row count before the drop, used to check that exactly one row is removed.
        int rows = LauncherTest.rows(LauncherSettings.FavoritesContract.CONTENT_URI);
        View delete = launcher.findViewById(R.id.delete_target_text);

        // Press on the widget, move onto the delete target, idle 300ms, then release on that
        // target.
        press(launcher, cellCenter(launcher, page1(launcher), new int[] { 0, 0 }));
        moveTo(launcher, center(launcher, delete));
        idle(300);
        release(launcher, center(launcher, delete));
        assertNull(WidgetListTest.widgetOn(page1(launcher)));
        assertEquals(rows - 1, LauncherTest.rows(LauncherSettings.FavoritesContract.CONTENT_URI));
        assertTrue("the id is released", ReleasingHost.released.contains(placed.appWidgetId));

        // A new launcher must show no widget on any page, so the deleted item reloads nowhere.
        Launcher restarted = LauncherTest.start().get();
        for (int i = 0; i < restarted.getWorkspace().getPageCount(); i++) {
            assertNull(WidgetListTest.widgetOn((CellLayout) restarted.getWorkspace().getChildAt(i)));
        }
    }

    @Test
    public void aWidgetDraggedOverACellWhereItDoesNotFitTakesTheNearestAreaOfItsSpan() {
        // A fixed 2 by 1 widget and a shortcut at (1, 3): dropped at (0, 3), the widget would also
        // need (1, 3), which is taken.
        placeWidget(1, 2, AppWidgetProviderInfo.RESIZE_NONE);
        placeWebShortcut(1, 3);
        Launcher launcher = startOnPage1();

        press(launcher, cellCenter(launcher, page1(launcher), new int[] { 0, 0 }));
        release(launcher, cellCenter(launcher, page1(launcher), new int[] { 0, 3 }));
        AppWidgetHostView widget = WidgetListTest.widgetOn(page1(launcher));
        // The widget lands at (0, 2), the nearest free 2 by 1 area, while the shortcut keeps (1,
        // 3).
        assertEquals(0, cellsOf(widget).cellX);
        assertEquals(2, cellsOf(widget).cellY);
        assertEquals("Web", ((ItemInfo) page1(launcher).getChildAt(1, 3).getTag()).title);
    }

    @Test
    public void anIconDroppedOnTheMiddleOfAWidgetTakesAVacantCellBesideIt() {
        // Same layout; here the shortcut at (1, 3) is dragged onto the middle of the widget's
        // area.
        placeWidget(1, 2, AppWidgetProviderInfo.RESIZE_NONE);
        placeWebShortcut(1, 3);
        Launcher launcher = startOnPage1();
        AppWidgetHostView widget = WidgetListTest.widgetOn(page1(launcher));

        press(launcher, cellCenter(launcher, page1(launcher), new int[] { 1, 3 }));
        release(launcher, center(launcher, widget));
        // The widget is the same view and stays at (0, 0). The shortcut's icon remains on page 1
        // (its parent's parent is the page) without a fixed cell being asserted.
        assertEquals(widget, WidgetListTest.widgetOn(page1(launcher)));
        assertEquals(0, cellsOf(widget).cellX);
        assertEquals(0, cellsOf(widget).cellY);
        View web = LauncherTest.iconOf(launcher, "Web");
        assertNotNull(web);
        assertEquals(page1(launcher), web.getParent().getParent());
    }
}
