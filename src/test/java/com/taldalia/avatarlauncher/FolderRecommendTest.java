package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.launcher.LauncherUtils;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppActivity;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppLoader;
import com.taldalia.avatarlauncher.folder.web.WebShortcutInfo;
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

/** A folder's recommended apps ("more apps" item) and web shortcuts, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderRecommendTest {

    @Before
    public void standIn() throws Exception {
        AppStart.standIn();
    }

    private static void agreeOnWifi() {
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    private static void settle(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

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

    @Test
    public void theMoreItemOfAStoreAppsFolderListsItsCategoryAndATapAsksForTheDetail() throws Exception {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.store.notes", "Notes Plus");
        HostApps.install(RuntimeEnvironment.getApplication(), "com.example.store.weather", "Weather Now");
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View weather = find(page, "com.example.store.weather");
        int[] cell = { ((ItemInfo) weather.getTag()).cellX, ((ItemInfo) weather.getTag()).cellY };
        DragTest.press(launcher, weather);
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.folder_target_text)));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(cell[0], cell[1]);

        agreeOnWifi();
        folderIcon.performClick();
        ViewGroup items = folderIcon.getFolder().getContent().getShortcutsAndWidgets();
        settle(() -> items.getChildCount() == 2);
        assertEquals("tools", folderIcon.getFolderInfo().folderType);
        View more = items.getChildAt(1);
        assertEquals(LauncherConfig.MORE_HOST, ((ShortcutInfo) more.getTag()).getComponentName().getClassName());

        GuideManager.getInstance().setGuideShown(LauncherConfig.MORE_HOST, true);
        more.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RecommendAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tools", started.getStringExtra("category"));

        RecommendAppActivity recommend = Robolectric.buildActivity(RecommendAppActivity.class, started).setup().get();
        List<String> titles = new ArrayList<>();
        settle(() -> !AppStart.texts(recommend.getWindow().getDecorView()).isEmpty()
                && AppStart.texts(recommend.getWindow().getDecorView()).containsAll(List.of("Notes Plus", "Weather Now")));
        titles.addAll(AppStart.texts(recommend.getWindow().getDecorView()));
        assertTrue(titles.toString(), titles.containsAll(List.of("Notes Plus", "Weather Now")));

        View app = recommend.findViewById(R.id.RemcommedApp_fragment_content);
        View first = ((CellLayout) app).getShortcutsAndWidgets().getChildAt(0);
        first.performClick();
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
        settle(() -> CacheManager.getCache(key).content.contains("Notes Plus"));
        assertEquals(1, answers.size());
        assertTrue(CacheManager.getCache(key).content.contains("com.example.store.weather"));
    }

    @Test
    public void aWebShortcutOfTheFolderCategoryOpensItsPage() throws Exception {
        agreeOnWifi();
        Launcher launcher = LauncherTest.start().get();
        List<String> json = new ArrayList<>();
        LauncherUtils.getCloudApp("tools", (msg, body) -> json.add(body));
        settle(() -> !json.isEmpty());
        ArrayList<WebShortcutInfo> web = RecommendAppLoader.loadWebApps(launcher, json.get(0));
        assertEquals("Unit Converter", web.get(0).title);

        BubbleTextView view = new BubbleTextView(launcher);
        view.setTag(web.get(0));
        launcher.onClick(view);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://converter.example.org/", opened.getDataString());
    }
}
