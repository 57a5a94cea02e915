/*
 * Tests the news channel screen and the in-app browser end to end against the local server from
 * AppStart.standIn(). setUp starts that server, connects Wi-Fi, records consent and builds a plain
 * host activity from which router calls start screens. Each test then builds the started activity
 * from the recorded intent. Screens load data off the main thread, so tests wait on conditions
 * that read the views. They drive list scrolls, pull-to-refresh and web view callbacks directly,
 * reaching some listeners by reflection. The browser tests also check the home-screen shortcut in
 * the launcher's favorites provider, an image download, the file chooser, the page script bridge,
 * and finishing when no URL is given.
 */
package com.taldalia.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.taldalia.avatar.activity.news.NewsActivity;
import com.taldalia.avatar.models.AtNews;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.share.ShareQueryActivity;
import com.taldalia.avatar.utils.TencentNewsUrls;
import com.taldalia.avatarlauncher.ItemInfo;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The news channels (DI5) and the in-app browser (DI6), over the stand-in's news and pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsBrowserTest {

    /**
     * This plain activity serves only as the context that router calls start from; its shadow
     * records the intents they start.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        // Consent is stored in preferences up front rather than through the prompt dialog that
        // CoreTest clicks.
        AppPrefs.getInstance().setAgreeAccessAvatar();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }


    /**
     * Collects only AtNews items and skips the adapter's other rows, so counts and indexes in
     * these tests refer to news items alone.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AtNews) {
                titles.add(((AtNews) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void aChannelListsItsNewsUnderTheBannerAndTheNextPageLoadsOnScroll() throws Exception {
        // newsSubject starts the news screen from the host, and that intent is built into a real
        // NewsActivity.
        AtActivityManager.newsSubject(host);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The channel indicator showing "Sports" means the channel list has loaded; the news list
        // is awaited after it.
        AppStart.waitFor(() -> AppStart.texts(news.findViewById(R.id.indicator)).contains("Sports"));
        ListView list = news.findViewById(R.id.newsLv);
        // Seven news rows are expected, because the first page's first three items go to the
        // banner. That is why the list starts at "World news 4".
        AppStart.waitFor(() -> titles(list).size() == 7);
        assertEquals("World news 4", titles(list).get(0));
        // the banner shows the first three
        assertTrue(AppStart.texts(news.findViewById(R.id.bannerVp).getRootView()).contains("World news 1"));
        AppStart.show(news, "NewsActivity");

        // scrolled to the footer: the next page (start 10) is added
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's own scroll listener is read by reflection so the idle scroll state can be
        // sent to it. setSelection above put the last row, the footer, in view.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds four items, so 7 + 4 = 11, and the last of them is "World news 14".
        AppStart.waitFor(() -> titles(list).size() == 11);
        assertEquals("World news 14", titles(list).get(10));

        // a tap on an item opens it; a tap on the banner header opens no list item
        list.performItemClick(null, 2, 0);
        // Position 2 opens the item titled "World news 4", so adapter positions count rows that
        // come before the first news item. Position 0, the banner header, must start nothing.
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals("https://news.example/world/4", opened.getStringExtra("url"));
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void theNewsUrlsCarryTheItemsPageCategoryAndTimeWindowAskedFor() {
        // The IDs pass through unchanged as one comma-separated ids parameter.
        assertEquals("7,9", Uri.parse(TencentNewsUrls.getNewsItemsUrl("7,9")).getQueryParameter("ids"));
        // Page 3 with a page size of 5 gives start (3 − 1) × 5 = 10 and limit 5.
        Uri page = Uri.parse(TencentNewsUrls.getNewsByCategoryUrl(3, 5, "sports", "sig", "42"));
        assertEquals("10", page.getQueryParameter("start"));
        assertEquals("5", page.getQueryParameter("limit"));
        assertEquals("sports", page.getQueryParameter("category"));
        // The hot-news URL carries the start and end of the time window exactly as passed in.
        Uri hot = Uri.parse(TencentNewsUrls.getHotUrl(100L, 200L));
        assertEquals("100", hot.getQueryParameter("startTime"));
        assertEquals("200", hot.getQueryParameter("endTime"));
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheNextPageLoadAgain() throws Exception {
        AtActivityManager.newsSubject(host);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> AppStart.texts(news.findViewById(R.id.indicator)).contains("Sports"));
        ListView list = news.findViewById(R.id.newsLv);
        AppStart.waitFor(() -> titles(list).size() == 7);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        list.setSelection(list.getCount() - 1);
        // A short idle lets the selection settle before the scroll state is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // the second page holds fewer than 10 items, so it is the last one
        AppStart.waitFor(() -> titles(list).size() == 11);
        // the list's smooth scroll to the new rows settles before the pull
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The refresh layout's listener is read by reflection and called directly, as a pull
        // gesture would.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                news.findViewById(R.id.refreshLayout), "mListener");
        refresh.onRefresh();
        // The refresh goes back to the first page's seven news rows.
        AppStart.waitFor(() -> titles(list).size() == 7);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A second scroll to the footer must load the next page again. This shows the refresh
        // cleared the end-of-list state that the short second page left behind.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.waitFor(() -> titles(list).size() == 11);
        assertEquals("World news 14", titles(list).get(10));
    }

    @Test
    public void theBrowserGoesBackAndForwardAndAddsThePageToTheHomeScreen() throws Exception {
        // The launcher is built first: it starts the browser, and the shortcut is later looked up
        // through its content resolver.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Both pages are served by the local server under the host property.
        String page = System.getProperty("avatar.api.host") + "/files/search/page.html";
        String next = System.getProperty("avatar.api.host") + "/files/search/page2.html";
        AtActivityManager.openBrowser(launcher, page);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        // The browser starts by loading the url extra it was given.
        assertEquals(page, web.getUrl());

        // the page loaded, its link opens the next page
        shadowOf(web).pushEntryToHistory(page);
        // Each page is pushed to the web view's history and then reported as finished, which is
        // when the browser updates its back button. With a single entry, the button stays
        // disabled.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(!browser.findViewById(R.id.backPageBtn).isEnabled());
        shadowOf(web).pushEntryToHistory(next);
        shadowOf(web).getWebViewClient().onPageFinished(web, next);
        assertTrue(browser.findViewById(R.id.backPageBtn).isEnabled());
        // Back and forward move between the two history entries and change the web view's URL each
        // time.
        browser.findViewById(R.id.backPageBtn).performClick();
        assertEquals(page, web.getUrl());
        browser.findViewById(R.id.forwardPageBtn).performClick();
        assertEquals(next, web.getUrl());
        AppStart.show(browser, "BrowserActivity");

        // a long press on home asks the launcher for a shortcut to the page
        browser.findViewById(R.id.homeBtn).performLongClick();
        // Idling delivers the shortcut request, so the favorites row exists before the query.
        shadowOf(Looper.getMainLooper()).idle();
        String title = null;
        // The favorites row is matched on an intent containing the second page's name, which was
        // the page shown when home was long-pressed.
        try (Cursor c = launcher.getContentResolver().query(FavoritesContract.CONTENT_URI, null,
                FavoritesContract.INTENT + " like ?", new String[] {"%page2.html%"}, null)) {
            assertTrue(c.moveToFirst());
            title = c.getString(c.getColumnIndexOrThrow(FavoritesContract.TITLE));
            assertEquals(ItemInfo.CONTAINER_DESKTOP, c.getLong(c.getColumnIndexOrThrow(FavoritesContract.CONTAINER)));
        }
        // The shortcut title expected here is the page URL's host.
        assertEquals("127.0.0.1", title);

        // a long press on the page's image saves it to Downloads
        String image = System.getProperty("avatar.api.host") + "/files/search/banner.png";
        // This hit test result makes the context menu see an image at the given URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The menu builder is filled by the activity's own onCreateContextMenu, and its first item
        // must be the save action.
        ContextMenuBuilder menu = new ContextMenuBuilder(browser);
        browser.onCreateContextMenu(menu, web, null);
        assertEquals(browser.getString(R.string.at_save_to_gallery), menu.getItem(0).getTitle());
        // Identifier 0 triggers the save item, which enqueues a download request.
        menu.performIdentifierAction(0, 0);
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download ID the activity stored is read by reflection. It is used to find the
        // enqueued request and to address the completion broadcast.
        long id = ReflectionHelpers.getField(browser, "downloadId");
        assertEquals(Uri.parse(image), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
        // The completion broadcast carries that ID; after idling, the toast must name the saved
        // file.
        browser.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("banner.png"));

        // home closes the browser
        browser.findViewById(R.id.homeBtn).performClick();
        // A plain click on home, unlike the long press, finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aCancelledUploadGivesNoFileThePageScriptOpensShareAndAMissingUrlFinishes() throws Exception {
        String page = System.getProperty("avatar.api.host") + "/files/search/page.html";
        // The browser is built directly from an intent with a url extra, without going through the
        // router.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(host, BrowserActivity.class).putExtra("url", page)).setup().get();
        WebChromeClient chrome = shadowOf((WebView) browser.findViewById(R.id.webView)).getWebChromeClient();
        final List<Object> received = new ArrayList<>();
        // The callback records "none" for a null result, so the list shows whether it was called
        // at all. The web view and params passed here are null.
        chrome.onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value == null ? "none" : value);
            }
        }, null);
        // Idling lets the chooser menu dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.content_list);
        // The menu's third entry is the file choice, and tapping it starts a system chooser for a
        // result.
        assertEquals(browser.getString(R.string.at_file), items.getAdapter().getItem(2));
        items.performItemClick(null, 2, 0);
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A cancelled result with no data must hand null to the callback, which records it as
        // "none".
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("none", received.get(0));

        // the page's script hands its title, description and poster on: the share screen opens
        Object js = shadowOf((WebView) browser.findViewById(R.id.webView)).getJavascriptInterface("AndroidJs");
        // The object registered as AndroidJs is called by reflection, the way page script would
        // call setInfo, with a title, a description and an empty poster.
        js.getClass().getMethod("setInfo", String.class, String.class, String.class)
                .invoke(js, "A local page", "A page of the stand-in server", "");
        // Idling delivers the work that setInfo queued, which starts the share screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShareQueryActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // The activity is built with create only. An intent with no url extra makes the browser
        // finish during onCreate, and the controller is destroyed afterwards.
        ActivityController<BrowserActivity> noUrl = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(host, BrowserActivity.class)).create();
        assertTrue(noUrl.get().isFinishing());
        noUrl.destroy();
    }
}
