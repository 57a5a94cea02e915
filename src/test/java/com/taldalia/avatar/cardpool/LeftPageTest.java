package com.taldalia.avatar.cardpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.HomeActivity;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The left page (HomeActivity with the card pool) as the Launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class LeftPageTest {

    @Before
    public void agreedOnWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    /** Runs the main thread while the stand-in server answers, until the condition holds (30 s at most). */
    static void settle(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /** HomeActivity started as the Launcher starts it, its feed loaded. */
    static Activity openLeftPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("com.taldalia.launcher", "slide_to_left");
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle(() -> modules().size() > 0);
        return home;
    }

    /** The module of each recommended card the feed holds, in order. */
    static List<String> modules() {
        List<String> modules = new ArrayList<>();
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
        assertEquals(List.of("listnews", "news", "video", "image", "joke"), modules().subList(0, 5));
        settle(() -> AppStart.texts(list).contains("每日一图"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.show(home, "HomeActivity");
        List<String> texts = AppStart.texts(list);
        assertTrue(texts.toString(), texts.contains("城市地铁新线今日开通"));
        assertTrue(texts.toString(), texts.contains("每日一图"));
    }
}
