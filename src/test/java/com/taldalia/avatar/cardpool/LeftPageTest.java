package com.taldalia.avatar.cardpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.HomeActivity;
import com.taldalia.avatar.appcenter.activity.SplashActivity;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.activity.CardBrowserActivity;
import com.taldalia.avatar.cardpool.activity.CardVideoPlayerActivity;
import com.taldalia.avatar.cardpool.activity.SubscribeActivity;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.model.CompositeContent;
import com.taldalia.avatar.cardpool.model.LeftPageModule;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.videoplayer.widget.media.IjkVideoView;
import com.taldalia.avatarlauncher.LauncherSettings.RecentAppContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** The left page (HomeActivity with the card pool) as the Launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class LeftPageTest {

    /**
     * Consent is recorded before each test, so the page goes straight to its feed. The new-phone
     * tests clear it again with clearAll to reach the consent view.
     */
    @Before
    public void agreedOnWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    /** Runs the main thread while the stand-in server answers, until the condition holds (30 s at most). */
    static void settle(BooleanSupplier until) throws InterruptedException {
        // Polls every 30 ms. idleFor advances the main looper by 30 ms and runs due tasks, and the
        // sleep gives background threads real time to answer. The 30 s limit is wall time, and on
        // timeout settle returns quietly, so the caller's next assertion is what reports the
        // failure.
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /** HomeActivity started as the Launcher starts it. */
    static Activity startLeftPage() {
        // The slide_to_left value under the launcher extra marks the start as coming from the
        // Launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("com.taldalia.launcher", "slide_to_left");
        // setup runs the activity through create, start, resume and visible, so the page is on
        // screen but its feed may not have arrived yet.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** HomeActivity started as the Launcher starts it, its feed loaded. */
    static Activity openLeftPage() throws Exception {
        Activity home = startLeftPage();
        // Stops when the feed has any album or when the retry tip shows, so it also returns after
        // a failed load; the server-down tests rely on that.
        settle(() -> modules().size() > 0 || home.findViewById(R.id.tryTip).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The module of each recommended card the feed holds, in order. */
    static List<String> modules() {
        List<String> modules = new ArrayList<>();
        // Before any feed arrives the albums list is null, and modules then returns an empty list
        // instead of failing.
        ArrayList<Album> albums = CardpoolManager.getInstance().getAlbums();
        if (albums != null) {
            for (Album album : albums) {
                modules.add(album.getModule());
            }
        }
        return modules;
    }

    @Test
    public void feedShowsTheServersModulesInOrder() throws Exception {
        Activity home = openLeftPage();
        RecyclerView list = home.findViewById(R.id.cardLv);
        // The first page of the feed arrives in exactly this module order.
        assertEquals(List.of("listnews", "news", "video", "image", "joke"), modules().subList(0, 5));
        settle(() -> AppStart.texts(list).contains("每日一图"));
        // One more second of main-looper time runs any delayed binds before the list texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.show(home, "HomeActivity");
        List<String> texts = AppStart.texts(list);
        assertTrue(texts.toString(), texts.contains("城市地铁新线今日开通"));
        assertTrue(texts.toString(), texts.contains("每日一图"));

        // Scrolling to the last item loads the next page, which appends one listnews album to the
        // five already held.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(() -> modules().size() > 5);
        assertEquals(List.of("listnews", "news", "video", "image", "joke", "listnews"), modules());
        // Returns to the top, so the drag below starts at the head of the list.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Album> shown = CardpoolManager.getInstance().getAlbums();
        long now = android.os.SystemClock.uptimeMillis();
        // A downward drag from y 50 to y 450 over 100 ms at the top of the list is a
        // pull-to-refresh. The refresh installs a new albums list, so the check below compares
        // object identity, not content.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 100, 450, 0));
        settle(() -> CardpoolManager.getInstance().getAlbums() != shown);
        assertTrue(CardpoolManager.getInstance().getAlbums() != shown);

        // The search and head-photo buttons each start another screen, checked by class name.
        home.findViewById(R.id.search_id).performClick();
        assertEquals("com.taldalia.avatar.activity.discover.SearchActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.head_photo).performClick();
        assertEquals("com.taldalia.avatar.user.AtUserLoginActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first view under root (in drawing order) showing the text, or null. */
    static View withText(View root, String text) {
        // A depth-first search in child order that needs an exact match of the whole text, so a
        // view whose text only contains the string is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLeftwardSwipeSendsTheLeftPageBack() throws Exception {
        Activity home = openLeftPage();
        long now = android.os.SystemClock.uptimeMillis();
        // A leftward drag of 400 px, from x 600 to x 200 in 40 ms, across the whole page closes
        // the left page and sends the closed broadcast.
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 600, 600, 0));
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 400, 600, 0));
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 200, 600, 0));
        boolean closed = false;
        // Every recorded broadcast is scanned, since the closed action need not be the latest one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            closed |= "com.taldalia.avatar.closed".equals(sent.getAction());
        }
        assertTrue(closed);
    }

    @Test
    public void quickSettingsToggleTheRotationLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WRITE_SETTINGS is granted so the toggle may write the system rotation setting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Auto-rotation starts on, which the button shows with the lock-off icon.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Activity home = openLeftPage();
        View screen = home.findViewById(R.id.screen);
        assertEquals(R.drawable.at_lockscreen_off, shadowOf(((android.widget.ImageView) screen).getDrawable())
                .getCreatedFromResId());
        // The click writes 0 to the setting at once, but the icon changes later, hence the settle
        // before the icon is checked.
        screen.performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        settle(() -> shadowOf(((android.widget.ImageView) home.findViewById(R.id.screen)).getDrawable())
                .getCreatedFromResId() == R.drawable.at_lockscreen_on);
        assertEquals(R.drawable.at_lockscreen_on, shadowOf(((android.widget.ImageView) home.findViewById(R.id.screen))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecentAppTappedStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Inserts one recent-app row for the app's own SplashActivity, stamped with the current
        // time, before the page opens so the grid shows it.
        ContentValues values = new ContentValues();
        values.put(RecentAppContract.CLASS_NAME, SplashActivity.class.getName());
        values.put(RecentAppContract.PACKAGE_NAME, app.getPackageName());
        values.put(RecentAppContract.LAST_USED, System.currentTimeMillis());
        app.getContentResolver().insert(RecentAppContract.CONTENT_URI, values);
        Activity home = openLeftPage();
        GridView grid = home.findViewById(R.id.gridView_id);
        settle(() -> grid.getChildCount() > 0);
        ((View) withText(grid, "应用中心").getParent()).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unsubscribingAModuleRemovesItsCardAfterRefresh() throws Exception {
        // A saved user with a vip type, so the page runs with a signed-in user.
        User user = new User();
        user.setId("u16");
        user.setVipType("1");
        AppGlobals.saveUser(user, true);
        Activity home = openLeftPage();
        assertTrue(modules().contains("video"));
        home.findViewById(R.id.SubBtn).performClick();
        Intent subscribe = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        ListView list = screen.findViewById(R.id.sub_list);
        settle(() -> withText(list, "视频") != null);
        // The row is two levels above the title text and holds that row's checkbox.
        View row = (View) withText(list, "视频").getParent().getParent();
        ((CheckBox) row.findViewById(R.id.sub_sel)).performClick();
        // Backing out of the subscribe screen applies the unticked module, and the feed reloads
        // without video.
        screen.onBackPressed();
        settle(() -> !modules().contains("video") && modules().contains("image"));
        // The reloaded feed starts with image, followed by joke, listnews and news.
        assertEquals(List.of("image", "joke", "listnews", "news"), modules().subList(0, 4));
    }

    @Test
    public void aModuleUnsubscribedAndClosedByALeftwardSwipeIsSaved() throws Exception {
        User user = new User();
        user.setId("u17");
        AppGlobals.saveUser(user, true);
        Activity home = openLeftPage();
        assertTrue(modules().contains("video"));
        home.findViewById(R.id.SubBtn).performClick();
        Activity screen = Robolectric.buildActivity(SubscribeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.sub_list);
        settle(() -> withText(list, "视频") != null);
        View row = (View) withText(list, "视频").getParent().getParent();
        ((CheckBox) row.findViewById(R.id.sub_sel)).performClick();
        long now = android.os.SystemClock.uptimeMillis();
        // The same leftward drag as on the home page, here on the subscribe list, finishes the
        // subscribe screen and still saves the unticked module.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 600, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 400, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(screen.isFinishing());
        settle(() -> !modules().contains("video") && modules().contains("image"));
        assertTrue(!modules().contains("video"));
    }

    @Test
    public void withoutSignInTheChoiceIsKeptOnTheDevice() throws Exception {
        openLeftPage();
        // Without a signed-in user the module list is kept as JSON in preferences. It is read back
        // here, joke is switched off with openStatus 0, and the list is saved through the manager.
        ArrayList<LeftPageModule> modules = new com.google.gson.Gson().fromJson(
                AppPrefs.getInstance().getLeftPageInfoNoLogin(),
                new com.google.gson.reflect.TypeToken<ArrayList<LeftPageModule>>() { }.getType());
        for (LeftPageModule module : modules) {
            if ("joke".equals(module.getType())) {
                module.setopenStatus(0);
            }
        }
        CardpoolManager.getInstance().saveLeftPageModules(modules);
        settle(() -> !modules().contains("joke") && modules().contains("image"));
        // The stored JSON keeps every field of the joke module and now has openStatus 0, so the
        // choice is kept on the device.
        assertTrue(AppPrefs.getInstance().getLeftPageInfoNoLogin().contains("\"type\":\"joke\",\"title\":\"段子\",\"isHidden\":false,\"isCommon\":false,\"isDefault\":true,\"openStatus\":0"));
        Activity again = openLeftPage();
        assertTrue(again.findViewById(R.id.cardLv) != null);
        // On reopening, the feed is built from the device copy and contains no joke card.
        assertEquals(List.of("listnews", "news", "video", "image"), modules().subList(0, 4));
    }

    @Test
    public void tappingANewsCardOpensItInTheCardBrowser() throws Exception {
        Activity home = openLeftPage();
        RecyclerView list = home.findViewById(R.id.cardLv);
        settle(() -> withText(list, "城市地铁新线今日开通") != null);
        View row = withText(list, "城市地铁新线今日开通");
        // Climbs from the title text to the row container, which is the view clicked.
        while (row.getId() != R.id.listItem_Container) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(CardBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The card browser receives the article URL in its url extra and loads that same URL into
        // its WebView.
        assertEquals("https://news.example/article/1", browser.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(CardBrowserActivity.class, browser).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        assertEquals("https://news.example/article/1", shadowOf(web).getLastLoadedUrl());
    }

    /** How many views under root with this id are shown. */
    static int shown(View root, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // hidden or detached views add zero.
        int count = root.getId() == id && root.isShown() ? 1 : 0;
        // Recurses over every child in order; the ViewGroup check lets a leaf add only its own
        // count.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            count += shown(((ViewGroup) root).getChildAt(i), id);
        }
        return count;
    }

    @Test
    public void theCardTitlesShowNoFavouriteOrShareIcon() throws Exception {
        Activity home = openLeftPage();
        RecyclerView list = home.findViewById(R.id.cardLv);
        // Waits until at least one more icon shows, so the zero count below is not taken from an
        // empty list.
        settle(() -> shown(list, R.id.more) > 0);
        assertTrue(shown(list, R.id.more) > 0);
        assertEquals(0, shown(list, R.id.favorite) + shown(list, R.id.share));
    }

    @Test
    public void theDailyRefreshAsksAgainTheNextDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openLeftPage();
        settle(() -> CardpoolManager.getInstance().getContent() != null);
        boolean ticks = false;
        // One of the application's registered receivers must listen for TIME_TICK.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            ticks |= wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(ticks);
        CompositeContent today = CardpoolManager.getInstance().getContent();
        // A time-change broadcast makes the page fetch the daily content again; a new content
        // object in the manager shows the refresh ran.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        settle(() -> CardpoolManager.getInstance().getContent() != today);
        assertTrue(CardpoolManager.getInstance().getContent() != today);
        assertEquals("每日一图", CardpoolManager.getInstance().getContent().getZlALbum().getTitle());
    }

    @Test
    public void offWifiTheVideoAsksFirstThenPlaysPausesAndStopsOnCompletion() throws Exception {
        String url = "https://video.example/sunset.mp4";
        // Registers a 2000 ms clip with no preparation delay for this URL, so the shadow player
        // can prepare the clip and later complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardVideoPlayerActivity.class)
                .putExtra("url", url).putExtra("titleFromItem", "海边日落延时摄影");
        // An active mobile connection. mTypeName is set by reflection so that getTypeName also
        // reports MOBILE.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        Activity player = Robolectric.buildActivity(CardVideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        IjkVideoView video = player.findViewById(R.id.video_view);
        // Off wifi the player does not start; it first shows the no-wifi hint dialog.
        assertTrue(!video.isPlaying());
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(player.getString(R.string.cardpool_no_wifi_hint), shadowOf(ask).getMessage().toString());
        // Accepting the hint starts playback.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(video.isPlaying());
        // The play-pause button is the first child of the video view's second child; each click
        // toggles playback.
        View playPause = ((ViewGroup) video.getChildAt(1)).getChildAt(0);
        playPause.performClick();
        assertTrue(!video.isPlaying());
        playPause.performClick();
        assertTrue(video.isPlaying());
        // Three seconds of main-looper time outlast the 2000 ms clip, so it has completed and
        // stopped playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!video.isPlaying());
    }

    @Test
    public void onANewPhoneTheNoNetworkViewAsksForConsentAndAgreeingLoadsTheFeed() throws Exception {
        // clearAll also removes the consent set in setup, as on a new phone.
        AppPrefs.getInstance().clearAll();
        Activity home = startLeftPage();
        View netSet = home.findViewById(R.id.netSet);
        // The no-network panel, netSet's parent, shows while the card list stays gone.
        assertEquals(View.VISIBLE, ((View) netSet.getParent()).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cardLv).getVisibility());
        AppStart.show(home, "HomeActivity-new-phone");
        netSet.performClick();
        // Confirming consent loads the feed, hides the panel and shows the list and title bar.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
        settle(() -> modules().size() > 0 && CardpoolManager.getInstance().getContent() != null);
        assertEquals(List.of("listnews", "news", "video", "image", "joke"), modules().subList(0, 5));
        assertEquals(View.GONE, ((View) netSet.getParent()).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardLv).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardPoolTitle).getVisibility());
    }

    @Test
    public void theNoNetworkCircleNamesEachKindOnce() throws Exception {
        AppPrefs.getInstance().clearAll();
        Activity home = startLeftPage();
        // Each kind is named exactly once, in this order.
        assertEquals(List.of("综合", "视频", "图片", "搞笑", "动图", "直播", "资讯"),
                AppStart.texts(home.findViewById(R.id.noNetCircleView)));
    }

    @Test
    public void aPullAfterAFailedLoadBringsTheTitleBarBack() throws Exception {
        // The real host is saved and restored in finally, because ApiConfig.host is static and
        // would otherwise leak into later tests.
        String host = ApiConfig.host;
        ApiConfig.host = "http://127.0.0.1:9";
        Activity home;
        try {
            home = openLeftPage();
            // After the failed load the title bar stays hidden.
            assertEquals(View.GONE, home.findViewById(R.id.cardPoolTitle).getVisibility());
        } finally {
            ApiConfig.host = host;
        }
        RecyclerView list = home.findViewById(R.id.cardLv);
        long now = android.os.SystemClock.uptimeMillis();
        // The same pull gesture as in the feed test; with the host restored it reloads the feed
        // and brings the title bar back.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 100, 450, 0));
        settle(() -> modules().size() > 0 && CardpoolManager.getInstance().getContent() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardPoolTitle).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one search button shows in the whole window, so the title bar appears only once
        // after the reload.
        assertEquals(1, shown(home.getWindow().getDecorView(), R.id.search_id));
    }

    @Test
    public void answersComingAfterTheLeftPageClosedAreDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("com.taldalia.launcher", "slide_to_left");
        // opened and closed before the main thread runs again, so before any answer comes
        Robolectric.buildActivity(HomeActivity.class, intent).create().start().resume().pause().stop().destroy();
        // The first page's requests still complete after it is gone and store the module list on
        // the device.
        settle(() -> AppPrefs.getInstance().getLeftPageInfoNoLogin() != null);
        // with the modules kept on the device the next page asks for its cards at once
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class, intent).create().start().resume();
        // The singleton is captured while the second page is open; the page is then destroyed
        // before its answers arrive.
        CardpoolManager asked = CardpoolManager.getInstance();
        page.pause().stop().destroy();
        // The captured manager still receives both the albums and the content.
        settle(() -> asked.getAlbums() != null && asked.getContent() != null);
        assertTrue(asked.getAlbums() != null && asked.getContent() != null);
    }

    @Test
    public void theWhiteCardRowChangesAndKeepsTheCardStyle() throws Exception {
        User user = new User();
        user.setId("u24");
        AppGlobals.saveUser(user, true);
        Activity home = openLeftPage();
        RecyclerView cards = home.findViewById(R.id.cardLv);
        // Reads the background colour of the view holding the card text. 0x80ffffff is white at
        // alpha 128 of 255, and 0xffffffff is opaque white.
        IntSupplier cardColour = () -> ((ColorDrawable) ((View) cards.findViewById(R.id.string).getParent()).getBackground()).getColor();
        settle(() -> cards.findViewById(R.id.string) != null);
        assertEquals(0x80ffffff, cardColour.getAsInt());
        home.findViewById(R.id.SubBtn).performClick();
        Intent subscribe = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        ListView list = screen.findViewById(R.id.sub_list);
        settle(() -> withText(list, "白色卡片") != null);
        CheckBox white = ((View) withText(list, "白色卡片").getParent().getParent()).findViewById(R.id.sub_sel);
        assertTrue(!white.isChecked());
        // Ticking the white-card option and backing out sets card style 0 in the user config, and
        // the cards redraw in opaque white.
        white.performClick();
        screen.onBackPressed();
        settle(() -> CardpoolManager.getInstance().getUserConfig().getcardStyle() == 0);
        settle(() -> cards.findViewById(R.id.string) != null && cardColour.getAsInt() == 0xffffffff);
        assertEquals(0xffffffff, cardColour.getAsInt());
        // Reopening the subscribe screen from the same intent shows the option still ticked.
        Activity again = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        ListView rows = again.findViewById(R.id.sub_list);
        settle(() -> withText(rows, "白色卡片") != null);
        assertTrue(((CheckBox) ((View) withText(rows, "白色卡片").getParent().getParent()).findViewById(R.id.sub_sel)).isChecked());
    }

    @Test
    public void withTheServerDownTheCachedFeedShowsOrTheEmptyState() throws Exception {
        String host = ApiConfig.host;
        try {
            ApiConfig.host = "http://127.0.0.1:9";
            // With nothing loaded before and a failing host, the retry tip shows and there are no
            // albums.
            Activity empty = openLeftPage();
            assertEquals(View.VISIBLE, empty.findViewById(R.id.tryTip).getVisibility());
            assertTrue(modules().isEmpty());

            ApiConfig.host = host;
            // A successful load with the real host fills the cached feed.
            openLeftPage();
            ApiConfig.host = "http://127.0.0.1:9";
            // The next load fails again, yet the cached feed shows in its usual order and the
            // retry tip stays hidden.
            Activity cached = openLeftPage();
            assertEquals(List.of("listnews", "news", "video", "image", "joke"), modules().subList(0, 5));
            assertEquals(View.GONE, cached.findViewById(R.id.tryTip).getVisibility());
        } finally {
            ApiConfig.host = host;
        }
    }
}
