package com.taldalia.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.NetworkError;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.NetworkUtils;
import com.taldalia.avatarlauncher.LauncherApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The app core: start-up, the consent gate on the API client, the key-value cache, the router. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void hostStartBootsTheAppThroughItsApplicationClass() throws Exception {
        Activity activity = AppStart.start(null);
        assertTrue(activity.getApplication() instanceof LauncherApp);
        assertSame(LauncherApp.getInstance(), activity.getApplication());
        assertSame(activity.getApplication(), AtController.appContext);
        assertTrue(System.getProperty("avatar.api.host").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void requestsAreRefusedUntilTheUserAgreesToThePrompt() throws Exception {
        Activity activity = AppStart.start(null);
        String url = AtApiUtils.finalUrl(Uri.parse("/client/stats").buildUpon());
        Map<String, String> record = Collections.singletonMap("action", "probe");
        AtomicReference<Object> answer = new AtomicReference<>();
        AtApiUtils.postString(url, record, answer::set, answer::set);
        assertTrue(answer.get() instanceof NetworkError);
        answer.set(null);
        AtApiUtils.postString(url, "action=probe", 1, answer::set, answer::set);
        assertTrue(answer.get() instanceof NetworkError);
        answer.set(null);
        NetworkUtils.sendRequest(1, url, null, "{}", answer::set, answer::set, null);
        assertTrue(answer.get() instanceof NetworkError);

        AtController.showPromptDialog(activity, null);
        ShadowDialog.getLatestDialog()
                .findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
        assertTrue(AtController.isAgreedPrompt());

        answer.set(null);
        AtApiUtils.postString(url, record, answer::set, answer::set);
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(0, ((JSONObject) answer.get()).getInt("code"));
    }

    @Test
    public void cacheStartedByTheAppKeepsTheNewest500Entries() {
        for (int i = 0; i <= 500; i++) {
            CacheManager.putCache("feed", String.valueOf(i), "page " + i, i);
        }
        assertNull(CacheManager.getCache("feed", "0"));
        assertEquals("page 500", CacheManager.getCache("feed", "500").content);
    }

    @Test
    public void routerStartsTheScreenItsCallerNames() {
        Application app = RuntimeEnvironment.getApplication();
        AtActivityManager.search(app, "news");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taldalia.avatar.activity.discover.SearchActivity",
                started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("query"));

        UserEvalVipReduction refused = new UserEvalVipReduction();
        refused.state = UserEvalVipReduction.REFUSE;
        AtActivityManager.goToActivityByEvalState(app, refused);
        assertEquals("com.taldalia.avatar.user.AtHighPraiseChkFailActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
