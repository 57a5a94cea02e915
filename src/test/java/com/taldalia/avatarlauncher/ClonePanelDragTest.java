/*
 * Drags an app clone from the launcher's multi-app panel and checks the desktop drop target. Each
 * test installs sample host apps, starts the launcher, asserts a LibCore call on the sample maps
 * APK succeeds, gets a maps clone for user 0, and opens the panel. The DragTest helpers press an
 * icon, then release over a view's centre. A clone with no home-screen icon gets one shortcut when
 * dropped on the target; a clone that already has one is not offered it.
 */
package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lh.magic.client.core.LibCore;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A clone dragged from the clone panel onto the drop-target bar's desktop target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClonePanelDragTest {

    /**
     * Depth-first search returning the first shown view tagged with MultiAppShortcutInfo, or null
     * when none is visible; isShown skips icons in hidden containers.
     */
    private static View cloneIcon(View v) {
        if (v.getTag() instanceof MultiAppShortcutInfo && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cloneIcon(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCloneDroppedOnTheDesktopTargetGetsAHomeScreenShortcut() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        assertTrue(LibCore.get().b("/data/app/com.example.maps/base.apk", 0).a);
        ApkItem clone = launcher.getModel().addClone("com.example.maps", 0);
        launcher.showAllMultiApp();
        DragTest.idle(100);
        View icon = cloneIcon(launcher.findViewById(R.id.all_multi_app));
        assertNotNull(icon);

        DragTest.press(launcher, icon);
        View desktop = launcher.findViewById(R.id.desktop_target_text);
        assertTrue(desktop.isShown());
        DragTest.release(launcher, DragTest.center(launcher, desktop));
        // Counting model items with the clone's title shows the drop added exactly one shortcut
        // and no duplicate.
        assertEquals(launcher.getString(R.string.add_shortcut), ShadowToast.getTextOfLatestToast());
        int shortcuts = 0;
        for (ItemInfo item : launcher.getModel().items) {
            if (clone.getTitle().equals(String.valueOf(item.title))) {
                shortcuts++;
            }
        }
        assertEquals(1, shortcuts);
        assertNotNull(LauncherTest.iconOf(launcher, clone.getTitle()));
    }

    @Test
    public void aCloneWithAHomeIconIsNotOfferedTheDesktopTarget() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        assertTrue(LibCore.get().b("/data/app/com.example.maps/base.apk", 0).a);
        // The add broadcast, sent to the launcher's own package for the same package and user 0,
        // gives the clone its home icon before the panel opens.
        launcher.sendBroadcast(new Intent("com.taldalia.avatarlauncher.lib.add").setPackage(launcher.getPackageName())
                .putExtra("package", "com.example.maps").putExtra("_VA_|_user_id_", 0));
        DragTest.idle(100);
        launcher.showAllMultiApp();
        DragTest.idle(100);
        DragTest.press(launcher, cloneIcon(launcher.findViewById(R.id.all_multi_app)));
        // The drag still starts, but the desktop target stays hidden for a clone that already has
        // a home icon.
        assertFalse(launcher.findViewById(R.id.desktop_target_text).isShown());
    }
}
