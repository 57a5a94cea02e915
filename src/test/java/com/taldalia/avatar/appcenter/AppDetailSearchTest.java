/*
 * Robolectric tests for the app center's detail page, its screenshot preview and two search
 * screens, run in native graphics mode on a 360x640 dp xhdpi screen. Each test starts from a bare
 * host Activity, built after routing the app to StandInServer, connecting Wi-Fi and recording
 * consent. StartActivity2 helpers only record a start on the host, so each test takes the recorded
 * intent and builds the target activity itself. Server data arrives asynchronously, so checks wait
 * through AppStart.waitFor. The test that changes a route restores the original handler in
 * finally.
 */
package com.taldalia.avatar.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.AppDetailPageActivity;
import com.taldalia.avatar.appcenter.activity.AppScreenPreviewActivity;
import com.taldalia.avatar.appcenter.activity.SearchAppActivity;
import com.taldalia.avatar.appcenter.activity.SearchAppShopActivity;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.prefs.AppPrefs;

import server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

/** The app center's detail page (AB10) and store search (AB9), over the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDetailSearchTest {

    /**
     * A plain activity that serves as the context for StartActivity2 and records the starts it
     * makes.
     */
    private Activity host;

    /** The user agreed to the consent prompt. */
    @Before
    public void agreed() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }


    @Test
    public void detailPageShowsTheStoreAppItsRewardScreenshotsCategoryAndActionButton() throws Exception {
        // The recorded intent is used to build the detail activity, so the package name reaches it
        // through the intent's extras.
        StartActivity2.startAppDetailPage(host, "com.example.store.notes");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(AppDetailPageActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_detail_app_name);
        AppStart.waitFor(() -> "Notes Plus".contentEquals(name.getText()));
        // appImgLayout must hold two children, one for each screenshot, once the name has loaded.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.appImgLayout)).getChildCount());
        assertTrue(AppStart.texts(detail.getWindow().getDecorView()).contains("Lucky draw for new users"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_install).getVisibility());
        AppStart.show(detail, "AppDetailPageActivity");

        ((LinearLayout) detail.findViewById(R.id.appImgLayout)).getChildAt(1).performClick();
        Activity preview = Robolectric.buildActivity(AppScreenPreviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Tapping screenshot 1 must open the preview at page 1 with indicator 1 selected.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.appScreenVp)).getCurrentItem());
        assertTrue(((LinearLayout) preview.findViewById(R.id.IndicatorLL)).getChildAt(1).isSelected());

        ((LinearLayout) detail.findViewById(R.id.view_app_detail_category_label_layout)).getChildAt(0).performClick();
        Intent category = shadowOf(detail).getNextStartedActivity();
        // The first category label starts an intent whose position extra is 1; the default of -1
        // makes a missing extra fail the check.
        assertEquals(1, category.getIntExtra("position", -1));
    }

    @Test
    public void detailPageShowsARewardWhoseTextIsFollowedByAWebPage() throws Exception {
        StandInServer server = AppStart.standIn();
        String path = "/client/appStore/get";
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint get = routes.get(path);
        // The wrapper calls the original handler, then replaces awards[1] with an entry of
        // contentType 2 whose content is a URL on the server, so the reward's second part becomes
        // a web page.
        server.route(path, call -> {
            JsonObject app = (JsonObject) get.handle(call);
            JsonObject page = new JsonObject();
            page.addProperty("contentType", 2);
            page.addProperty("content", server.url() + "/web/draw");
            app.getAsJsonObject("award").getAsJsonArray("awards").set(1, page);
            return app;
        });
        try {
            StartActivity2.startAppDetailPage(host, "com.example.store.notes");
            Activity detail = Robolectric.buildActivity(AppDetailPageActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            AppStart.waitFor(() -> AppStart.texts(detail.getWindow().getDecorView()).contains("Lucky draw for new users"));
            LinearLayout shown = detail.findViewById(R.id.content_reward);
            assertEquals("Install and open the app to join the draw.", ((TextView) shown.getChildAt(0)).getText().toString());
            // Child 0 keeps the reward text and child 1 must be a WebView, so a contentType 2
            // entry is shown after the text.
            assertTrue(shown.getChildAt(1) instanceof WebView);
        } finally {
            server.route(path, get);
        }
    }

    @Test
    public void storeSearchShowsHotWordSuggestionsResultsAndKeepsHistory() throws Exception {
        StartActivity2.startSearchAppPage(host);
        Activity search = Robolectric.buildActivity(SearchAppActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText bar = search.findViewById(R.id.et_search_bar);
        LinearLayout recommended = search.findViewById(R.id.view_search_recommend_app_layout);
        // Waits for the hint word and four recommended apps, both of which load from the server.
        AppStart.waitFor(() -> "puzzle".equals(String.valueOf(bar.getHint())) && recommended.getChildCount() == 4);
        bar.requestFocus();
        // Typing "pho" must yield exactly one suggestion row before its line is tapped.
        bar.setText("pho");
        AppStart.waitFor(() -> search.findViewById(R.id.lv_search_asso_words) != null
                && ((ListView) search.findViewById(R.id.lv_search_asso_words)).getChildCount() == 1);
        ((ListView) search.findViewById(R.id.lv_search_asso_words)).getChildAt(0)
                .findViewById(R.id.line_search_assoWord).performClick();
        AppStart.waitFor(() -> AppStart.texts(search.getWindow().getDecorView()).contains("Frames and notes for your photos"));
        ArrayList<String> history = new ArrayList<>();
        // loadSearchHistory fills the list it is given; index 0 must be the tapped suggestion's
        // app, "Photo Frame".
        AppSharedPrefs.loadSearchHistory(search, history);
        assertEquals("Photo Frame", history.get(0));
        AppStart.show(search, "SearchAppActivity");
    }

    @Test
    public void searchFromTheLauncherShowsTitleMatchesAndRelatedApps() throws Exception {
        // The keyword is passed in the KEYWOED extra, and the results must include "Photo Frame"
        // as well as "Notes Plus".
        Intent intent = new Intent(host, SearchAppShopActivity.class).putExtra("KEYWOED", "notes");
        Activity search = Robolectric.buildActivity(SearchAppShopActivity.class, intent).setup().get();
        AppStart.waitFor(() -> AppStart.texts(search.getWindow().getDecorView()).contains("Photo Frame"));
        assertTrue(AppStart.texts(search.getWindow().getDecorView()).contains("Notes Plus"));
        AppStart.show(search, "SearchAppShopActivity");
    }
}
