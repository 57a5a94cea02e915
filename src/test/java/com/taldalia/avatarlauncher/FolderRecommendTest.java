/*
 * Checks a folder's extra items that load in the background: a "more apps" item, a recommendation
 * screen, and web shortcuts of the folder's category. Each test starts after AppStart.standIn.
 * agreeOnWifi simulates a Wi-Fi connection and the access agreement, and toolsFolder turns a store
 * app into a folder through the folder target. Opening the folder starts asynchronous loading, so
 * settle polls a condition while running the main looper and sleeping, for up to 20 seconds. Other
 * tests check that getMoreApp results are cached for less than a day, and that web shortcuts get
 * database ids and return after a restart.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.launcher.LauncherUtils;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppActivity;
import com.taldalia.avatarlauncher.guide.GuideManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A folder's recommended apps ("more apps" item) and web shortcuts, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderRecommendTest {

    @Before
    public void standIn() throws Exception {
        // Runs before each test, ahead of any launcher start or fetch.
        AppStart.standIn();
    }

    /**
     * The tests call this after the folder exists but before performClick opens it, or before
     * getMoreApp is called.
     */
    private static void agreeOnWifi() {
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    /**
     * Polls until the condition holds or 20 s of wall time pass. Each round idles the main looper
     * 30 ms of simulated time and sleeps 30 ms of real time so background threads can progress. A
     * timeout returns silently, leaving the caller's assertions to report the failure.
     */
    private static void settle(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /**
     * Returns the first item view whose tag is a ShortcutInfo with a component in the given
     * package, or null; other tags and component-less items are skipped.
     */
    private static View find(CellLayout page, String packageName) {
        ViewGroup items = page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).getComponentName() != null
                    && packageName.equals(((ShortcutInfo) tag).getComponentName().getPackageName())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Installs two store packages besides the samples before the launcher starts; toolsFolder
     * expects the weather one on the last page.
     */
    private static Launcher startWithStoreApps() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.store.notes", "Notes Plus");
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.store.weather", "Weather Now");
        return LauncherTest.start().get();
    }

    /** Makes the store's weather app (category "tools") a folder of its own; returns its cell on the last page. */
    private static int[] toolsFolder(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        View weather = find((CellLayout) workspace.getChildAt(workspace.getCurrentPage()), "com.example.store.weather");
        // The cell is read before the drop, because the new folder takes this cell and folderAt
        // later looks it up there.
        int[] cell = { ((ItemInfo) weather.getTag()).cellX, ((ItemInfo) weather.getTag()).cellY };
        DragTest.press(launcher, weather);
        // A drop on the folder target wraps the single app in a new folder at its own cell.
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.folder_target_text)));
        return cell;
    }

    private static FolderIcon folderAt(Launcher launcher, int[] cell) {
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        // Casts whatever view fills the cell, so a non-folder view there fails the cast.
        return (FolderIcon) ((CellLayout) workspace.getChildAt(workspace.getCurrentPage())).getChildAt(cell[0], cell[1]);
    }

    /** The folder's "more apps" item, or null. */
    private static View more(ViewGroup items) {
        // The more item is known by its component's class name equal to LauncherConfig.MORE_HOST.
        // Every child's tag is cast to ShortcutInfo, so a child with another tag would fail here.
        for (int i = 0; i < items.getChildCount(); i++) {
            ComponentName c = ((ShortcutInfo) items.getChildAt(i).getTag()).getComponentName();
            if (c != null && LauncherConfig.MORE_HOST.equals(c.getClassName())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects web-shortcut items in content order, which the tests expect to be Unit Converter,
     * then World Clock.
     */
    private static List<ShortcutInfo> webApps(FolderInfo folder) {
        List<ShortcutInfo> web = new ArrayList<>();
        for (ShortcutInfo item : folder.contents) {
            if (item.itemType == ItemInfo.ITEM_TYPE_WEB_SHORTCUT) {
                web.add(item);
            }
        }
        return web;
    }

    /**
     * Opens a tools folder and waits for its more item. A tap must start RecommendAppActivity with
     * the category "tools". That activity must list both store apps, and a tap on its first app
     * must ask for that app's detail by package name with an intent that some installed activity
     * resolves.
     */
    @Test
    public void theMoreItemOfAStoreAppsFolderListsItsCategoryAndATapAsksForTheDetail() throws Exception {
        Launcher launcher = startWithStoreApps();
        int[] cell = toolsFolder(launcher);
        FolderIcon folderIcon = folderAt(launcher, cell);

        agreeOnWifi();
        folderIcon.performClick();
        ViewGroup items = folderIcon.getFolder().getContent().getShortcutsAndWidgets();
        settle(() -> more(items) != null);
        assertEquals("tools", folderIcon.getFolderInfo().folderType);
        View more = more(items);

        GuideManager.getInstance().setGuideShown(LauncherConfig.MORE_HOST, true);
        more.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RecommendAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tools", started.getStringExtra("category"));

        // The activity is built from the very intent the launcher started, so it receives the
        // category extra.
        RecommendAppActivity recommend = Robolectric.buildActivity(RecommendAppActivity.class, started).setup().get();
        List<String> titles = new ArrayList<>();
        settle(() -> !AppStart.texts(recommend.getWindow().getDecorView()).isEmpty()
                && AppStart.texts(recommend.getWindow().getDecorView()).containsAll(List.of("Notes Plus", "Weather Now")));
        titles.addAll(AppStart.texts(recommend.getWindow().getDecorView()));
        assertTrue(titles.toString(), titles.containsAll(List.of("Notes Plus", "Weather Now")));

        View app = recommend.findViewById(R.id.RemcommedApp_fragment_content);
        View first = ((CellLayout) app).getShortcutsAndWidgets().getChildAt(0);
        first.performClick();
        // The detail intent is read from the application's shadow rather than the launcher's,
        // since the recommendation activity started it.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taldalia.avatar.action.SHOW_APP_DETAIL", detail.getAction());
        assertEquals("com.example.store.notes", detail.getStringExtra("PackageName"));
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(detail, 0));
    }

    @Test
    public void recommendationsComeFromTheCacheWithinADayAndFromTheServerAfter() throws Exception {
        agreeOnWifi();
        String key = "folderMoreApps@#@tools";
        CacheManager.putCache(key, "", "[{\"title\":\"Cached\",\"packageName\":\"a.b\"}]", System.currentTimeMillis());
        List<String> answers = new ArrayList<>();
        LauncherUtils.getMoreApp("tools", (msg, json) -> answers.add(json));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("Cached"));

        CacheManager.putCache(key, "", "[{\"title\":\"Cached\",\"packageName\":\"a.b\"}]",
                System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        answers.clear();
        LauncherUtils.getMoreApp("tools", (msg, json) -> answers.add(json));
        // Waits for the stored cache content to change to the fetched list, which names the store
        // apps.
        settle(() -> CacheManager.getCache(key).content.contains("Notes Plus"));
        assertEquals(1, answers.size());
        assertTrue(CacheManager.getCache(key).content.contains("com.example.store.weather"));
    }

    /**
     * Waits until the open tools folder holds two web shortcuts that both have icons. The first
     * must have a database id, and the more item must sit last. A tap on it must start ACTION_VIEW
     * on its page, and after a restart the same shortcuts come back with the same first id, in the
     * same order.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFolderShowsTheWebAppsOfItsCategoryWhichOpenTheirPageAndStayThroughARestart() throws Exception {
        Launcher launcher = startWithStoreApps();
        int[] cell = toolsFolder(launcher);
        FolderIcon folderIcon = folderAt(launcher, cell);
        agreeOnWifi();
        folderIcon.performClick();
        FolderInfo folder = folderIcon.getFolderInfo();
        Folder open = folderIcon.getFolder();
        settle(() -> webApps(folder).size() == 2 && webApps(folder).stream().allMatch(web -> web.mIcon != null));
        ShortcutInfo converter = webApps(folder).get(0);
        assertEquals("Unit Converter", converter.title);
        assertNotNull(converter.mIcon);
        // A positive id means the web shortcut was written to the database, which the restart half
        // of the test depends on.
        assertTrue(converter.id > 0);
        View view = open.findViewForItem(converter);
        // The more item is expected as the last child, at index getItemCount() - 1.
        assertEquals(more(open.getContent().getShortcutsAndWidgets()),
                open.getContent().getShortcutsAndWidgets().getChildAt(open.getItemCount() - 1));

        AppStart.show(launcher, "LauncherFolderWebApps");
        view.performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://converter.example.org/", opened.getDataString());

        launcher = LauncherTest.start().get();
        folderIcon = folderAt(launcher, cell);
        // Checked before the folder is opened, on what the restarted launcher loaded.
        assertEquals(converter.id, webApps(folderIcon.getFolderInfo()).get(0).id);
        folderIcon.performClick();
        ViewGroup items = folderIcon.getFolder().getContent().getShortcutsAndWidgets();
        FolderInfo restored = folderIcon.getFolderInfo();
        // Waits for both the more item and the restored shortcut's icon, which fill in after the
        // folder opens.
        settle(() -> more(items) != null && webApps(restored).get(0).mIcon != null);
        assertEquals(2, webApps(restored).size());
        assertEquals(List.of("Unit Converter", "World Clock"),
                List.of(String.valueOf(webApps(restored).get(0).title), String.valueOf(webApps(restored).get(1).title)));
        // Four children: the weather app, the two web shortcuts and the more item.
        assertEquals(4, items.getChildCount());
    }
}
