/*
 * Tests search, its suggestions and its results page against installed sample apps, a contacts
 * provider and the local server. setUp starts the server, connects Wi-Fi, stores consent, installs
 * the sample host apps, registers the test contacts provider and grants the contacts and
 * phone-state permissions. It then builds a plain host activity for router calls to start from.
 * Helpers read adapter contents from list views, open the search screen through the router and
 * type into its search bar; count and items both tolerate a missing adapter. Loads are
 * asynchronous, so tests wait on conditions over view texts or adapters before asserting on the
 * intents the screens start. Other tests cover row recycling in the result adapters, keyword
 * highlighting, recreation of the results page, and the permission request when contacts access is
 * denied.
 */
package com.taldalia.avatar.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.BrowserActivity;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.AppDetailPageActivity;
import com.taldalia.avatar.appcenter.activity.SearchAppShopActivity;
import com.taldalia.avatar.appcenter.cache.AppCenterDao;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.models.AppDto;
import com.taldalia.avatar.models.MusicDto;
import com.taldalia.avatar.models.SSVideoDto;
import com.taldalia.avatar.permission.PermissionObtainActivity;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.search.AppSearchAdapter;
import com.taldalia.avatar.search.MusicListAdapter;
import com.taldalia.avatar.search.VideoListAdapter;
import com.taldalia.avatar.ui.NewSearchBarLayout;
import com.taldalia.avatar.utils.AtUtils;
import com.taldalia.avatar.utils.SearchUrls;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.avatarlauncher.Launcher;

