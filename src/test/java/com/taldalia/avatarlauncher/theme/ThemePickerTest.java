/*
 * Drives the theme and wallpaper picker against a live Launcher under Robolectric and checks
 * results through pixels the launcher actually draws. Before each test, homeScreen clears the
 * download folders, installs one app, "Maps", and builds the launcher. downloadedTheme then copies
 * a theme zip into the folder the picker lists. The picker fills its lists and the launcher
 * redraws icons only after main-looper work, so child counts and tile colours are polled through
 * settle. tileColour reads one pixel of an icon and is public static, like emptyDownloads and
 * applyStoreTheme.
 */
package com.taldalia.avatarlauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.common.download.d.DownloadConstants;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.StartActivity;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherTest;
import com.taldalia.avatarlauncher.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The theme and wallpaper picker (TaldaliaThemeActivity) beside the running home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemePickerTest {

    private Application app;
    private Launcher launcher;

    @Before
    public void homeScreen() throws Exception {
        AppStart.standIn();
        app = RuntimeEnvironment.getApplication();
        // The folders persist on the host disk, so a theme left by an earlier test would add a
        // tile and break the single-child counts that several tests wait for.
        emptyDownloads();
        HostApps.install(app, "com.example.maps", "Maps");
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    static void settle(BooleanSupplier until) throws InterruptedException {
        // The deadline is wall-clock time, not looper time. Each pass advances the looper 30 ms
        // and also sleeps 30 ms of real time so work on other threads can finish, which gives
        // roughly 666 passes.
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        // Checks once more so that a timeout fails the test here, instead of letting later
        // assertions run against a half-drawn state.
        assertTrue(until.getAsBoolean());
    }

    /** The store's download folders (kept on the host's disk from test to test) start empty. */
    public static void emptyDownloads() {
        for (String dir : new String[] {DownloadConstants.THEME_DIR, DownloadConstants.WALLPAPER_DIR}) {
            // listFiles gives null when the folder does not exist yet; the loop condition then
            // simply does nothing.
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** A theme zip of the stand-in store, as the store downloads it into the theme folder. */
    static File downloadedTheme(String name) throws Exception {
        File dir = new File(DownloadConstants.THEME_DIR);
        // The folder may not exist on a first run, since emptyDownloads only deletes files.
        dir.mkdirs();
        File zip = new File(dir, name);
        // REPLACE_EXISTING lets the same zip be copied again by a later test or call.
        Files.copy(new File("stubs/server/data/themes/files/" + name).toPath(), zip.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return zip;
    }

    /** The colour of an app's home-screen icon on its theme tile, above the shrunk app icon. */
    public static int tileColour(Launcher launcher, String title) {
        View v = LauncherTest.iconOf(launcher, title);
        if (v == null) {
            // 0 marks an absent icon. It can never equal the opaque colours compared against it,
            // so settle keeps waiting instead of throwing.
            return 0;
        }
        // Index 1 of the compound drawables is the top drawable, the icon drawn above the label.
        Bitmap icon = ((BitmapDrawable) ((TextView) v).getCompoundDrawables()[1]).getBitmap();
        // Samples the middle column one twentieth of the way down; for a 96-pixel icon that is
        // pixel (48, 4).
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 20);
    }

    /** The store's purple theme_1 applied as the store's SET_THEME relay asks; the app's icon redrawn in it. */
    public static void applyStoreTheme(Launcher launcher, String title) throws Exception {
        // setPackage limits delivery to this app's own receivers, and themeDir carries the path of
        // the copied zip.
        launcher.sendBroadcast(new Intent("com.taldalia.avatarlauncher.action.REFRESH_THEME")
                .setPackage(launcher.getPackageName()).putExtra("themeDir", downloadedTheme("theme_1.zip").getPath()));
        // Returns only once the tile shows the theme's colour, so callers may assume the theme is
        // applied.
        settle(() -> tileColour(launcher, title) == 0xFF8E24AA);
    }

    private TaldaliaThemeActivity picker(int type) {
        // type selects the tab: the tests pair 0 with the theme lists and 1 with the wallpaper
        // lists.
        return Robolectric.buildActivity(TaldaliaThemeActivity.class,
                new Intent(app, TaldaliaThemeActivity.class).putExtra("type", type)).setup().get();
    }

    @Test
    public void appliedThemeRedrawsTheLaunchersIconsAndIsShownAsTheActiveOne() throws Exception {
        // Maps starts with a colour other than the theme's, which makes the later redraw
        // observable.
        assertEquals(0xFF00897B, tileColour(launcher, "Maps"));
        File theme = downloadedTheme("theme_1.zip");
        TaldaliaThemeActivity picker = picker(0);
        ViewGroup downloaded = picker.findViewById(R.id.online_theme_list);
        settle(() -> downloaded.getChildCount() == 1);

        downloaded.getChildAt(0).performClick();
        // Picking a theme closes the picker at once; the launcher's redraw is awaited separately.
        assertTrue(picker.isFinishing());
        settle(() -> tileColour(launcher, "Maps") == 0xFF8E24AA);
        assertEquals(theme.getPath(), ThemeManager.getInstance().getCurrentThemeSource());

        TaldaliaThemeActivity again = picker(0);
        ViewGroup list = again.findViewById(R.id.online_theme_list);
        settle(() -> list.getChildCount() == 1);
        View tile = list.getChildAt(0);
        // A fresh picker puts the select mark on the applied theme.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.select).getVisibility());
        tile.performLongClick();
        // Long-pressing the applied theme keeps delete hidden, whereas
        // longPressDeletesADownloadedTheme shows it for a theme that is not applied.
        assertEquals(View.GONE, tile.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void theBuiltInThemeIsMarkedActiveOnTheFirstStart() throws Exception {
        ViewGroup builtIn = picker(0).findViewById(R.id.build_in_theme_list);
        settle(() -> builtIn.getChildCount() == 1);
        View tile = builtIn.getChildAt(0), mark = tile.findViewById(R.id.select);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Real rendering relies on the class's NATIVE graphics mode. Comparing the mark's centre
        // with the tile's centre shows the mark is really drawn, not merely flagged visible.
        Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        assertNotEquals(drawn.getPixel(tile.getWidth() / 2, tile.getHeight() / 2),
                drawn.getPixel(mark.getLeft() + mark.getWidth() / 2, mark.getTop() + mark.getHeight() / 2));
    }

    @Test
    public void anAppsInstalledShortcutShowsItsOwnIconInTheAppliedTheme() throws Exception {
        applyStoreTheme(launcher, "Maps");
        installRedNote();
        Bitmap icon = ((BitmapDrawable) ((TextView) LauncherTest.iconOf(launcher, "Note")).getCompoundDrawables()[1]).getBitmap();
        // Note's own red survives at the icon's centre while the top strip sampled by tileColour
        // carries the theme's purple.
        assertEquals(0xFFE53935, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(0xFF8E24AA, tileColour(launcher, "Note"));
    }

    @Test
    public void anInstalledShortcutKeepsItsOwnIconInTheNextThemeAndAfterARestart() throws Exception {
        // Reverses the order of the previous test: the shortcut exists before the theme changes.
        installRedNote();
        applyStoreTheme(launcher, "Maps");
        // A second Launcher is built from what the first one stored, so the loop checks both the
        // live redraw and the reloaded state.
        Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
        for (Launcher home : new Launcher[] {launcher, restarted}) {
            Bitmap icon = ((BitmapDrawable) ((TextView) LauncherTest.iconOf(home, "Note")).getCompoundDrawables()[1]).getBitmap();
            assertEquals(0xFFE53935, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            assertEquals(0xFF8E24AA, tileColour(home, "Note"));
        }
    }

    /** Installs a shortcut "Note" with its own red bitmap, as an app asks through INSTALL_SHORTCUT. */
    private void installRedNote() {
        // A flat square, so every pixel of its own icon is the same red.
        Bitmap own = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        own.eraseColor(0xFFE53935);
        app.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/note")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note").putExtra(Intent.EXTRA_SHORTCUT_ICON, own));
        // The broadcast is delivered through the main looper, so the looper must idle before
        // Note's icon exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeletesADownloadedTheme() throws Exception {
        File theme = downloadedTheme("theme_2.zip");
        TaldaliaThemeActivity picker = picker(0);
        ViewGroup downloaded = picker.findViewById(R.id.online_theme_list);
        settle(() -> downloaded.getChildCount() == 1);
        View tile = downloaded.getChildAt(0);

        tile.performLongClick();
        View delete = tile.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // No wait is needed: the file and the tile are both gone right after the click.
        assertFalse(theme.exists());
        assertEquals(0, downloaded.getChildCount());
    }

    @Test
    public void aDownloadedWallpaperIsListedBesideOneStillDownloading() throws Exception {
        File dir = new File(DownloadConstants.WALLPAPER_DIR);
        dir.mkdirs();
        Files.copy(new File("stubs/server/data/themes/files/wallpaper_1.png").toPath(), new File(dir, "wallpaper_1.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Four bytes that only begin a PNG. The test expects the picker to skip this file, leaving
        // wallpaper_1 as the one tile.
        Files.write(new File(dir, "wallpaper_2.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ViewGroup downloaded = picker(1).findViewById(R.id.online_wallpaper_list);
        settle(() -> downloaded.getChildCount() == 1);
    }

    @Test
    public void builtInWallpaperIsSetTheLauncherHearsItAndTheOnlineTileOpensTheStore() throws Exception {
        TaldaliaThemeActivity picker = picker(1);
        ViewGroup builtIn = picker.findViewById(R.id.build_in_wallpaper_list);
        // Checked without settling, so this list is filled by the time setup returns.
        assertEquals(2, builtIn.getChildCount());

        builtIn.getChildAt(0).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        settle(() -> {
            Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
            return set != null && set.getPixel(set.getWidth() / 2, set.getHeight() / 2) == 0xFF3949AB;
        });
        Intent heard = null;
        // Keeps the last broadcast with the wallpaper-set action; heard stays null if none was
        // sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            heard = "com.taldalia.avatarlauncher_wallpaper_set".equals(sent.getAction()) ? sent : heard;
        }
        boolean toLauncher = false;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(heard)) {
            // Launcher's receivers are nested classes named Launcher$…, which is how the
            // launcher's own listener is recognised.
            toLauncher |= receiver.getClass().getName().startsWith(Launcher.class.getName() + "$");
        }
        assertTrue(toLauncher);

        // The agreement flag is set before the store tile is tapped; the tap is then expected to
        // start StartActivity with type 1.
        AppPrefs.getInstance().setAgreeAccessAvatar();
        ((ViewGroup) picker.findViewById(R.id.master_wallpaper_list)).getChildAt(0).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra("type", 0));
    }
}
