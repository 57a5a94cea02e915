/*
 * Tests the app core under Robolectric: start-up through AppStart, the consent gate on outgoing
 * requests, request headers, cache eviction, the activity router, API response parsing, and a
 * stats report reaching the local server. Several tests start the app and then call agree(), which
 * clicks the consent dialog's confirm button the way a user would, so later requests go through.
 * Network answers come back asynchronously, so tests that need one idle the main looper and sleep
 * in a bounded loop. Tests that change global state, such as the default time zone or the located
 * city, put it back afterwards.
 */
package com.taldalia.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.NetworkError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.user.AuthenFialQueryActivity;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.NetworkUtils;
import com.taldalia.avatarlauncher.LauncherApp;

import base.utils.location.LocationInfo;
import base.utils.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The app core: start-up, the consent gate on the API client, the key-value cache, the router. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Agrees to the consent prompt through its dialog, as the user does. */
    private static void agree(Activity activity) {
        // The prompt is opened with a null second argument, so getLatestDialog returns this
        // dialog, whose confirm button is then clicked.
        AtController.showPromptDialog(activity, null);
        ShadowDialog.getLatestDialog()
                .findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
    }

    @Test
    public void hostStartBootsTheAppThroughItsApplicationClass() throws Exception {
        // Starting with null takes the default start path. The assertions then check that the
        // application is the launcher's application class and is the same instance AtController
        // keeps as its context.
        Activity activity = AppStart.start(null);
        assertTrue(activity.getApplication() instanceof LauncherApp);
        assertSame(LauncherApp.getInstance(), activity.getApplication());
        assertSame(activity.getApplication(), AtController.appContext);
        // The API host property must point at the loopback address, so requests in these tests go
        // to a server on this machine.
        assertTrue(System.getProperty("avatar.api.host").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void requestsAreRefusedUntilTheUserAgreesToThePrompt() throws Exception {
        Activity activity = AppStart.start(null);
        // finalUrl builds the full request URL from the relative path, and all three request
        // helpers below use the same URL.
        String url = AtApiUtils.finalUrl(Uri.parse("/client/stats").buildUpon());
        Map<String, String> record = Collections.singletonMap("action", "probe");
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both callbacks store into one reference, so the test sees whichever of success or error
        // arrives. Before consent, the error is expected at once, without idling the looper.
        AtApiUtils.postString(url, record, answer::set, answer::set);
        assertTrue(answer.get() instanceof NetworkError);
        answer.set(null);
        // The string-body overload and NetworkUtils.sendRequest are checked too, so each request
        // path asserted here refuses before consent.
        AtApiUtils.postString(url, "action=probe", 1, answer::set, answer::set);
        assertTrue(answer.get() instanceof NetworkError);
        answer.set(null);
        NetworkUtils.sendRequest(1, url, null, "{}", answer::set, answer::set, null);
        assertTrue(answer.get() instanceof NetworkError);

        // Agreeing through the dialog changes the state that isAgreedPrompt reports.
        agree(activity);
        assertTrue(AtController.isAgreedPrompt());

        answer.set(null);
        AtApiUtils.postString(url, record, answer::set, answer::set);
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds in all. Each round idles the
        // main looper so queued response callbacks are delivered on it.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The successful answer is the server's JSON object, and its code field must be 0.
        assertEquals(0, ((JSONObject) answer.get()).getInt("code"));
    }

    @Test
    public void agreeingInTheFirstOfTwoOpenPromptsRecordsTheAnswer() throws Exception {
        Activity activity = AppStart.start(null);
        // Two prompts are opened on the same activity. The first is clicked only after the second
        // is shown, so the answer must be recorded even from the older dialog.
        AtController.showPromptDialog(activity, null);
        Dialog first = ShadowDialog.getLatestDialog();
        AtController.showPromptDialog(activity, null);
        first.findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
        assertTrue(AtController.isAgreedPrompt());
    }

    @Test
    public void requestTimestampsGiveTheAfternoonHourAs13To23() {
        // The default zone is saved here so the finally block can restore it for other tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 15 o'clock
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - LocalTime.now(ZoneOffset.UTC).getHour() + 33) % 24 - 9)));
        try {
            // The HH pattern writes the 24-hour hour, so at 15 o'clock the expected prefix ends in
            // 15, not 03. Both header builders must match it.
            String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
            assertTrue(AtApiUtils.getHeaders().get("H-Timestamp").startsWith(hour));
            assertTrue(NetworkUtils.buildCommonHeaders().get("H-Timestamp").startsWith(hour));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void requestHeadersCarryTheLocatedCityAndProvince() throws Exception {
        AppStart.start(null);
        // The test sets fields on the LocationInfo returned here, and the headers built next must
        // carry these values.
        LocationInfo located = LocationManager.getInstance().getInfo();
        located.city = "Hangzhou";
        located.province = "Zhejiang";
        for (Map<String, String> headers : Arrays.asList(AtApiUtils.getHeaders(), NetworkUtils.buildCommonHeaders())) {
            // H-Common-Param holds a JSON object, and both header builders must put the same city
            // and province into it.
            JSONObject common = new JSONObject(headers.get("H-Common-Param"));
            assertEquals("Hangzhou", common.getString("city"));
            assertEquals("Zhejiang", common.getString("province"));
        }
        // reset is called so the city and province set above do not carry into later tests.
        LocationManager.getInstance().reset();
    }

    @Test
    public void cacheStartedByTheAppKeepsTheNewest500Entries() {
        // Indices 0 to 500 inclusive write 501 entries, one more than 500. The oldest key, "0",
        // must therefore be evicted while the newest, "500", stays.
        for (int i = 0; i <= 500; i++) {
            CacheManager.putCache("feed", String.valueOf(i), "page " + i, i);
        }
        assertNull(CacheManager.getCache("feed", "0"));
        assertEquals("page 500", CacheManager.getCache("feed", "500").content);
    }

    @Test
    public void routerStartsTheScreenItsCallerNames() {
        Application app = RuntimeEnvironment.getApplication();
        // search starts an activity from the application context. The shadow records it, so
        // getNextStartedActivity can read the target class and the query extra.
        AtActivityManager.search(app, "news");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taldalia.avatar.activity.discover.SearchActivity",
                started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("query"));

        // An evaluation in the REFUSE state must route to the praise-check failure screen.
        UserEvalVipReduction refused = new UserEvalVipReduction();
        refused.state = UserEvalVipReduction.REFUSE;
        AtActivityManager.goToActivityByEvalState(app, refused);
        assertEquals("com.taldalia.avatar.user.AtHighPraiseChkFailActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apiResponseHandlesSuccessErrorAndExpiredSession() throws Exception {
        // The anonymous subclass keeps String as the type argument, and ApiResponse is given this
        // type to convert its payload.
        TypeToken<String> text = new TypeToken<String>() {
        };
        // org.json's lenient parser accepts the unquoted keys and single-quoted values here. With
        // code 0, the msg field comes back as the data.
        ApiResponse<String> success = new ApiResponse<>(new JSONObject("{code:0,msg:'done'}"), text);
        assertTrue(success.ok);
        assertEquals("done", success.getData());
        // A nonzero code such as −1 gives ok false, and msg becomes the error text.
        ApiResponse<String> error = new ApiResponse<>(new JSONObject("{code:-1,msg:'refused'}"), text);
        assertFalse(error.ok);
        assertEquals("refused", error.getMsg());

        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId("7");
        // A user is saved first so the expired-session path has a cached user to clear.
        AppGlobals.saveUser(user, true);
        // Code −10006 must give ok false and also start AuthenFialQueryActivity, which the shadow
        // reads next.
        assertFalse(new ApiResponse<>(new JSONObject("{code:-10006,msg:'expired'}"), text).ok);
        Intent expired = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenFialQueryActivity.class.getName(), expired.getComponent().getClassName());
        // The query screen is built from the very intent that was started. By the time it is set
        // up, the cached user is gone and a logout broadcast has been sent.
        Activity query = Robolectric.buildActivity(AuthenFialQueryActivity.class, expired).setup().get();
        assertNull(AppGlobals.getCachedUser());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.taldalia.avatar.action.logout".equals(sent.getAction())));
        // The login button must open the login screen and finish the query screen.
        query.findViewById(R.id.user_authen_fail_login).performClick();
        assertEquals("com.taldalia.avatar.user.AtUserLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(query.isFinishing());
    }

    @Test
    public void statsReportIsStoredOnTheStandIn() throws Exception {
        Activity activity = AppStart.start(null);
        // Consent is given first, since requests are refused without it.
        agree(activity);
        StatsApi.reportStats(activity, StatsApi.SEARCH_EVENT, "weather");
        // The server lists the stats it stored for one action at this URL, which the test reads
        // over plain HTTP.
        URL list = new URL(AppStart.standIn().url() + "/client/stats?action=search");
        JSONArray stored = new JSONArray();
        // Polls up to 200 rounds of 25 ms until the stored list, found under the msg key, is not
        // empty. Each round idles the main looper so the report can be sent.
        for (int i = 0; i < 200 && stored.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            try (InputStream in = list.openStream()) {
                stored = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("msg");
            }
        }
        assertEquals("weather", stored.getJSONObject(0).getString("content"));
    }
}
