/*
 * Drives the weather screens under Robolectric from end to end. Each test first drops the shared
 * WeatherManager singleton and the location state and sets a wallpaper. It then saves cities
 * through the manager or the UI and checks the pager's pages, the search, popular-city and menu
 * screens, and how old cached weather must be before it is fetched again. Asynchronous results are
 * awaited with settle, which alternates main-looper idling with real sleeps until a condition
 * holds. shownPage reads only the page that lines up with the pager's scroll offset.
 */
package com.taldalia.avatar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.weather.entity.ChinaDate;
import com.taldalia.avatar.weather.entity.WeatherCache;

import base.utils.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Weather: the cities' pages, adding a city (search, popular list, locating), the city menu, the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherTest {

    /**
     * City keys, used both as WeatherManager keys and as suffixes of WEATHER_KEY cache entries;
     * HANGZHOU is also the key the Hangzhou location fix is expected to resolve to.
     */
    private static final String BEIJING = "101924";
    private static final String HANGZHOU = "106832";

    private Application app;
    /**
     * ApiConfig.host as it was before the test, put back in restore so a test that points it
     * elsewhere does not affect the next one.
     */
    private String host;

    /** A new process's weather store, on Wi-Fi, with a wallpaper set (as the launcher's first start sets it). */
    @Before
    public void onWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes the next manager() call build a fresh WeatherManager
        // instead of reusing the one an earlier test filled.
        ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
        // no location fix yet, as in a new process (the manager is one per JVM here)
        LocationManager.getInstance().reset();
        // A 36x64 bitmap has the same 9:16 ratio as the 360x640dp screen in @Config, filled with
        // one solid colour.
        Bitmap wallpaper = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.rgb(40, 90, 140));
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        host = ApiConfig.host;
    }

    @After
    public void restore() {
        ApiConfig.host = host;
        // Tests that simulate a location fix set this system property; clearing it keeps a later
        // test from starting with a fix.
        System.clearProperty("amap.location");
    }

    /**
     * Polls until the condition holds or 30 seconds pass, each round advancing the paused main
     * looper by 30 ms and then sleeping 30 ms of real time so work done outside the looper can
     * finish; a timeout does not fail, so the caller's assertions report it. The last 300 ms idle
     * lets follow-up main-thread work, such as layout after an adapter change, run before views
     * are read.
     */
    private static void settle(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Tests that skip this call see the consent prompt when the weather screen opens, as
     * refusingThePromptClosesWeather relies on.
     */
    private static void agree() {
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    private WeatherManager manager() {
        return WeatherManager.getInstance(app);
    }

    /** A saved city whose weather the stand-in has answered. */
    private void saveCity(String key, String name) throws InterruptedException {
        agree();
        manager().addCity(key, name);
        // Waits until the manager holds current weather for the key, so later checks see a page
        // with data rather than an empty one.
        settle(() -> manager().getWeatherInfo(key).getCurrentWeather() != null);
    }

    /** The weather screen as AtActivityManager.openWeather starts it. */
    private Activity openWeather() {
        // The real entry point builds the intent, which is checked to target WeatherActivity and
        // then run through the full create, start and resume lifecycle, so whatever openWeather
        // puts in it reaches the activity.
        AtActivityManager.openWeather(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
    }

    /**
     * One page per saved city, counted from the pager's adapter.
     */
    private static int pages(Activity weather) {
        return ((ViewPager) weather.findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    /** The texts of the page the pager shows. */
    private static List<String> shownPage(Activity weather) {
        ViewPager pager = weather.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset;
            // scrolled by one page width W, the child laid out at left W matches.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return AppStart.texts(page);
            }
        }
        // Empty before the first layout, when no child lines up, so a contains check inside settle
        // just keeps waiting.
        return new ArrayList<>();
    }

    @Test
    public void openWeatherLocatesTheCityAndShowsItsWeather() throws Exception {
        agree();
        // Both location permissions and the amap.location property are set, so that opening the
        // weather screen gets a fix and adds the located city.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("amap.location", "30.27,120.15,浙江省,杭州市");
        Activity weather = openWeather();
        // The temperature text shows only once the located city's weather has arrived, so it marks
        // the page as loaded.
        settle(() -> shownPage(weather).contains(" 9° "));

        assertEquals(HANGZHOU, manager().getLocationKey());
        List<String> texts = shownPage(weather);
        assertTrue(texts.toString(), texts.contains("杭州"));
        assertTrue(texts.contains(ChinaDate.today()));
        assertTrue(texts.contains("今天"));
        assertTrue(texts.contains("阵雨"));
        assertTrue(texts.contains("多云"));
        // The location icon marks the shown page as the located city's.
        assertEquals(View.VISIBLE, weather.findViewById(R.id.location_icon).getVisibility());
    }

    @Test
    public void refusingThePromptClosesWeather() {
        Activity weather = openWeather();
        // With no agreement recorded, the prompt is the latest dialog; rejecting it must finish
        // the activity without saving any city.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.prompt_gprs_warnning_dialog_button_reject).performClick();
        assertTrue(weather.isFinishing());
        assertEquals(0, manager().getCityCount());
    }

    @Test
    public void searchingOffersMatchingCitiesAndAddingOneAddsAPage() throws Exception {
        saveCity(BEIJING, "北京");
        Activity weather = openWeather();
        assertEquals(1, pages(weather));

        Activity search = Robolectric.buildActivity(Search_city.class).setup().get();
        ((EditText) search.findViewById(R.id.main_search_input)).setText("州");
        ListView list = search.findViewById(R.id.list);
        // Waits for both the adapter count and the laid-out rows, because getChildAt below reads
        // row views, which exist only after layout.
        settle(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        AppStart.show(search, "Search_city");
        assertEquals("广州  广东省", ((TextView) list.getChildAt(0).findViewById(R.id.cityName)).getText().toString());
        assertEquals("杭州  浙江省", ((TextView) list.getChildAt(1).findViewById(R.id.cityName)).getText().toString());

        // Row 1 is Hangzhou; clicking it closes the search and gives the weather activity opened
        // earlier a second page, with the new city at index 1.
        shadowOf(list).performItemClick(1);
        assertTrue(search.isFinishing());
        settle(() -> shownPage(weather).contains(" 9° "));
        assertEquals(2, pages(weather));
        assertEquals(HANGZHOU, manager().getCityKey(1));
        assertTrue(shownPage(weather).contains("杭州"));
    }

    @Test
    public void aPopularCityAddsAPage() throws Exception {
        saveCity(BEIJING, "北京");
        Activity weather = openWeather();
        Activity popular = Robolectric.buildActivity(Popular_cities.class).setup().get();
        GridView grid = popular.findViewById(R.id.mygridview_id);
        // More than three cells must be laid out before cell 3 can be read or clicked.
        settle(() -> grid.getChildCount() > 3);
        AppStart.show(popular, "Popular_cities");
        // Cell 1 holds 北京 (see the next test), which is already saved here, and its name is
        // expected at half opacity.
        assertEquals(0.5f, ((View) grid.getChildAt(1).findViewById(R.id.cityName)).getAlpha(), 0f);

        // Cell 3 is a city not yet saved; its temperature text marks the new page as loaded.
        shadowOf(grid).performItemClick(3);
        assertTrue(popular.isFinishing());
        settle(() -> shownPage(weather).contains(" 8° "));
        assertEquals(2, pages(weather));
        assertTrue(shownPage(weather).contains("上海"));
        AppStart.show(weather, "WeatherActivity-two-cities");
    }

    /** README's start of the popular list, on a device whose wallpaper was never set. */
    @Test
    public void thePopularListOpensFromTheStartWithTheDefaultWallpaper() throws Exception {
        // Resetting the shadow drops the wallpaper set in onWifi, so the list starts with none.
        ShadowWallpaperManager.reset();
        agree();
        Activity popular = AppStart.start(Popular_cities.class.getName());
        GridView grid = popular.findViewById(R.id.mygridview_id);
        // Cell 1 is the first city; cell 0 is the locate cell clicked in the next test.
        assertEquals("北京", ((TextView) grid.getChildAt(1).findViewById(R.id.cityName)).getText().toString());
    }

    @Test
    public void theLocateCellAddsTheLocatedCity() throws Exception {
        saveCity(BEIJING, "北京");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("amap.location", "23.13,113.26,广东省,广州市");
        Activity popular = Robolectric.buildActivity(Popular_cities.class).setup().get();
        GridView grid = popular.findViewById(R.id.mygridview_id);
        settle(() -> grid.getChildCount() > 0);
        // Cell 0 is the locate cell; the screen closes only after the location result comes back,
        // hence the wait on isFinishing.
        shadowOf(grid).performItemClick(0);
        settle(popular::isFinishing);

        assertTrue(popular.isFinishing());
        // The located city becomes the location city at index 0, while the current index still
        // points at Beijing, so adding it does not switch the shown page.
        assertEquals("102255", manager().getLocationKey());
        assertEquals("102255", manager().getCityKey(0));
        assertEquals(BEIJING, manager().getCityKey(manager().getCurrentIndex()));
    }

    @Test
    public void citiesAreReorderedAndRemovedInTheMenuAndTheLocatedCityStays() throws Exception {
        agree();
        // Saving Hangzhou as the location city before Beijing gives two pages with the located
        // city first.
        manager().saveLocationCity(HANGZHOU, "杭州", true);
        saveCity(BEIJING, "北京");
        Activity weather = openWeather();
        assertEquals(2, pages(weather));
        Activity menu = Robolectric.buildActivity(WeatherMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.menu_listView);
        settle(() -> list.getChildCount() == 2);
        AppStart.show(menu, "WeatherMenu");
        // The located city's row hides its delete button, so the menu offers no way to remove it.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());

        // a long press on the second row, dragged onto the first
        View from = list.getChildAt(1);
        float x = from.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from.getTop() + 10, 0));
        // Advancing past the long-press timeout turns the press into a drag before the move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Moving to y=10 lands over the first row, so releasing there swaps the two cities in the
        // manager's order.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BEIJING, manager().getCityKey(0));
        assertEquals(HANGZHOU, manager().getCityKey(1));

        // Row 0 is now Beijing; deleting it removes the page from the open weather activity and
        // the row from the menu.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages(weather));
        assertEquals(1, list.getAdapter().getCount());
        // Removing the location city through the manager leaves it in place, so the count stays at
        // one.
        manager().removeCity(HANGZHOU);
        assertEquals(1, manager().getCityCount());

        // A fresh manager reloads the saved list: the reorder and Beijing's deletion were both
        // stored.
        ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
        assertEquals(1, manager().getCityCount());
        assertEquals(HANGZHOU, manager().getCityKey(0));
        assertFalse(manager().containsCity(BEIJING));
    }

    @Test
    public void cachedWeatherShowsWhenTheServiceCannotBeReached() throws Exception {
        saveCity(BEIJING, "北京");
        WeatherCache cache = CacheStore.get(WeatherManager.WEATHER_KEY + BEIJING);
        // Backdating the entry by two refresh periods makes it stale, so the weather screen will
        // try the network.
        CacheStore.put(cache.key, null, cache.content, cache.time - 2 * WeatherManager.REFRESH_TIME);
        // Dropping the singleton makes openWeather read the backdated cache from the store rather
        // than the old instance's memory.
        ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
        // With the service unreachable the refresh fails; the page must still show the cached
        // temperature along with the error toast.
        ApiConfig.host = "http://127.0.0.1:9";

        Activity weather = openWeather();
        settle(() -> "网络不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(shownPage(weather).contains(" -2°"));
        assertTrue(shownPage(weather).contains("北京"));
    }

    @Test
    public void weatherIsFetchedAgainOnlyOnceOlderThanAnHour() throws Exception {
        saveCity(BEIJING, "北京");
        List<Integer> actions = new ArrayList<>();
        // Records each change as its action code, with -1 for a network error, so the sequence of
        // calls can be compared.
        manager().addListener(new WeatherChangeListener() {
            @Override
            public void onModify(int action, String key) {
                actions.add(action);
            }

            @Override
            public void onNetworkError() {
                actions.add(-1);
            }
        });
        String key = WeatherManager.WEATHER_KEY + BEIJING;
        // Right after saveCity the cache is fresh, so this call reports ACTION_LOADED before
        // returning, which is why no settle is needed.
        manager().updateWeather(BEIJING, false, null);
        assertEquals(List.of(WeatherChangeListener.ACTION_LOADED), actions);

        WeatherCache cache = CacheStore.get(key);
        // An entry aged just past REFRESH_TIME must be fetched again and reported as
        // ACTION_UPDATED.
        CacheStore.put(key, null, cache.content, System.currentTimeMillis() - WeatherManager.REFRESH_TIME - 1000);
        manager().updateWeather(BEIJING, false, null);
        settle(() -> actions.size() == 2);
        assertEquals(WeatherChangeListener.ACTION_UPDATED, (int) actions.get(1));

        // A cache time in the future is also fetched again, and the new entry is stored with a
        // time no later than now.
        CacheStore.put(key, null, cache.content, System.currentTimeMillis() + WeatherManager.REFRESH_TIME);
        manager().updateWeather(BEIJING, false, null);
        settle(() -> actions.size() == 3);
        assertEquals(WeatherChangeListener.ACTION_UPDATED, (int) actions.get(2));
        assertTrue(CacheStore.get(key).time <= System.currentTimeMillis());
        // None of these updates added a second city.
        assertNull(manager().getCityKey(1));
    }
}
