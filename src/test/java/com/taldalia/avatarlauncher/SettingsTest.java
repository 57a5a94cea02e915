package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import base.common.download.d.DownloadConstants;
import base.common.download.e.DownloadUtils;
import base.common.download.services.DownloadService;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.appwidget.msgsetting.MsgSettingActivity;
import com.taldalia.avatar.appwidget.msgsetting.ProductIntroActivity;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.user.AtUserLoginActivity;
import com.taldalia.avatar.utils.update.DownloadList;
import com.taldalia.avatarlauncher.camera.CameraView;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendAppActivity;
import com.taldalia.avatarlauncher.guide.GuideActivity;
import com.taldalia.avatarlauncher.guide.GuideKeys;
import com.taldalia.avatarlauncher.guide.GuideManager;
import com.taldalia.avatarlauncher.homepolicy.HomePolicy;
import com.taldalia.avatarlauncher.theme.TaldaliaThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher's settings: the menu's results, desktop settings, home prompts, the update check and install, the colour picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest {

    /**
     * Signature the installed app is given by installed(); downloaded() gives the archive either
     * this one or another, and the install test expects an install only when they match.
     */
    private static final Signature APP_SIGNER = new Signature("0a0b0c0d");

    /**
     * The Robolectric application, fetched again before each test; most assertions read started
     * activities, services and broadcasts from its shadow.
     */
    private Application app;

    @Before
    public void host() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        update().delete();
    }

    /**
     * Polls until the condition holds or 30 seconds of wall time pass; each round advances the
     * main looper by 30 ms and then sleeps 30 ms, so both main-thread tasks and background work
     * such as network and downloads can progress. It returns quietly on timeout, leaving the
     * caller's next assertion to fail.
     */
    private static void settle(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /**
     * Builds and fully sets up a Launcher, then drains the main looper so tasks posted during
     * start-up have run before the test looks at it.
     */
    private Launcher launcher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** The menu key opens the settings menu; a tap on the row answers the launcher with the row's result. */
    private Intent answer(Launcher launcher, int row) {
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The launcher starts the menu for a result; the recorded request intent is what later
        // routes the result back.
        Intent menu = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), menu.getComponent().getClassName());
        // The same start may also sit in the plain started-activity queue; removing it there makes
        // the final getNextStartedActivity return what the launcher starts after the result, not
        // the menu.
        if (menu.filterEquals(shadowOf(launcher).peekNextStartedActivity())) {
            shadowOf(launcher).getNextStartedActivity();
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, menu).setup().get();
        settings.findViewById(row).performClick();
        // The tapped row must finish the menu, so its result code and intent are the ones that row
        // set.
        assertTrue(settings.isFinishing());
        // Delivers the menu's result to the launcher as if the menu had returned, then drains the
        // looper so the launcher's handling has run; the returned intent is null when the row
        // leads to no activity start.
        shadowOf(launcher).receiveResult(menu, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachSettingsEntryMakesTheLauncherStartWhatItMeans() {
        Launcher launcher = launcher();
        Intent theme = answer(launcher, R.id.theme_setting);
        assertEquals(TaldaliaThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The theme screen must be opened with its "type" extra set to 0; -1 as default tells a
        // missing extra apart.
        assertEquals(0, theme.getIntExtra("type", -1));
        assertEquals(Settings.ACTION_SETTINGS, answer(launcher, R.id.system_setting).getAction());
        assertEquals("com.taldalia.avatar.user.AtUserLoginActivity", answer(launcher, R.id.login_setting).getComponent().getClassName());
        assertEquals("com.taldalia.avatar.share.ShareQueryActivity", answer(launcher, R.id.share_setting).getComponent().getClassName());
        // The widget row starts no activity; it must instead send Launcher.ACTION_WIDGET_QUERY,
        // looked for among every broadcast sent so far.
        assertNull(answer(launcher, R.id.widget_setting));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Launcher.ACTION_WIDGET_QUERY.equals(i.getAction())));
        // The multi-app row also starts nothing; its effect is the launcher's all-multi-app state.
        assertNull(answer(launcher, R.id.multiapp_setting));
        assertTrue(launcher.isAllMultiAppShown());
        assertEquals(DesktopSettingActivity.class.getName(), answer(launcher, R.id.set_deflaut_button).getComponent().getClassName());

        // The desktop-setting action can also arrive as a broadcast limited to this package, and
        // the launcher must answer it by starting DesktopSettingActivity.
        app.sendBroadcast(new Intent("com.taldalia.avater.action.gotoDesktopSetting").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DesktopSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeLollipopTheMultiAppEntryShowsAllMultiApps() {
        Launcher launcher = launcher();
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Intent menu = shadowOf(launcher).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, menu).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to KitKat only around the click and restored in finally, so the change
        // can't leak into later tests even when the click throws. The menu's result is never
        // handed to the launcher here, so the assertion shows the menu itself makes all multi-apps
        // show on this branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            settings.findViewById(R.id.multiapp_setting).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isAllMultiAppShown());
    }

    @Test
    public void backOnTheSignInsConsentPromptClosesTheSignInAsARefusalDoes() {
        Intent login = answer(launcher(), R.id.login_setting);
        // Clearing the preferences after the launcher's part drops the recorded consent, so the
        // sign-in screen opens its consent dialog; back on that dialog must finish the sign-in.
        AppPrefs.getInstance().clearAll();
        Activity signIn = Robolectric.buildActivity(AtUserLoginActivity.class, login).setup().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void theMoreItemOpensItsGuideOnceThenItself() {
        Launcher launcher = launcher();
        ShortcutInfo more = new ShortcutInfo();
        // A shortcut whose component has MORE_HOST as both package and class stands for the
        // launcher's more item.
        more.setActivity(new ComponentName(LauncherConfig.MORE_HOST, LauncherConfig.MORE_HOST), 0);
        View item = launcher.createShortcut(more);
        item.performClick();
        // The first tap goes to the guide, requested with code 30, rather than to the
        // recommendation screen.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(30, started.requestCode);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started.intent).setup().get();
        assertEquals("More apps", ((TextView) guide.findViewById(R.id.moduleName)).getText().toString());
        guide.findViewById(R.id.enterModule).performClick();
        // Passing the guide's result back must record MORE_KEY as shown and start
        // RecommendAppActivity.
        shadowOf(launcher).receiveResult(started.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        assertTrue(GuideManager.getInstance().isGuideShown(GuideKeys.MORE_KEY));
        assertEquals(RecommendAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the guide recorded as shown, a second tap starts RecommendAppActivity directly.
        item.performClick();
        assertEquals(RecommendAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockHomeSwitchIsStoredAndReadBack() {
        Activity settings = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        Switch lock = settings.findViewById(R.id.switch_status);
        assertFalse(lock.isChecked());
        // The click goes to the row, not the switch; the row must flip the switch.
        settings.findViewById(R.id.settings_lock_home).performClick();
        assertTrue(lock.isChecked());

        // Re-initialising HomePolicy reads the value back from storage, showing the row stored it
        // instead of only flipping the widget; a fresh activity must show it checked too.
        HomePolicy.getInstance().init(app);
        assertTrue(HomePolicy.getInstance().isLockHomeEnabled());
        Switch again = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get().findViewById(R.id.switch_status);
        assertTrue(again.isChecked());
    }

    @Test
    public void lockHomeOffClearsThePreferredHome() {
        Activity settings = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_lock_home).performClick();
        // With the lock on, a launcher start must register this package's Launcher as a preferred
        // activity, read back as the first entry.
        launcher();
        java.util.List<ComponentName> homes = new java.util.ArrayList<>();
        app.getPackageManager().getPreferredActivities(new java.util.ArrayList<>(), homes, app.getPackageName());
        assertEquals(Launcher.class.getName(), homes.get(0).getClassName());

        settings.findViewById(R.id.settings_lock_home).performClick();
        // Turning the lock off must clear every preferred activity of the package, so the returned
        // count is 0.
        assertEquals(0, app.getPackageManager().getPreferredActivities(new java.util.ArrayList<>(), homes, app.getPackageName()));
    }

    @Test
    public void desktopSettingsOpenTheMessageCentreAndTheProductIntro() {
        Activity settings = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_abouts_applications_infocenter).performClick();
        assertEquals(MsgSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.settings_abouts_product).performClick();
        assertEquals(ProductIntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whileAnotherAppIsHomeTheLauncherPromptsThreeTimesADay() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.home";
        other.activityInfo.name = "com.example.home.Home";
        other.activityInfo.applicationInfo = new ApplicationInfo();
        // Another package now answers the HOME intent, so this launcher isn't the only home.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        HomePolicy.getInstance().init(app);
        int prompts = 0;
        // Four launcher starts, each draining every started activity and counting chooser intents;
        // the fourth start must not prompt, so the total is 3, not 4.
        for (int i = 0; i < 4; i++) {
            Robolectric.buildActivity(Launcher.class).setup();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                prompts += Intent.ACTION_CHOOSER.equals(started.getAction()) ? 1 : 0;
            }
        }
        assertEquals(3, prompts);
    }

    /** The installed app's version and signer, as the device has them. */
    private void installed(int versionCode) {
        // Changes the package manager's own record for this package, so the update check sees this
        // version code and APP_SIGNER.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo own = pm.getInternalMutablePackageInfo(app.getPackageName());
        own.versionCode = versionCode;
        own.signatures = new Signature[] {APP_SIGNER};
    }

    /** Where the served update downloads to. */
    private static File update() throws Exception {
        String url = AppStart.standIn().url() + "/files/avatarlauncher-1.0.1.apk";
        // The download record is found or created by URL and version, so every call yields the
        // same file path; host() deletes that file and downloaded() fills it.
        return DownloadUtils.getDownloadFile(DownloadList.findOrCreate(url, "1.0.1"));
    }

    /** The update as downloaded, signed by the given signer (the host can't read an APK's signature). */
    private File downloaded(Signature signer) throws Exception {
        File file = update();
        // the download folders were fixed under the first test's storage, as a process fixes them once
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadConstants.DOWNLOAD_ROOT).getParentFile().toPath());
        file.getParentFile().mkdirs();
        // The stub server's real APK bytes are copied in, replacing any earlier copy.
        Files.copy(new File("stubs/server/data/files/avatarlauncher-1.0.1.apk").toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 2;
        archive.signatures = new Signature[] {signer};
        // Archive info is registered under this exact absolute path, giving the same package,
        // version 2 and the chosen signer; the install step reads it from there.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        return file;
    }

    /**
     * Opens the product intro, taps its check button and waits for either an offer dialog or a
     * toast; it returns the latest alert dialog, which is null when only a toast appeared.
     */
    private AlertDialog checkForUpdate() throws Exception {
        Activity intro = Robolectric.buildActivity(ProductIntroActivity.class).setup().get();
        intro.findViewById(R.id.checkUpgradeBtn).performClick();
        settle(() -> ShadowAlertDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void updateCheckSaysUpToDateForTheServedVersion() throws Exception {
        // Installed version 2 equals the served archive's version, so no dialog appears and the
        // toast must carry exactly the up-to-date text.
        installed(2);
        assertNull(checkForUpdate());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedByTheEngine() throws Exception {
        // Installed version 1 is below the served version, so the check must offer the update.
        installed(1);
        AlertDialog dialog = checkForUpdate();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other services may have been started first; the loop skips ahead to the first
        // DownloadService start.
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download request must carry type 6.
        assertEquals(6, download.getIntExtra("type", -1));

        // the engine downloads it; its notification's tap installs it
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        settle(() -> notifications.getActiveNotifications().length > 0 && "下载完成".equals(
                notifications.getActiveNotifications()[0].getNotification().extras.getString(android.app.Notification.EXTRA_TEXT)));
        android.app.PendingIntent tap = notifications.getActiveNotifications()[0].getNotification().contentIntent;
        // The notification's tap must be an immutable PendingIntent whose intent has type 15, the
        // same type the install request below uses.
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(15, shadowOf(tap).getSavedIntent().getIntExtra("type", -1));
    }

    @Test
    public void aDownloadedUpdateInstallsOnlyWhenSignedLikeTheApp() throws Exception {
        installed(1);
        File apk = downloaded(APP_SIGNER);
        // With a matching signed copy already at the download path, accepting the offer must
        // install at once: an ACTION_VIEW for the APK MIME type through a content URI.
        checkForUpdate().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        // The same file is re-registered with another signer and the type-15 install request is
        // sent straight to the service with the file's path; no activity may start.
        downloaded(new Signature("0e0f"));
        Robolectric.buildService(DownloadService.class,
                new Intent(app, DownloadService.class).putExtra("type", 15).putExtra("download", apk.getPath()))
                .create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSystemStartIsResentAsAStickySystemReady() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // A null receiver makes registerReceiver return the current sticky intent, so a non-null
        // result shows boot completion left a sticky SYSTEM_READY broadcast.
        assertNotNull(app.registerReceiver(null, new IntentFilter("com.taldalia.avatarlauncher.SYSTEM_READY")));
    }

    /** An NV21 frame whose upper rows are red and lower rows blue. */
    private static byte[] redOverBlue(int width, int height) {
        // NV21 is a full-size luma plane followed by interleaved chroma at half height, so the
        // frame is width*height*3/2 bytes; 320x240 gives 115200.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            // Each luma row is filled with one value, rows above height/2 with one value and the
            // rest with another.
            java.util.Arrays.fill(frame, y * width, (y + 1) * width, (byte) (y < height / 2 ? 82 : 41));
        }
        // Each chroma row covers two pixel rows, so its first height/4 rows match the image's
        // upper half; each byte pair is one sample for a 2x2 pixel block.
        for (int row = 0; row < height / 2; row++) {
            boolean red = row < height / 4;
            for (int i = 0; i < width; i += 2) {
                frame[width * height + row * width + i] = (byte) (red ? 240 : 110);
                frame[width * height + row * width + i + 1] = (byte) (red ? 90 : 240);
            }
        }
        return frame;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerReportsTheColourAtThePickedPoint() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        CameraView view = new CameraView(host);
        // The view is laid out at 1080x1440, the same size passed to surfaceChanged below.
        root.addView(view, new FrameLayout.LayoutParams(1080, 1440));
        host.setContentView(root);
        final int[] colour = {0};
        view.setOnColorStatusChange(c -> colour[0] = c);
        view.surfaceCreated(view.getHolder());
        // the host's SurfaceView holder has no surface; the device's has one
        android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));
        // A proxy holder returns the real Surface for getSurface and null for every other method.
        view.surfaceChanged((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> "getSurface".equals(method.getName()) ? surface : null),
                0, 1080, 1440);
        // The private camera field is read so its shadow can feed preview frames.
        Camera camera = ReflectionHelpers.getField(view, "camera");

        // The pick point arrives as a broadcast with msg_x and msg_y. Both picks share y 300, yet
        // x 900 must yield red and x 100 blue, so the picked point's x decides which half of the
        // frame is sampled.
        app.sendBroadcast(new Intent("com.android.action.COLOR_CHOICE_NEW_BROADCAST").putExtra("msg_x", 900).putExtra("msg_y", 300));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokePreviewCallback(redOverBlue(320, 240));
        assertTrue(Integer.toHexString(colour[0]), Color.red(colour[0]) > 200 && Color.blue(colour[0]) < 80);

        // A wall-clock pause of 250 ms, without advancing the looper, comes between the two picks.
        Thread.sleep(250);
        app.sendBroadcast(new Intent("com.android.action.COLOR_CHOICE_NEW_BROADCAST").putExtra("msg_x", 100).putExtra("msg_y", 300));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokePreviewCallback(redOverBlue(320, 240));
        assertTrue(Integer.toHexString(colour[0]), Color.blue(colour[0]) > 200 && Color.red(colour[0]) < 80);
    }
}
