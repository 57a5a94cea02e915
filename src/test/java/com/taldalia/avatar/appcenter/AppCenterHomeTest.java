/*
 * Tests the app center's entry points under Robolectric: the launcher entry and splash permission
 * gate, the two deep links handled by FroExActivity, the first-run recommendation grid, and the
 * Top and Rank tabs of MainPageActivity. Started activities and services are checked through the
 * shadows' queues rather than by running them. Two tests swap one route of the server returned by
 * AppStart.standIn, keeping the original handler to delegate to and putting it back in a finally
 * block. Unlike the store tests, settle here never fails by itself; the assertions that follow it
 * do.
 */
package com.taldalia.avatar.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.AppDetailPageActivity;
import com.taldalia.avatar.appcenter.activity.AppSingleCardActivity;
import com.taldalia.avatar.appcenter.activity.FroExActivity;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.activity.SplashActivity;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.view.banner.ViewFlow;
import com.taldalia.avatar.prefs.AppPrefs;

import server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The app center's start, deep links, home tabs, first-run recommendations and Top tab. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterHomeTest {

    private Application app;

    /** The user agreed to the consent prompt, on Wi-Fi. */
    @Before
    public void agreedOnWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    /** Runs the main thread while the stand-in server answers, until the condition holds (30 s at most). */
    private static void settle(BooleanSupplier until) throws InterruptedException {
        // Waits at most 30 s of wall time. On timeout it simply returns, so an unmet condition
        // shows up in the next assertion instead.
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /**
     * With these three granted, the splash moves on to the home page instead of asking; without
     * them it requests a permission and stays open.
     */
    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static String component(Intent intent) {
        // A null intent maps to null, so assertEquals reports a mismatch instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The app's launcher entry must be SplashActivity with the expected label. Without the
     * permissions, the splash requests one and stays open. Once they are granted, it starts
     * MainPageActivity and finishes.
     */
    @Test
    public void homeScreenListsTheAppCenterWhoseSplashAsksForPermissionsAndOpensTheHome() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            // |= keeps the flag set once any entry matches, however many entries the query
            // returns.
            listed |= entry.activityInfo.name.equals(SplashActivity.class.getName())
                    && "应用中心".equals(entry.loadLabel(app.getPackageManager()).toString());
        }
        assertTrue(listed);

        Activity asking = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(shadowOf(asking).getLastRequestedPermission());
        assertFalse(asking.isFinishing());

        grantPermissions();
        Activity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainPageActivity.class.getName(), component(shadowOf(granted).getNextStartedActivity()));
        assertTrue(granted.isFinishing());
    }

    @Test
    public void deepLinksOpenTheAppDetailOrTheHome() {
        grantPermissions();
        // A market details URI aimed at this package must resolve to FroExActivity, which passes
        // the id query value on as the PackageName extra of AppDetailPageActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.example.home.maps"))
                .setPackage(app.getPackageName());
        assertEquals(FroExActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity link = Robolectric.buildActivity(FroExActivity.class, view).setup().get();
        Intent detail = shadowOf(link).getNextStartedActivity();
        assertEquals(AppDetailPageActivity.class.getName(), component(detail));
        assertEquals("org.example.home.maps", detail.getStringExtra("PackageName"));

        // The custom action resolves to the same FroExActivity, which sends this intent to the
        // home page instead.
        Intent home = new Intent("com.taldalia.appshop.ex").setPackage(app.getPackageName());
        assertEquals(FroExActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        Activity external = Robolectric.buildActivity(FroExActivity.class, home).setup().get();
        assertEquals(MainPageActivity.class.getName(), component(shadowOf(external).getNextStartedActivity()));
    }

    /**
     * On first run the grid starts with 4 apps totalling 25.5 MB ticked. After one click on each,
     * the label counts 1 app of 7 MB, so one stays ticked. Installing then queues only that app
     * and removes the grid.
     */
    @Test
    public void firstRunRecommendsAppsKeepsOneTickedAndInstallsTheTickedOnes() throws Exception {
        Activity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        settle(() -> home.findViewById(R.id.gv_app_recommend) != null);
        GridView grid = home.findViewById(R.id.gv_app_recommend);
        TextView install = home.findViewById(R.id.btn_install);
        assertEquals(4, grid.getCount());
        assertEquals("一键安装(4个，共25.5MB)", install.getText().toString());
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        assertEquals("一键安装(1个，共7MB)", install.getText().toString());
        // The default 1 comes back when the key is missing, so reading 0 shows that the activity
        // itself wrote 0 under "first".
        assertEquals(0, AppSharedPrefs.getInt2(home, "first", 1));

        install.performClick();
        List<String> queued = new ArrayList<>();
        // Drains every started service, keeping only the ones that carry an appPkgName extra.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.hasExtra("appPkgName")) {
                queued.add(started.getStringExtra("appPkgName"));
            }
        }
        assertEquals(List.of("org.example.home.music"), queued);
        assertNull(home.findViewById(R.id.gv_app_recommend));
    }

    @Test
    public void firstRunWithoutRecommendationsStillOpensTheTopTabAndTheTabsWork() throws Exception {
        StandInServer server = AppStart.standIn();
        String path = "/client/appStore/module/getByAlias";
        // The routes map is read by reflection only to keep the original handler, so that
        // non-recommend calls and the restore in the finally block can use it.
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint byAlias = routes.get(path);
        server.route(path, call -> {
            // Only the "recommend" alias gets the empty reply; every other alias goes to the
            // original handler.
            if (!"recommend".equals(call.param("alias"))) {
                return byAlias.handle(call);
            }
            Map<String, Object> title = new LinkedHashMap<>();
            title.put("moduleTitle", "Recommended");
            title.put("moduleTagline", "");
            // An empty page: total 0, an empty list and a title block.
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("total", 0);
            reply.put("title", title);
            reply.put("list", new ArrayList<>());
            return reply;
        });
        try {
            MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
            // Even with no recommendations, the Top fragment must be added under the tag
            // mTopFragment.
            settle(() -> home.getSupportFragmentManager().findFragmentByTag("mTopFragment") != null);
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag("mTopFragment"));
            home.findViewById(R.id.BottomBtnRank).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("mRankFragment").isVisible());
        } finally {
            server.route(path, byAlias);
        }
    }

    @Test
    public void topTabShowsBannerCardsAndHotAppsAndTabsAndBackWork() throws Exception {
        // Writes 0 to "first", the value the first-run test sees after its ticks, so this home
        // page opens on the Top content instead of the recommendation grid.
        AppSharedPrefs.putInt(app, "first", 0);
        Activity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View card = home.findViewById(R.id.NavigationBtn2);
        ViewFlow banner = home.findViewById(R.id.BannerPager);
        settle(() -> AppStart.texts(home.getWindow().getDecorView()).contains("Calculator Plus")
                && "Install and earn points".equals(((TextView) card.findViewById(R.id.NavInfo)).getText().toString())
                && banner.getAdapter() != null);
        assertEquals("有奖下载", ((TextView) card.findViewById(R.id.NavName)).getText().toString());
        assertTrue(AppStart.texts(home.getWindow().getDecorView()).contains("Calculator Plus"));
        // The banner is expected to keep a side buffer of 3.
        assertEquals(3, banner.getSideBuffer());

        int first = banner.getSelectedItemPosition();
        // 6.1 s of main-looper time is expected to move the banner exactly one item forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(first + 1, banner.getSelectedItemPosition());

        // A raw down and up, 50 ms apart at (5, 5) inside the card, stand in for a finger tap; the
        // card is expected to start AppSingleCardActivity.
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(AppSingleCardActivity.class.getName(), component(shadowOf(home).getNextStartedActivity()));

        home.findViewById(R.id.BottomBtnRank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MainPageActivity) home).getSupportFragmentManager().findFragmentByTag("mRankFragment").isVisible());
        // Two back presses, then 600 ms of looper time, must leave the activity finishing after it
        // was switched to the Rank tab.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(home.isFinishing());
    }

    @Test
    public void hotAppsFailingAfterTheUserLeftAreDropped() throws Exception {
        AppSharedPrefs.putInt(app, "first", 0);
        StandInServer server = AppStart.standIn();
        String path = "/client/appStore/module/getByAlias";
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint byAlias = routes.get(path);
        CountDownLatch left = new CountDownLatch(1);
        server.route(path, call -> {
            if (!"hot".equals(call.param("alias"))) {
                return byAlias.handle(call);
            }
            // Blocks the request thread until countDown below, which runs only after destroy, so
            // the failure always reaches the app after the user has left.
            left.await();
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "busy");
        });
        // The app's tasks run on an executor of the test's, so it can wait for them.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        // Routes AsyncTask work onto the test's pool, so the test can count submitted and
        // completed tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            Robolectric.buildActivity(MainPageActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // getTaskCount() > 0 keeps the check from passing at once on 0 == 0 before any task
            // was submitted.
            settle(() -> tasks.getTaskCount() > 0 && tasks.getCompletedTaskCount() == tasks.getTaskCount());
            // Runs the results posted by the finished tasks, which is when the app handles the
            // failure after the activity is gone.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Puts the original handler back even when the test fails.
            server.route(path, byAlias);
        }
    }
}
