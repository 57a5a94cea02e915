/*
 * Drives the real Launcher activity under Robolectric at a 360dp by 640dp screen, after apps have
 * been put into the package manager through HostApps. start builds and sets up the activity and
 * drains the main looper. The helpers icons, iconOf and rows then read back what it shows and what
 * its favorites and recent-apps providers hold. Tests cover icons kept across a restart, launching
 * and recording recents, and a tap just below the main window card. Others cover package
 * broadcasts, page swipes and the left page, the grid on a wider screen, themed icons, Back, and
 * TaskQueue's idle ordering.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;
import com.taldalia.avatarlauncher.LauncherSettings.RecentAppContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.PushMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The home screen through the real Launcher: apps shown and kept, launched, followed, left page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    /** The app's own home-screen entries beside the installed apps: the app center. */
    private static final int OWN_ENTRIES = 1;

    /**
     * setup takes the activity through create, start and resume. Idling the main looper afterwards
     * runs whatever was posted to the main thread meanwhile, so tests read the screen only once
     * that work has run.
     */
    static ActivityController<Launcher> start() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Title -> "container/screen/x,y" of every icon on the pages and in the hotseat. */
    static Map<String, String> icons(Launcher launcher) {
        // Keys are titles, so two icons with the same title keep only the last one read. A value
        // reads container/screen/x,y: a desktop item on screen 1 at cell (2,3) gives its container
        // value followed by /1/2,3.
        Map<String, String> icons = new HashMap<>();
        for (int i = 0; i < launcher.getWorkspace().getPageCount(); i++) {
            collect((CellLayout) launcher.getWorkspace().getChildAt(i), icons);
        }
        collect(launcher.getHotseat().getLayout(), icons);
        return icons;
    }

    private static void collect(CellLayout layout, Map<String, String> icons) {
        ViewGroup items = layout.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each icon view must carry an ItemInfo as its tag, or the cast fails.
            ItemInfo info = (ItemInfo) items.getChildAt(i).getTag();
            icons.put(String.valueOf(info.title), info.container + "/" + info.screenId + "/" + info.cellX + "," + info.cellY);
        }
    }

    public static View iconOf(Launcher launcher, String title) {
        // The loop runs one past the page count: indexes below it are workspace pages, and the
        // final pass searches the hotseat layout. Null means no icon with that title is shown
        // anywhere.
        for (int i = 0; i <= launcher.getWorkspace().getPageCount(); i++) {
            CellLayout layout = i < launcher.getWorkspace().getPageCount()
                    ? (CellLayout) launcher.getWorkspace().getChildAt(i) : launcher.getHotseat().getLayout();
            for (int k = 0; k < layout.getShortcutsAndWidgets().getChildCount(); k++) {
                View v = layout.getShortcutsAndWidgets().getChildAt(k);
                if (title.equals(String.valueOf(((ItemInfo) v.getTag()).title))) {
                    return v;
                }
            }
        }
        return null;
    }

    static int rows(Uri uri) {
        // Counts every row the provider returns for the uri; try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void installedAppsAppearAsIconsAndPersistAcrossARestart() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> first = start();
        Map<String, String> shown = icons(first.get());
        for (String label : HostApps.SAMPLE) {
            assertTrue(label, shown.containsKey(label));
        }
        assertTrue("hotseat filled", first.get().getHotseat().getLayout().getShortcutsAndWidgets().getChildCount() > 0);
        // Twenty-six sample apps are more than the first page holds at this size, so icons must
        // also fill the hotseat and a second page.
        assertTrue("more than one page", first.get().getWorkspace().getPageCount() > 1);
        // One favorites row per installed app plus the app center entry: 26 + 1 = 27.
        assertEquals(HostApps.SAMPLE.length + OWN_ENTRIES, rows(FavoritesContract.CONTENT_URI));
        first.pause().stop().destroy();
        // The first activity is already destroyed, so only the store changes; iconOf still finds
        // the Weather view on it to take its ItemInfo.
        AppConfig.deleteItem(RuntimeEnvironment.getApplication(), (ItemInfo) iconOf(first.get(), "Weather").getTag());
        shown.remove("Weather");

        ActivityController<Launcher> second = start();
        // The second launcher must build its icons from the store alone: the same map without
        // Weather, and 26 - 1 + 1 = 26 rows.
        assertEquals(shown, icons(second.get()));
        assertEquals(HostApps.SAMPLE.length - 1 + OWN_ENTRIES, rows(FavoritesContract.CONTENT_URI));
    }

    @Test
    public void tappingAnIconStartsItsAppAndRecordsItAsRecent() {
        ComponentName maps = HostApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        Launcher launcher = start().get();
        iconOf(launcher, "Maps").performClick();
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(maps, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        try (Cursor c = launcher.getContentResolver().query(RecentAppContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // In a recent-apps row the first column holds the activity class name and the second
            // the package name.
            assertEquals(maps.getClassName(), c.getString(0));
            assertEquals(maps.getPackageName(), c.getString(1));
        }
    }

    /** Three messages on the main window card: it keeps to its rows, the first icon row below takes the tap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withThreeMessagesATapOnTheFirstIconRowStartsItsApp() {
        // The three messages are added before start so that the card shows them. The finally block
        // removes them, so that later tests do not start with them in AppGlobals.
        List<PushMsg> posted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PushMsg msg = new PushMsg();
            msg.setTitle("Message " + i);
            msg.setContent("https://example.org/" + i);
            AppGlobals.addPushMsg(RuntimeEnvironment.getApplication(), msg);
            posted.add(msg);
        }
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        try {
            Launcher launcher = start().get();
            // Column 0 at row MAIN_WINDOW_ROWS of page 0 is the first icon row below the rows the
            // card keeps to.
            View icon = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, Launcher.MAIN_WINDOW_ROWS);
            int[] top = DragTest.center(launcher, icon);
            // Moves the touch a third of the icon's height above its center, near its top edge,
            // where a card reaching past its rows would take the tap.
            top[1] -= icon.getHeight() / 3;
            DragTest.touch(launcher, MotionEvent.ACTION_DOWN, top);
            DragTest.touch(launcher, MotionEvent.ACTION_UP, top);
            // A view's click runs from a message posted on ACTION_UP, so the looper is idled
            // before the started activity is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
            assertEquals(((ShortcutInfo) icon.getTag()).getIntent().getComponent(), started.getComponent());
        } finally {
            for (PushMsg msg : posted) {
                AppGlobals.removePushMsg(msg);
            }
        }
    }

    @Test
    public void appsInstalledOrRemovedLaterAppearAndGo() {
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        Launcher launcher = start().get();
        HostApps.install(launcher, "com.example.notes", "Notes");
        // The launcher learns of the new package through a PACKAGE_ADDED broadcast carrying a
        // package: uri. Idling the main looper delivers the broadcast and runs the work it posts.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(iconOf(launcher, "Notes"));

        // The package is removed from the package manager before the broadcast, so the launcher
        // finds it gone when it handles PACKAGE_REMOVED.
        Shadows.shadowOf(launcher.getPackageManager()).removePackage("com.example.maps");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, iconOf(launcher, "Maps"));
        assertNotNull(iconOf(launcher, "Notes"));
        // Only Notes and the app center remain: 1 + 1 = 2 favorites rows.
        assertEquals(1 + OWN_ENTRIES, rows(FavoritesContract.CONTENT_URI));
    }

    /**
     * Sends a down, four evenly spaced moves 10 ms apart and an up 50 ms after the down, all at y
     * 300. From 600 to 100 the moves land at 475, 350, 225 and 100.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** Keeps the card-pool bus codes posted. */
    public static class BusCodes {
        /**
         * Request codes in the order they arrive; EventBus calls onEvent, by its name, for events
         * posted while this object is registered.
         */
        final List<Integer> codes = new ArrayList<>();

        public void onEvent(Event<Object> event) {
            codes.add(event.getRequestCode());
        }
    }

    @Test
    public void swipingMovesBetweenPagesAndPastTheFirstOpensTheLeftPage() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        BusCodes bus = new BusCodes();
        EventBus.getDefault().register(bus);
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.getWorkspace();
        // A drag from right to left moves to page 1, and the page indicator follows without any
        // activity being started.
        swipe(workspace, 600, 100);
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(1, launcher.getPageIndicator().getActiveMarker());
        assertEquals(null, Shadows.shadowOf(launcher).getNextStartedActivity());
        swipe(workspace, 100, 600);
        assertEquals(0, workspace.getCurrentPage());
        assertEquals(0, launcher.getPageIndicator().getActiveMarker());
        assertEquals(null, Shadows.shadowOf(launcher).getNextStartedActivity());

        // The same rightward swipe, now made on page 0, must start the left page: HomeActivity,
        // with slide_to_left under the com.taldalia.launcher extra.
        swipe(workspace, 100, 600);
        Intent left = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.taldalia.avatar.HomeActivity", left.getComponent().getClassName());
        assertEquals("slide_to_left", left.getStringExtra("com.taldalia.launcher"));
        controller.pause().resume();
        EventBus.getDefault().unregister(bus);
        // The bus is unregistered before the check, so only codes posted during the swipes and the
        // pause and resume count; they must be exactly 70, then 71.
        assertEquals(Arrays.asList(70, 71), bus.codes);
    }

    /** 560dp is under the computed rule's 600dp (4x5), but closest to the config's tablet profile. */
    @Test
    @Config(qualifiers = "w560dp-h960dp-xhdpi")
    public void theGridComesFromTheClosestProfileOfTheDeviceProfilesConfig() {
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        Launcher launcher = start().get();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Five columns, six rows and a five-wide hotseat are the values of the config's profile;
        // the 4x5 rule would give four columns.
        assertEquals(5, page.getCountX());
        assertEquals(6, page.getCountY());
        assertEquals(5, launcher.getHotseat().getLayout().getCountX());
    }

    private static Bitmap iconBitmap(Launcher launcher, String title) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the drawable
        // above the title; the cast expects a BitmapDrawable.
        return ((BitmapDrawable) ((TextView) iconOf(launcher, title)).getCompoundDrawables()[1]).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsComeThroughTheThemeEngine() throws Exception {
        ComponentName maps = HostApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        // Settings is installed under its own package and activity name, which theme_config is
        // expected to match.
        HostApps.install(RuntimeEnvironment.getApplication(), "com.android.settings", "com.android.settings.Settings", "Settings");
        Launcher launcher = start().get();
        // The same activity icon passed through createIconBitmap alone, so a pixel that differs
        // from the shown icon shows the theme engine's work.
        Bitmap plain = LauncherUtilities.createIconBitmap(launcher.getPackageManager().getActivityIcon(maps), launcher);
        Bitmap themed = iconBitmap(launcher, "Maps");
        int w = themed.getWidth();
        int h = themed.getHeight();
        // the default theme: the app's icon shrunk onto its background tile, cut round
        assertEquals(0xFF00897B, themed.getPixel(w / 2, h / 20));
        assertNotEquals(0xFF00897B, plain.getPixel(plain.getWidth() / 2, plain.getHeight() / 20));
        // The top byte of an ARGB pixel is its alpha, so 0 means the corner is fully transparent.
        assertEquals(0, themed.getPixel(0, 0) >>> 24);
        // theme_config gives Settings the theme's own image
        Bitmap settings = iconBitmap(launcher, "Settings");
        assertEquals(0xFFF57C00, settings.getPixel(settings.getWidth() / 2, settings.getHeight() / 2));
    }

    @Test
    public void backOnTheHomeScreenKeepsIt() {
        Launcher launcher = start().get();
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void anIdleTaskQueuedByARunningTaskWaitsForTheThreadToGoIdle() {
        TaskQueue queue = new TaskQueue();
        Handler plain = new Handler(Looper.getMainLooper());
        List<String> ran = new ArrayList<>();
        // The outer task posts A through the queue, B as an idle task, and C through a plain
        // main-thread handler, which itself posts D. All four must run, and B must be last, after
        // D, even though D is posted only once C runs.
        queue.post(() -> {
            queue.post(() -> ran.add("A"));
            queue.postIdle(() -> ran.add("B"));
            plain.post(() -> {
                ran.add("C");
                plain.post(() -> ran.add("D"));
            });
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ran.size());
        assertEquals("B", ran.get(3));
    }
}
