/*
 * Tests the online theme and wallpaper store under Robolectric, with the Launcher home screen
 * already running so that applying a theme can be checked on its icons. Each test builds a store
 * activity, then polls with settle until a label, a list or a file reaches the expected state.
 * settle also plays the download service: it feeds each DownloadService start that the app queues
 * into one service controller kept for the whole test, which is how files reach
 * DownloadConstants.THEME_DIR. Lists and views inside activities and fragments are read by field
 * name through ReflectionHelpers.
 */
package com.taldalia.avatar.activity.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import base.common.download.d.DownloadConstants;
import base.common.download.services.DownloadService;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;
import com.taldalia.avatar.activity.table.theme.ThemeDetailActivity;
import com.taldalia.avatar.activity.table.theme.ThemeDetailFullScreenActivity;
import com.taldalia.avatar.activity.table.theme.ThemeLatestFragment;
import com.taldalia.avatar.activity.table.theme.ThemeRecommendFragment;
import com.taldalia.avatar.activity.table.wallpaper.WallpaperClassificationDetailActivity;
import com.taldalia.avatar.activity.table.wallpaper.WallpaperDetailActivity;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.ThemeManager;
import com.taldalia.avatarlauncher.multiapp.MultiAppTest;
import com.taldalia.avatarlauncher.theme.ThemePickerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The online theme and wallpaper store against the stand-in store, beside the running home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeStoreTest {

    private Application app;
    private Launcher launcher;
    /**
     * Null at the start of every test, because JUnit 4 makes a fresh instance per test method.
     * settle creates it on the first DownloadService command and reuses it for every later
     * command, so all downloads in one test share one service instance.
     */
    private ServiceController<DownloadService> service;

    /** The user agreed to the consent prompt, on Wi-Fi, storage granted; the home screen runs. */
    @Before
    public void agreedOnWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        app = RuntimeEnvironment.getApplication();
        ThemePickerTest.emptyDownloads();
        // The consent flag, the storage grant and the Maps host app are all set before the
        // Launcher is built, so the home screen starts with them in place.
        AppPrefs.getInstance().setAgreeAccessAvatar();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostApps.install(app, "com.example.maps", "Maps");
        // The Launcher is driven through setup so its icons exist; the free-theme test later reads
        // the tile colour of the "Maps" app installed just above.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs whatever the Launcher posted during setup, so the tests start from a quiet main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, and the download commands the app sends, until the condition holds. */
    private void settle(BooleanSupplier until) throws InterruptedException {
        // Deadline of 20 s of wall time; each pass advances the main looper clock by 30 ms and
        // also sleeps 30 ms of real time, so work on background threads gets real time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            // getNextStartedService removes the intent it returns, so each queued start is handled
            // once. Starts for any other service are dropped here.
            Intent command = shadowOf(app).getNextStartedService();
            if (command != null && DownloadService.class.getName().equals(command.getComponent().getClassName())) {
                if (service == null) {
                    // The controller is built from the first command and created once; rebuilding
                    // it per command would produce a new service that loses any download state.
                    service = Robolectric.buildService(DownloadService.class, command).create();
                }
                // Delivers the command as onStartCommand with flags 0 and start id 1.
                service.withIntent(command).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        // Fails the test when the 20 s ran out without the condition holding, which the tests rely
        // on instead of asserting after each settle.
        assertTrue(until.getAsBoolean());
    }

    /**
     * Throws if the id is missing (null) or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the activity from an explicit intent with one int extra and takes it through setup,
     * so the screen has been created, started and resumed.
     */
    private <T extends Activity> T open(Class<T> type, String extra, int value) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(extra, value)).setup().get();
    }

    /**
     * The first page is expected to show one hot theme title and not another. The wallpaper
     * category with id 2 is expected to list wallpapers 3 and 4, in that order.
     */
    @Test
    public void recommendPageListsTheHotThemesAndACategoryPageItsWallpapers() throws Exception {
        Activity store = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(() -> AppStart.texts(store.getWindow().getDecorView()).contains("晴空"));
        List<String> texts = AppStart.texts(store.getWindow().getDecorView());
        assertTrue(texts.contains("紫罗兰"));
        assertFalse(texts.contains("玫瑰"));

        WallpaperClassificationDetailActivity category =
                open(WallpaperClassificationDetailActivity.class, "wallpaperClassificationId", 2);
        // The list reference is taken once, so the later check sees entries only if the activity
        // fills this same list object in place.
        List<WallpaperOnline> listed = ReflectionHelpers.getField(category, "mWallpaperOnlineList");
        settle(() -> !listed.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (WallpaperOnline wallpaper : listed) {
            // Entries whose id is 0 are left out of the comparison, so a list read as ids [3, 4,
            // 0] compares as [3, 4].
            if (wallpaper.getId() != 0) {
                ids.add(wallpaper.getId());
            }
        }
        assertEquals(List.of(3, 4), ids);
    }

    /**
     * Scrolling the recommend list to its end asks for a further page. The page is expected to
     * report that as a change at position 3, with no removal notice.
     */
    @Test
    public void recommendedThemesReportNoRemovalOfARowThatIsNotThere() throws Exception {
        StartActivity store = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(() -> AppStart.texts(store.getWindow().getDecorView()).contains("晴空"));
        ThemeRecommendFragment recommend = null;
        // If several fragments match, the last one found is kept; if none matches, recommend stays
        // null and the field read below fails.
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeRecommendFragment) {
                recommend = (ThemeRecommendFragment) fragment;
            }
        }
        RecyclerView rows = ReflectionHelpers.getField(recommend, "mRecyclerViewThemeRecommend");
        List<String> told = new ArrayList<>();
        // The observer records only range changes and removals, each with its start position, in
        // arrival order.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("removed " + start);
            }
        });
        // 2 hot themes and a blank make 3 rows; scrolled to the footer, the page asks for more: none
        rows.scrollBy(0, 1000);
        settle(() -> !told.isEmpty());
        // An exact list match, so any second notice that arrived before settle saw the first one
        // also fails the test.
        assertEquals(List.of("changed 3"), told);
    }

    /**
     * Covers the whole free-theme path: preview page 1 opens full screen on page 1; the first
     * button tap downloads theme_1.zip as the only file in the theme folder; the second tap
     * finishes the detail screen, makes that file the current theme source and recolours the Maps
     * tile.
     */
    @Test
    public void freeThemeIsPreviewedFullScreenDownloadedIntoTheThemeFolderAndApplied() throws Exception {
        ThemeDetailActivity detail = open(ThemeDetailActivity.class, "themeId", 1);
        // The download-now label is what the test waits for before touching the screen.
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(detail.getString(R.string.tlt_download_now)));
        List<View> previews = ReflectionHelpers.getField(detail, "mViewList");
        // Clicking the picture on the second preview page (index 1) is expected to start the
        // full-screen activity with clickPage 1.
        previews.get(1).findViewById(R.id.nwiv_activity_theme_detail_pic).performClick();
        Intent fullScreen = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, fullScreen.getIntExtra("clickPage", 0));
        // The full-screen activity is built from the exact intent the detail screen sent, so the
        // page it opens on comes from that extra.
        ViewPager pages = Robolectric.buildActivity(ThemeDetailFullScreenActivity.class, fullScreen).setup().get()
                .findViewById(R.id.viewpager_activity_theme_detail_full_screen);
        assertEquals(1, pages.getCurrentItem());

        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(detail.getString(R.string.tlt_set_right_now)));
        File[] themes = new File(DownloadConstants.THEME_DIR).listFiles();
        assertEquals(1, themes.length);
        // endsWith is used because only the file name's tail is fixed here.
        assertTrue(themes[0].getName().endsWith("theme_1.zip"));

        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        assertTrue(detail.isFinishing());
        // The applied source must equal the downloaded file's full path.
        settle(() -> themes[0].getPath().equals(ThemeManager.getInstance().getCurrentThemeSource()));
        // The tile colour is compared as a full ARGB int, alpha included.
        settle(() -> ThemePickerTest.tileColour(launcher, "Maps") == 0xFF8E24AA);
    }

    /**
     * Theme 3 shows the VIP label. Tapping it without a passed VIP check is expected to start no
     * service, leave the label unchanged and write nothing to the theme folder.
     */
    @Test
    public void vipThemeIsRefusedByTheCheck() throws Exception {
        ThemeDetailActivity detail = open(ThemeDetailActivity.class, "themeId", 3);
        String vipFree = detail.getString(R.string.theme_vip_free_download);
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(vipFree));
        // getNextStartedService removes what it returns, so this loop empties the queue; the null
        // check after the tap then sees only what the tap itself started.
        while (shadowOf(app).getNextStartedService() != null) {
            // the commands sent before the tap
        }
        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the main looper is idled here, not settle, so a command sent by the tap stays in
        // the queue where this check finds it.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(vipFree, text(detail, R.id.tv_download_activity_detail));
        String[] themes = new File(DownloadConstants.THEME_DIR).list();
        // list() returns null when the folder does not exist, so an absent folder and an empty one
        // both pass.
        assertTrue(themes == null || themes.length == 0);
    }

    /**
     * With a signed-in user, theme 2 (priced) and theme 3 (VIP) are opened as two live detail
     * screens. A download started from the VIP screen must produce only theme_3.zip, and the
     * priced screen must keep its purchase label.
     */
    @Test
    public void aVipCheckPassedOnAnotherPageDownloadsNoUnboughtPricedTheme() throws Exception {
        MultiAppTest.signIn(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ThemeDetailActivity priced = open(ThemeDetailActivity.class, "themeId", 2);
        // The price label is the tlt_purchase string formatted with "30 Zen".
        String purchase = priced.getString(R.string.tlt_purchase, "30 Zen");
        settle(() -> text(priced, R.id.tv_download_activity_detail).equals(purchase));
        ThemeDetailActivity vip = open(ThemeDetailActivity.class, "themeId", 3);
        settle(() -> text(vip, R.id.tv_download_activity_detail).equals(vip.getString(R.string.theme_vip_free_download)));
        vip.findViewById(R.id.ibtn_download_activity_detail).performClick();
        settle(() -> text(vip, R.id.tv_download_activity_detail).equals(vip.getString(R.string.tlt_set_right_now)));
        assertEquals(purchase, text(priced, R.id.tv_download_activity_detail));
        File[] themes = new File(DownloadConstants.THEME_DIR).listFiles();
        assertEquals(1, themes.length);
        assertTrue(themes[0].getName().endsWith("theme_3.zip"));
        // Clears the session set up by the sign-in at the start of this test.
        AppGlobals.clearUserSession();
    }

    /**
     * Without a sign-in, confirming the purchase dialog is expected to end on the failed-coins
     * label, with no file in the theme folder.
     */
    @Test
    public void pricedThemeOffersThePurchaseWhichAUserWithoutCoinsIsRefused() throws Exception {
        ThemeDetailActivity detail = open(ThemeDetailActivity.class, "themeId", 2);
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(detail.getString(R.string.tlt_purchase, "30 Zen")));
        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        // Confirms the purchase through the positive button of the most recently shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> text(detail, R.id.tv_download_activity_detail)
                .equals(detail.getString(R.string.tlt_wallpaper_purchase_failure_zen)));
        String[] themes = new File(DownloadConstants.THEME_DIR).list();
        assertTrue(themes == null || themes.length == 0);
    }

    /**
     * The first tap on wallpaper 2 downloads it and the second tap sets it. The check then polls
     * the system wallpaper bitmap that ShadowWallpaperManager holds for FLAG_SYSTEM.
     */
    @Test
    public void wallpaperFromItsDetailPageIsSet() throws Exception {
        WallpaperDetailActivity detail = open(WallpaperDetailActivity.class, "wallpaperId", 2);
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(detail.getString(R.string.tlt_download_now)));
        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        settle(() -> text(detail, R.id.tv_download_activity_detail).equals(detail.getString(R.string.tlt_set_right_now)));

        detail.findViewById(R.id.ibtn_download_activity_detail).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        settle(() -> {
            Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
            // the downloaded picture, rewritten as JPEG: its orange within a few levels
            int c = set == null ? 0 : set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
            // Each channel is pulled out by shift and mask and must lie within 15 levels of the
            // target. For example, 0xFFF0551A is off by 4, 4 and 4 and passes. A null bitmap gives
            // c = 0, whose red is 244 levels off, so polling goes on.
            return Math.abs(((c >> 16) & 0xFF) - 0xF4) < 16 && Math.abs(((c >> 8) & 0xFF) - 0x51) < 16
                    && Math.abs((c & 0xFF) - 0x1E) < 16;
        });
    }

    @Test
    public void failedDetailRequestShowsTheErrorAndStops() throws Exception {
        // Theme id 99 is expected to end on the label that reports a failed load; settle failing
        // on its deadline is the whole check.
        ThemeDetailActivity detail = open(ThemeDetailActivity.class, "themeId", 99);
        settle(() -> text(detail, R.id.tv_download_activity_detail)
                .equals(detail.getString(R.string.tlt_loading_data_failed_and_return)));
    }

    /**
     * With no active network the latest-themes list stays empty. After Wi-Fi returns, a
     * pull-to-refresh is expected to fill it with themes 1 and 3.
     */
    @Test
    public void latestThemesPulledDownAfterAFailedFirstLoadAreListed() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the first load run with no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        StartActivity store = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ThemeLatestFragment latest = null;
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeLatestFragment) {
                latest = (ThemeLatestFragment) fragment;
            }
        }
        // As with the wallpaper list, this reference only sees the refreshed themes if the
        // fragment refills the same list object.
        List<ThemeOnlineNew> listed = ReflectionHelpers.getField(latest, "mThemeOnlineNewList");
        assertTrue(listed.isEmpty());

        AppStart.connectWifi();
        SwipeRefreshLayout pull = ReflectionHelpers.getField(latest, "mSwipeRefreshLayoutThemeLatest");
        // The refresh indicator is switched on by hand and the listener is called directly,
        // because no swipe gesture is performed. settle then waits for the fragment to switch the
        // indicator off.
        pull.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        settle(() -> !pull.isRefreshing());
        List<Integer> ids = new ArrayList<>();
        for (ThemeOnlineNew theme : listed) {
            if (theme.getId() != 0) {
                ids.add(theme.getId());
            }
        }
        assertEquals(List.of(1, 3), ids);
    }
}