import base.utils.contacts.Contact;
import base.utils.contacts.ContactSearcherTest;
import base.utils.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search (DI1, DI2) and its results page (DI3) over the installed apps, contacts and the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /**
     * This plain activity serves as the context that router calls start from; its shadow records
     * the intents they start.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        // The sample apps are what the native app list matches, such as the Weather app launched
        // in a later test.
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        // The contacts provider class from ContactSearcherTest is registered under the contacts
        // authority, so contact search reads its rows.
        Robolectric.setupContentProvider(ContactSearcherTest.Contacts.class, ContactsContract.AUTHORITY);
        // Both permissions are granted so typing searches contacts. One test denies contacts
        // access again to reach the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }


    /**
     * Returns 0 while the view has no adapter yet, so wait conditions can call it before a load
     * finishes.
     */
    static int count(Activity activity, int id) {
        Adapter adapter = ((AdapterView<?>) activity.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Each item becomes text through String.valueOf, so suggestion words compare as their toString
     * gives them. With no adapter, the list is empty.
     */
    static List<String> items(Activity activity, int id) {
        List<String> items = new ArrayList<>();
        Adapter adapter = ((AdapterView<?>) activity.findViewById(id)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private SearchActivity openSearch() throws Exception {
        // searchHot with a null second argument starts the search screen, and that intent is built
        // into a set-up SearchActivity.
        AtActivityManager.searchHot(host, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * The text is set on the bar's edit field, and the tests below expect app, contact and
     * suggestion results to follow from it.
     */
    private static void type(SearchActivity search, String text) {
        ((NewSearchBarLayout) search.findViewById(R.id.searchBarLayout)).getEditText().setText(text);
    }

    @Test
    public void typingListsMatchingAppsContactsAndSuggestionsAndAKeywordOpensTheResults() throws Exception {
        SearchActivity search = openSearch();
        // The hot-search grid listing "weather" shows the screen's first load has finished before
        // typing starts.
        AppStart.waitFor(() -> items(search, R.id.hotSearchGv).contains("weather"));

        type(search, "weather");
        // Suggestions and native apps load separately, so the condition waits for both.
        AppStart.waitFor(() -> items(search, R.id.assoWordLv).contains("weather radar")
                && count(search, R.id.nativeAppLv) > 0);
        assertTrue(AppStart.texts(search.findViewById(R.id.nativeAppLv)).contains("Weather"));
        // The typed word itself comes first among the suggestions.
        assertEquals("weather", items(search, R.id.assoWordLv).get(0));
        AppStart.show(search, "SearchActivity");

        type(search, "fang");
        // "fang" matches exactly one contact in the test provider.
        AppStart.waitFor(() -> count(search, R.id.contactsLv) == 1);
        Contact contact = (Contact) ((AdapterView<?>) search.findViewById(R.id.contactsLv)).getAdapter().getItem(0);
        assertEquals("Wang Fang", contact.getDisplayName());
        AdapterView<?> contacts = search.findViewById(R.id.contactsLv);
        // A row view is made from the adapter so its SMS and call buttons can be clicked. Each
        // button starts an activity whose data URI is the contact's number under the sms or tel
        // scheme.
        View row = contacts.getAdapter().getView(0, null, contacts);
        row.findViewById(R.id.smsBtn).performClick();
        assertEquals(Uri.parse("sms:13800138000"), shadowOf(search).getNextStartedActivity().getData());
        row.findViewById(R.id.callBtn).performClick();
        assertEquals(Uri.parse("tel:13800138000"), shadowOf(search).getNextStartedActivity().getData());

        // a suggestion searches its word: the results page opens with it and the history keeps it
        type(search, "weather");
        AppStart.waitFor(() -> items(search, R.id.assoWordLv).contains("weather radar"));
        AdapterView<?> suggestions = search.findViewById(R.id.assoWordLv);
        // The suggestion is clicked by its index in the list rather than by a fixed position.
        suggestions.performItemClick(null, items(search, R.id.assoWordLv).indexOf("weather radar"), 0);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("weather radar", results.getStringExtra("query"));
        // The history passed to the results page must already hold the clicked word.
        assertTrue(results.getStringArrayListExtra("searchHistory").contains("weather radar"));
    }

    @Test
    public void aTapOnTheHomeScreensSearchBarOpensSearch() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The search bar view inside the launcher must open the search screen.
        launcher.getQsbBar().findViewById(R.id.search_id).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the found app of the given name. */
    private static void tapApp(SearchActivity search, String name) {
        // Every row whose App name matches is clicked, using a row view made by the adapter.
        AdapterView<?> apps = search.findViewById(R.id.nativeAppLv);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (name.equals(((App) apps.getAdapter().getItem(i)).name)) {
                apps.getAdapter().getView(i, null, apps).performClick();
            }
        }
    }

    @Test
    public void typingPartOfAStoreWebAppsNameListsItAndATapOnAFoundAppOpensIt() throws Exception {
        SearchActivity search = openSearch();
        // Waits until the store's app list is cached, since the web app found below comes from it.
        AppStart.waitFor(AppCenterDao::hasApps);
        // The partial name "mark" must match the store web app "Market".
        type(search, "mark");
        AppStart.waitFor(() -> AppStart.texts(search.findViewById(R.id.nativeAppLv)).contains("Market"));
        tapApp(search, "Market");
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // A web app opens in BrowserActivity at its web path. The URL is also the assertion
        // message if the check fails.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/web/market"));

        type(search, "weath");
        AppStart.waitFor(() -> AppStart.texts(search.findViewById(R.id.nativeAppLv)).contains("Weather"));
        tapApp(search, "Weather");
        // A match on an installed app must launch that package's main activity component.
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.Main"),
                shadowOf(search).getNextStartedActivity().getComponent());
    }

    @Test
    public void aStoreAppTappedInTheResultsOpensItsDetail() throws Exception {
        // openSearchDetail starts the results page for a keyword with an empty history.
        AtActivityManager.openSearchDetail(host, "weather", new ArrayList<String>());
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager apps = detail.findViewById(R.id.app_view_page);
        AppStart.waitFor(() -> AppStart.texts(apps).contains("Weather Now"));
        // findViewById returns the first item_layout in the pager, which is the card of the found
        // store app.
        apps.findViewById(R.id.item_layout).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppDetailPageActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the store app's package name under the PackageName extra.
        assertEquals("com.example.store.weather", open.getStringExtra("PackageName"));
    }

    @Test
    public void theStoreAppSearchSendsTheLocatedCityAsItIs() {
        // A city containing a space must reach the location parameter unchanged; getQueryParameter
        // decodes it back.
        LocationManager.getInstance().getInfo().city = "Hong Kong";
        assertEquals("Hong Kong", Uri.parse(SearchUrls.getAppSearchUrl("weather")).getQueryParameter("location"));
        // reset is called so this city does not carry into later tests.
        LocationManager.getInstance().reset();
    }

    @Test
    public void aRecycledResultRowWithoutACoverDropsThePreviousCover() {
        // Gson builds the items from lenient JSON strings, and the second item of each pair has no
        // cover URL.
        Gson gson = new Gson();
        VideoListAdapter videos = new VideoListAdapter(host);
        videos.setItems(new ArrayList<>(Arrays.asList(
                gson.fromJson("{videoName:'Clouds',videoImage:'http://127.0.0.1/thumb.png'}", SSVideoDto.class),
                gson.fromJson("{videoName:'Rain'}", SSVideoDto.class))));
        // Row 0 is bound with a cover, then the same view is reused for row 1, which has none. Its
        // image URL must then be null rather than the previous cover, and the same holds for the
        // music and app adapters below.
        View row = videos.getView(0, null, null);
        videos.getView(1, row, null);
        assertNull(((NetworkImageView) row.findViewById(R.id.video_icon)).getImageURL());

        MusicListAdapter songs = new MusicListAdapter(host);
        songs.setItems(new ArrayList<>(Arrays.asList(
                gson.fromJson("{musicName:'Rainy',songCover:'http://127.0.0.1/thumb.png'}", MusicDto.class),
                gson.fromJson("{musicName:'Maps'}", MusicDto.class))));
        row = songs.getView(0, null, null);
        songs.getView(1, row, null);
        assertNull(((NetworkImageView) row.findViewById(R.id.music_icon)).getImageURL());

        AppSearchAdapter apps = new AppSearchAdapter(host);
        apps.setItems(new ArrayList<>(Arrays.asList(
                gson.fromJson("{title:'Weather Now',typId:'0',imgUrl:'http://127.0.0.1/thumb.png'}", AppDto.class),
                gson.fromJson("{title:'Maps',typId:'0'}", AppDto.class))));
        row = apps.getView(0, null, null);
        apps.getView(1, row, null);
        assertNull(((NetworkImageView) row.findViewById(R.id.icon_app)).getImageURL());
    }

    @Test
    public void aKeywordInATextIsShownInTheHighlightColour() {
        TextView text = new TextView(host);
        // The call must highlight "radar" in the second colour and leave the rest of the text in
        // the first.
        AtUtils.showHighlight(host, text, "Weather radar map", "radar", R.color.colorTextNormal, R.color.achome_install_button);
        assertEquals("Weather radar map", text.getText().toString());
        // "Weather " takes 8 characters, so "radar" spans indices 8 to 13, and the span found
        // there must carry the highlight colour.
        ForegroundColorSpan[] radar = ((Spanned) text.getText()).getSpans(8, 13, ForegroundColorSpan.class);
        assertEquals(host.getResources().getColor(R.color.achome_install_button), radar[0].getForegroundColor());
    }

    @Test
    public void theResultsPagesAppPagesKeepTheirAppsWhenTheSystemRecreatesThem() throws Exception {
        AtActivityManager.openSearchDetail(host, "weather", new ArrayList<String>());
        // The controller is kept so the activity can be recreated as it would be on a
        // configuration change.
        ActivityController<SearchDetailActivity> controller = Robolectric.buildActivity(SearchDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        AppStart.waitFor(() -> AppStart.texts(controller.get().findViewById(R.id.app_view_page)).contains("Weather Now"));
        // After recreate, controller.get returns the new activity, whose pages must load again and
        // show the app.
        controller.recreate();
        AppStart.waitFor(() -> AppStart.texts(controller.get().findViewById(R.id.app_view_page)).contains("Weather Now"));
        // Each page fragment in the fragment manager must list exactly one app.
        for (Fragment page : controller.get().getFragmentManager().getFragments()) {
            assertEquals(1, ((AdapterView<?>) page.getView().findViewById(R.id.list_app)).getAdapter().getCount());
        }
    }

    @Test
    public void aKeywordNothingKnowsShowsNoMatchesAndAnEmptyResultsPage() throws Exception {
        SearchActivity search = openSearch();
        // "zzqx" is expected to match no app, contact or suggestion.
        type(search, "zzqx");
        AppStart.waitFor(() -> items(search, R.id.assoWordLv).contains("zzqx"));
        // Only the typed word itself appears among the suggestions, and the apps section is
        // hidden.
        assertEquals(1, count(search, R.id.assoWordLv));
        assertEquals(View.GONE, search.findViewById(R.id.appsLayout).getVisibility());

        AtActivityManager.openSearchDetail(host, "zzqx", new ArrayList<String>());
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The results page must show the no-data text and hide the app banner.
        AppStart.waitFor(() -> AppStart.texts(detail.getWindow().getDecorView())
                .contains(detail.getString(R.string.at_load_nodata_and_retry)));
        assertEquals(View.GONE, detail.findViewById(R.id.app_banner_layout).getVisibility());
    }

    @Test
    public void withoutTheContactsPermissionTypingAsksForItForSearch() throws Exception {
        // Contacts access is denied again for this test only, after setUp granted it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        SearchActivity search = openSearch();
        type(search, "fang");
        // Typing starts the permission screen instead of a contact search. Its extras name the
        // search module and the two permissions, telephone and address book, joined by "、".
        Intent ask = shadowOf(search).getNextStartedActivity();
        assertEquals(PermissionObtainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(search.getString(R.string.at_search_hint), ask.getStringExtra(Utils.PERMISSION_MODULE));
        assertEquals(search.getString(R.string.at_telephone) + "、" + search.getString(R.string.at_address_book),
                ask.getStringExtra(Utils.PERMISSION_PERMISSION_NAME));
    }

    @Test
    public void theResultsPageShowsTheWebResultsTheStoreAppsVideosAndMusic() throws Exception {
        AtActivityManager.openSearchDetail(host, "weather", new ArrayList<String>());
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // the web results: the stand-in's page for the URL-encoded keyword
        String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The results web view loads the server's page for the keyword. The page is also fetched
        // here over HTTP to check that it holds a result.
        assertTrue(page, page.startsWith(System.getProperty("avatar.api.host") + "/web/sl?keyword=weather"));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Weather radar map"));
        }

        // the apps (the store's), videos (two of three) and music
        AppStart.waitFor(() -> detail.findViewById(R.id.app_banner_layout).getVisibility() == View.VISIBLE);
        // The app banner becomes visible once the store apps load, and then the pager's card shows
        // "Weather Now".
        ViewPager apps = detail.findViewById(R.id.app_view_page);
        AppStart.waitFor(() -> AppStart.texts(apps).contains("Weather Now"));
        // Two video rows and one music row are expected from the server's results.
        assertEquals(2, count(detail, R.id.videoLv));
        assertEquals(1, count(detail, R.id.musicLv));
        AppStart.show(detail, "SearchDetailActivity");

        // the store's own search for the keyword
        detail.findViewById(R.id.app_shop_search).performClick();
        // The store-search button passes the keyword under the KEYWOED extra to the store's search
        // screen.
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchAppShopActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("weather", store.getStringExtra("KEYWOED"));

        // the web button opens the web results in the search browser
        detail.findViewById(R.id.web_search).performClick();
        // The web button opens SearchBrowserActivity, which must load the same page as the results
        // web view.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchBrowserActivity.class.getName(), web.getComponent().getClassName());
        SearchBrowserActivity browser = Robolectric.buildActivity(SearchBrowserActivity.class, web).setup().get();
        assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.souGouWebView)).getLastLoadedUrl());
        AppStart.show(browser, "SearchBrowserActivity");
    }
}
