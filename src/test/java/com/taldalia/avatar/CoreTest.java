package com.taldalia.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.taldalia.avatarlauncher.LauncherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app core: start-up through the Application class, the key-value cache, the router. */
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
