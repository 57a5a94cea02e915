/*
 * Exercises overview mode's widget list: widget providers and shortcut makers are registered
 * through Robolectric shadows, the list's tiles are found by label and tapped or dragged, and the
 * test checks what lands on the workspace's second page. A widget must get an id bound in
 * AppWidgetManager, either at once when binding is allowed or after an ACTION_APPWIDGET_BIND
 * round-trip, and must survive a launcher restart. A shortcut maker must be started with
 * ACTION_CREATE_SHORTCUT, and its answer placed as an icon. Launcher start-up, dragging and app
 * installs come from LauncherTest, DragTest and HostApps.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** The widget list of overview mode: a widget tapped there is bound, placed and kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetListTest {

    /**
     * Builds provider info for a class in this app's own package, with a 150x100 minimum size and
     * the given label; static and package-visible.
     */
    static AppWidgetProviderInfo provider(Application app, String className, String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, className);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = className;
        info.providerInfo.applicationInfo = app.getApplicationInfo();
        info.label = label;
        info.minWidth = 150;
        info.minHeight = 100;
        return info;
    }

    /**
     * Depth-first search returning the first PagedViewWidget whose label matches, or null. A tile
     * whose tag is a LauncherAppWidgetInfo matches by its provider's label; failing that, the tag
     * is read as ItemInfo and matched by title.
     */
    private static View findTile(View v, String label) {
        if (v instanceof PagedViewWidget && v.getTag() instanceof LauncherAppWidgetInfo
                && label.equals(String.valueOf(((LauncherAppWidgetInfo) v.getTag()).providerInfo.label))
                || v instanceof PagedViewWidget && label.equals(String.valueOf(((ItemInfo) v.getTag()).title))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findTile(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first AppWidgetHostView among the page's placed children, or null when the page
     * holds none.
     */
    static AppWidgetHostView widgetOn(CellLayout page) {
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            View v = page.getShortcutsAndWidgets().getChildAt(i);
            if (v instanceof AppWidgetHostView) {
                return (AppWidgetHostView) v;
            }
        }
        return null;
    }

    @Test
    public void aWidgetPickedInTheListIsBoundPlacedAndKeptAcrossARestart() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binding is allowed, so picking the widget binds it at once without asking the user.
        widgets.setAllowedToBindAppWidgets(true);
        widgets.addInstalledProvider(provider(app, "com.taldalia.avatar.appwidget.MainWindowProvider", "Main window"));
        // the app's other providers stay out of the list
        widgets.addInstalledProvider(provider(app, "com.taldalia.avatar.appwidget.OtherProvider", "Other"));

        // The controller is kept so the first launcher can be torn down before the restart.
        ActivityController<Launcher> first = LauncherTest.start();
        Launcher launcher = first.get();
        Workspace workspace = showListOnSecondPage(launcher);

        View list = launcher.findViewById(R.id.widget_list);
        assertEquals(null, findTile(list, "Other"));
        View tile = findTile(list, "Main window");
        assertNotNull("the widget is listed", tile);
        tile.performClick();
        // Half a second of looper time lets the posted placement work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AppWidgetHostView shown = widgetOn((CellLayout) workspace.getChildAt(1));
        assertNotNull("the widget is on the current page", shown);
        int id = shown.getAppWidgetId();
        // The id must be bound to the chosen provider in AppWidgetManager, not just shown on the
        // page.
        assertEquals("com.taldalia.avatar.appwidget.MainWindowProvider",
                AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider.getClassName());
        // The first launcher goes through pause, stop and destroy before a second one starts, so
        // the second builds its page from stored data; the same id and a LauncherAppWidgetInfo tag
        // show the stored item was reloaded.
        first.pause().stop().destroy();

        Launcher second = LauncherTest.start().get();
        AppWidgetHostView kept = widgetOn((CellLayout) second.getWorkspace().getChildAt(1));
        assertNotNull("the widget is still there after a restart", kept);
        assertEquals(id, kept.getAppWidgetId());
        assertTrue(kept.getTag() instanceof LauncherAppWidgetInfo);
    }

    @Test
    public void aWidgetPickedBeforeBindingIsAllowedIsPlacedOnceTheUserAllowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binding is refused, so the tap must instead start ACTION_APPWIDGET_BIND for a result,
        // with an allocated id.
        widgets.setAllowedToBindAppWidgets(false);
        AppWidgetProviderInfo provider = provider(app, "com.taldalia.avatar.appwidget.MainWindowProvider", "Main window");
        widgets.addInstalledProvider(provider);

        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = showListOnSecondPage(launcher);
        findTile(launcher.findViewById(R.id.widget_list), "Main window").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertNotNull("the user is asked to allow the widget", asked);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, asked.intent.getAction());
        int id = asked.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // allowed: the system binds the id
        widgets.setAllowedToBindAppWidgets(true);
        // The test binds the id itself before the OK result reaches the launcher; the launcher
        // must then place the widget under that same id.
        AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(id, provider.provider);
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        AppWidgetHostView shown = widgetOn((CellLayout) workspace.getChildAt(1));
        assertNotNull("the widget is on the current page", shown);
        assertEquals(id, shown.getAppWidgetId());
    }

    /** Overview mode on the second page, which the widget list places on (screen 0 refuses). */
    private static Workspace showListOnSecondPage(Launcher launcher) {
        // Adds a page only when there is just one, then shows overview mode on page 1 and drains
        // the looper so the list is built.
        Workspace workspace = launcher.getWorkspace();
        if (workspace.getPageCount() < 2) {
            workspace.addPage();
        }
        workspace.setCurrentPage(1);
        launcher.showOverviewMode();
        shadowOf(Looper.getMainLooper()).idle();
        return workspace;
    }

    /** The maker asked for its shortcut: its answer is placed as the page's icon of that name. */
    private static void answerMaker(Launcher launcher, ComponentName maker, String name) {
        // Expects the next result request to be the maker's ACTION_CREATE_SHORTCUT and answers it
        // with a tel: intent and the given name.
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
        assertEquals(maker, asked.intent.getComponent());
        // The number in the tel: URI is the name's length, so the answers for "Dragged" (7) and
        // "Tapped" (6) differ and each icon's intent can be told apart.
        Intent shortcut = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + name.length()));
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, name));
        View icon = LauncherTest.iconOf(launcher, name);
        assertNotNull(name + " is placed", icon);
        assertEquals(shortcut, ((ShortcutInfo) icon.getTag()).getIntent());
    }

    @Test
    public void aShortcutMakerPickedByTapOrLongPressIsAskedAndItsShortcutPlaced() {
        ActivityController<Launcher> controller = LauncherTest.start();
        Launcher launcher = controller.get();
        ComponentName maker = HostApps.install(launcher, "com.example.dialer", "com.example.dialer.DirectDial", "Direct dial");
        // An ACTION_CREATE_SHORTCUT filter makes the installed activity a shortcut maker, listed
        // under its label.
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        Workspace workspace = showListOnSecondPage(launcher);

        View tile = findTile(launcher.findViewById(R.id.widget_list), "Direct dial");
        // Pressing the tile and releasing at a vacant cell of page 1 is a drag; the maker must be
        // asked just as for a tap.
        DragTest.press(launcher, tile);
        CellLayout page = (CellLayout) workspace.getChildAt(1);
        DragTest.release(launcher, DragTest.cellCenter(launcher, page, DragTest.vacantCell(page)));
        answerMaker(launcher, maker, "Dragged");

        // Tapping the same tile afterwards must ask the maker again.
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        answerMaker(launcher, maker, "Tapped");
    }

    /** The list takes drops only where it shows: the page above it and the transit row below it get theirs. */
    @Test
    public void aMakerDraggedFromTheScrolledListOntoThePagesLastRowIsAskedAndAnIconOnTheTransitRowIsParked() {
        Launcher launcher = LauncherTest.start().get();
        ComponentName maker = null;
        for (int i = 0; i < 3; i++) {
            // After the loop, maker holds the last one installed, the "Direct dial 2" tile that is
            // dragged below.
            maker = HostApps.install(launcher, "com.example.dialer" + i, "com.example.dialer" + i + ".DirectDial", "Direct dial " + i);
            shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        }
        Workspace workspace = showListOnSecondPage(launcher);
        View list = launcher.findViewById(R.id.widget_list);
        ScrollView scroll = (ScrollView) list.getParent();
        // Scrolls the list's container down by the list's full height before the tile is pressed.
        scroll.scrollTo(0, list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();

        DragTest.press(launcher, findTile(list, "Direct dial 2"));
        CellLayout page = (CellLayout) workspace.getChildAt(1);
        // The drop goes to column 0 of the page's bottom row; it must reach the page and ask the
        // maker.
        DragTest.release(launcher, DragTest.cellCenter(launcher, page, new int[] { 0, page.getCountY() - 1 }));
        answerMaker(launcher, maker, "Dragged");

        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the maker's shortcut goes to the first vacant cell, on the first page
        workspace.setCurrentPage(0);
        DragTest.press(launcher, LauncherTest.iconOf(launcher, "Dragged"));
        // Dropping the placed icon on the transit view must take it off the workspace, so iconOf
        // then finds nothing.
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.transit)));
        assertNull("parked in the transit row", LauncherTest.iconOf(launcher, "Dragged"));
    }
}
