package com.taldalia.avatar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Boots the app through the host start: the manifest's launcher activity by default, or the
 * activity or action named by -Dstart=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsTheAppAndShowsItsFirstScreen() throws Exception {
        Activity activity = AppStart.start(System.getProperty("start"));
        assertNotNull(activity.getApplication());
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
        assertTrue(activity.hasWindowFocus() || !activity.isFinishing());
    }
}
