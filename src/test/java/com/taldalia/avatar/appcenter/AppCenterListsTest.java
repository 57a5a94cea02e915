/*
 * Robolectric tests that drive MainPageActivity's ranking tab, category tab and navigation cards
 * against StandInServer, then check the pagers, grids and activities they open. openHome runs
 * before each test and builds the home only after routing to the server, connecting Wi-Fi,
 * recording consent and writing the "first" preference. Server answers arrive asynchronously, so
 * tests poll with settle, which turns the main looper and sleeps until a condition holds. settle
 * gives up silently after 30 s, so the assertion that follows is what reports a stall. Tests that
 * swap a route first read the original handler from the server's private endpoints map, then put
 * it back in finally so later tests see the normal data.
 */
package com.taldalia.avatar.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.AppComplexCardActivity;
import com.taldalia.avatar.appcenter.activity.AppSingleCardActivity;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The app center's ranking tab, category tab and the sub pages they and the home's cards open. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterListsTest {

    /**
     * Kept beside home so failAfterLeaving can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainPageActivity> controller;
    private MainPageActivity home;

    /** The user agreed to the consent prompt, on Wi-Fi, past the first run; the home is open. */
    @Before
    public void openHome() throws Exception {
        // The server is set up before the activity is built, so the home's first requests reach
        // it; tests that change a route call standIn again to get the server whose routes they
        // edit.
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        // Written before setup so the home reads the value when it is created.
        AppSharedPrefs.putInt(RuntimeEnvironment.getApplication(), "first", 0);
        controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        home = controller.get();
    }

    /** Runs the main thread while the stand-in server answers, until the condition holds (30 s at most). */
    private static void settle(BooleanSupplier until) throws InterruptedException {
        // The deadline is wall-clock time, 30000 ms from now; when it passes the loop simply ends
        // and returns without failing.
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor runs only main-thread work that is due within 30 ms; the real sleep that
            // follows gives work on other threads time to progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /**
     * List.contains compares whole entries, so a text matches only when it equals one string from
     * AppStart.texts, not when it is part of a longer one.
     */
    private static boolean shows(Activity activity, String text) {
        return AppStart.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static String title(View slot) {
        // The slot must contain a tv_ranking_title TextView; if it does not, findViewById returns
        // null and this throws NullPointerException.
        return ((TextView) slot.findViewById(R.id.tv_ranking_title)).getText().toString();
    }

    /**
     * Takes the next start recorded on the home, checks that it targets type, and builds that
     * activity from the same intent so its extras arrive; if no start is queued, started is null
     * and the assertion throws.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void rankingTabPutsTheTopThreeInTheHeaderAndTabsSwitchRankings() throws Exception {
        home.findViewById(R.id.BottomBtnRank).performClick();
        // "Photo Frame" appearing is taken as the sign that the first ranking has been filled in.
        settle(() -> shows(home, "Photo Frame"));
        ViewPager pages = home.findViewById(R.id.rankingView);
        // Child 0 is the first ranking's page, which holds the header slots checked here.
        View top = pages.getChildAt(0);
        assertEquals("Puzzle Blocks", title(top.findViewById(R.id.view_rank_first)));
        assertEquals("Weather Now", title(top.findViewById(R.id.view_rank_third)));

        ViewGroup tabs = home.findViewById(R.id.rankingTopView).findViewById(R.id.TextListRootLaySingle);
        // Tab 2 selects the third ranking; the pager may not have a third child yet, so settle
        // waits for one whose first slot has a title.
        tabs.getChildAt(2).performClick();
        settle(() -> pages.getChildCount() > 2 && !title(pages.getChildAt(2).findViewById(R.id.view_rank_first)).isEmpty());
        // The current item must equal the tapped tab index, and "Weather Now", third on page 0,
        // must be first here.
        assertEquals(2, pages.getCurrentItem());
        assertEquals("Weather Now", title(pages.getChildAt(2).findViewById(R.id.view_rank_first)));
    }

    @Test
    public void tappingARankingTabWhileANetworkChangeRefetchesTheTabsStillSwitchesPages() throws Exception {
        home.findViewById(R.id.BottomBtnRank).performClick();
        settle(() -> shows(home, "Photo Frame"));
        // No looper idle runs between the network change and the tap, so the tap happens while
        // anything the change posted is still pending.
        home.proNetWorkChanged();
        ((ViewGroup) home.findViewById(R.id.rankingTopView).findViewById(R.id.TextListRootLaySingle)).getChildAt(1).performClick();
        // Checked at once, without settle, so the page switch must happen synchronously during the
        // click.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.rankingView)).getCurrentItem());
    }

    @Test
    public void rankingTabWithoutRankingsFromTheServerShowsNoPages() throws Exception {
        StandInServer server = AppStart.standIn();
        String path = "/client/appStore/rank/getAll";
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint tabs = routes.get(path);
        // Makes rank/getAll answer with an empty list.
        server.route(path, call -> new ArrayList<>());
        try {
            home.findViewById(R.id.BottomBtnRank).performClick();
            // One idle lets the click's posted work start the request before polling begins.
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pages = home.findViewById(R.id.rankingView);
            // Polls for an adapter rather than for text, since an empty answer shows no text; if
            // no adapter is ever set, the getCount call below throws NullPointerException.
            settle(() -> pages.getAdapter() != null);
            assertEquals(0, pages.getAdapter().getCount());
        } finally {
            server.route(path, tabs);
        }
    }

    @Test
    public void categoryTabCardOpensTheCategoryWithItsSubCategories() throws Exception {
        home.findViewById(R.id.BottomBtnCategory).performClick();
        // The grid may not exist until the category data arrives, hence the null check before the
        // cast; two children means both category cells are present.
        settle(() -> home.findViewById(R.id.AppCateListLay) != null
                && ((GridView) home.findViewById(R.id.AppCateListLay)).getChildCount() == 2);
        GridView apps = home.findViewById(R.id.AppCateListLay);
        ViewGroup tabs = home.findViewById(R.id.CateTabLay).findViewById(R.id.TextListRootLaySingle);
        // Tab 1 shows the games grid and hides the apps grid.
        tabs.getChildAt(1).performClick();
        GridView games = home.findViewById(R.id.GameCateListLay);
        settle(() -> games.getChildCount() == 1);
        assertEquals(View.GONE, apps.getVisibility());

        // Switches back to tab 0 so that the first apps cell can be tapped; the tap must start
        // AppSingleCardActivity.
        tabs.getChildAt(0).performClick();
        apps.getChildAt(0).performClick();
        AppSingleCardActivity tools = open(AppSingleCardActivity.class);
        settle(() -> shows(tools, "Weather Now"));
        assertTrue(shows(tools, "Tools") && shows(tools, "Notes Plus"));
        ((ViewGroup) tools.findViewById(R.id.TextListRootLaySingle)).getChildAt(2).performClick();
        // After tapping tab 2 in the opened activity, the pager must hold three children with item
        // 2 current.
        settle(() -> ((ViewPager) tools.findViewById(R.id.SubPageRootView)).getChildCount() == 3);
        assertEquals(2, ((ViewPager) tools.findViewById(R.id.SubPageRootView)).getCurrentItem());
    }

    /**
     * Opens the tab and holds its request at path until the user has left the app center, then
     * fails it. The app's tasks run on an executor of the test's, so it can wait for them.
     */
    private void failAfterLeaving(int tab, String path) throws Exception {
        StandInServer server = AppStart.standIn();
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint endpoint = routes.get(path);
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, so the request cannot finish before the activity is
        // destroyed; once the latch is released it throws a Failure with CODE_ERROR.
        server.route(path, call -> {
            left.await();
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "busy");
        });
        // A cached pool is created as a ThreadPoolExecutor, and its task counts let the wait below
        // tell when the app's tasks have ended.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        // The app's AsyncTasks then run on this pool instead of Robolectric's default executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            home.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is destroyed before the latch opens, so the failure can only arrive
            // after the user has left.
            controller.pause().stop().destroy();
            left.countDown();
            // A count above zero stops the wait from passing before any task was submitted; equal
            // counts mean every submitted task has finished.
            settle(() -> tasks.getTaskCount() > 0 && tasks.getCompletedTaskCount() == tasks.getTaskCount());
            // This delivers whatever the finished tasks posted to the main thread; the callers
            // assert nothing, so a test passes unless handling the late failure throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.route(path, endpoint);
        }
    }

    @Test
    public void categoryRequestFailingAfterTheUserLeftIsDropped() throws Exception {
        failAfterLeaving(R.id.BottomBtnCategory, "/client/appStore/cate/getAll");
    }

    @Test
    public void rankingTabsFailingAfterTheUserLeftAreDropped() throws Exception {
        failAfterLeaving(R.id.BottomBtnRank, "/client/appStore/rank/getAll");
    }

    /** Taps the home's navigation card once the store's module has filled it. */
    private void tapCard(int id, String tagline) throws Exception {
        View card = home.findViewById(id);
        // Waits for NavInfo to show the tagline so the tap acts on a filled card.
        settle(() -> tagline.equals(((TextView) card.findViewById(R.id.NavInfo)).getText().toString()));
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5) in card coordinates, sent through
        // dispatchTouchEvent so the card's touch path runs rather than only performClick.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void gameCentreCardOpensItsCategoriesAndGameRanking() throws Exception {
        tapCard(R.id.NavigationBtn1, "Games picked for you");
        AppComplexCardActivity games = open(AppComplexCardActivity.class);
        ViewGroup tabs = games.findViewById(R.id.TextListRootLaySingle);
        // Each settle waits for text from the selected tab before the next tap; the final check is
        // that the pager follows tab 2.
        tabs.getChildAt(1).performClick();
        settle(() -> shows(games, "Blocks"));
        tabs.getChildAt(2).performClick();
        settle(() -> shows(games, "Puzzle Blocks"));
        ViewPager pages = games.findViewById(R.id.SubPageRootView);
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void cloudCardShowsWebAppsByCategoryAndOpensThem() throws Exception {
        // mNavDataList is read by reflection; waiting for four cards with two mini items in the
        // fourth keeps tapCard from acting before the cloud card's data is loaded.
        List<SubPageData> cards = ReflectionHelpers.getStaticField(DataServer.class, "mNavDataList");
        settle(() -> cards.size() == 4 && cards.get(3).mMiniDataList.size() == 2);
        tapCard(R.id.NavigationBtn4, "Apps on the web");
        AppComplexCardActivity cloud = open(AppComplexCardActivity.class);
        settle(() -> shows(cloud, "Market"));
        ((ViewGroup) cloud.findViewById(R.id.TextListRootLaySingle)).getChildAt(1).performClick();
        settle(() -> shows(cloud, "Trains"));
        // Pager child 1 is taken as the second tab's grid; its first cell must start an
        // ACTION_VIEW intent whose data ends in /web/trains.
        GridView travel = (GridView) ((ViewPager) cloud.findViewById(R.id.SubPageRootView)).getChildAt(1);
        travel.getChildAt(0).performClick();
        Intent web = shadowOf(cloud).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("/web/trains"));
    }
}
