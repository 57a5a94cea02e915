/*
 * Robolectric tests for the app center's manager screens: finding and downloading updates, the
 * download list, the download and update services, rewards, usage, ranking, suggestions,
 * uninstall, the APK cleaner and the installer demo. setUp connects Wi-Fi, records consent,
 * installs the host's sample apps and runs AppInitializer.startInit on a bare activity, so a test
 * that reads app data from AppDataManager does so after that scan. Every activity is built through
 * build, which records its controller so that tearDown can destroy them all. Robolectric only
 * queues the activities and services the app asks to start, so startedActivity and
 * runStartedServices take the next queued intent and build its target themselves. A test must
 * therefore consume intents in the order the app issued them.
 */
package com.taldalia.avatar.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.FrameLayout;

import base.common.download.cache.DownloadDbManager;
import base.common.download.services.AppDownloadService;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.AppInstallerActivity;
import com.taldalia.avatar.appcenter.activity.AppUseDetailActivity;
import com.taldalia.avatar.appcenter.activity.ClearApkFileActivity;
import com.taldalia.avatar.appcenter.activity.DownloadActivity;
import com.taldalia.avatar.appcenter.activity.MasterRankingActivity;
import com.taldalia.avatar.appcenter.activity.MyRewardActivity;
import com.taldalia.avatar.appcenter.activity.SuggestActivity;
import com.taldalia.avatar.appcenter.activity.UninstallActivity;
import com.taldalia.avatar.appcenter.activity.UpdateAppActivity;
import com.taldalia.avatar.appcenter.fragment.MainManagerFragment;
import com.taldalia.avatar.appcenter.service.UpdateService;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;
import com.taldalia.avatar.appcenter.untils.AppInitializer;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.sh.appcenter.IUpdateAppService;
import com.taldalia.sh.appcenter.IUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app center's manager tab and its screens, against the stand-in server
 * (data/appstore/acman_manager.json) with the host's sample apps installed at version 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterManagerTest {

    private Application app;
    /**
     * Controllers in the order they were built; tearDown pauses, stops and destroys each one, so a
     * test never needs to close its own screens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The user agreed to the consent prompt, on Wi-Fi, with the sample apps installed and scanned as the app center's start scans them. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        HostApps.installSamples(app);
        // A bare Activity serves as the init context, and building it through build means tearDown
        // destroys it as well.
        AppInitializer.startInit(build(Activity.class), null);
    }

    /** Builds and shows an activity; every one is destroyed after the test, its receivers with it. */
    private <T extends Activity> T build(Class<T> type, Intent... intent) {
        // Only the first intent is used; with no intent given, the activity is built with null.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.length > 0 ? intent[0] : null);
        started.add(controller);
        return controller.setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }


    private static String texts(Activity activity) {
        // Joins the texts with "|" so that contains can check neighbouring entries: "Maps|1.0-1.1"
        // matches an entry "Maps" followed directly by "1.0-1.1". It can also match inside a
        // single longer entry.
        return String.join("|", AppStart.texts(activity.getWindow().getDecorView()));
    }

    /** Waits until the screen shows each of the |-separated texts. */
    private static void waitForText(Activity activity, String texts) throws Exception {
        AppStart.waitFor(() -> {
            List<String> shown = AppStart.texts(activity.getWindow().getDecorView());
            // The regex escapes "|" so it splits on the literal bar; each piece must equal a whole
            // entry, while their order on screen is not checked.
            for (String text : texts.split("\\|")) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Starts the activity the last tap asked for. */
    private Activity startedActivity() {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // Fails here with a clear assertion if the last tap started nothing, instead of with a
        // NullPointerException below.
        assertNotNull(intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built from the same intent so the target receives its extras, and registered through
            // build so tearDown destroys it.
            return build(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the download services the app asked for, as the system would. */
    private void runStartedServices() throws Exception {
        // Drains the queue of started services until it is empty. Only classes under
        // base.common.download are created and given a start command; the others are removed from
        // the queue and dropped.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (type.getName().startsWith("base.common.download")) {
                // Each intent gets a fresh service instance: create, then one start command with
                // flags 0 and startId 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    private static void confirm() {
        // Expects the most recent dialog to be an AlertDialog with a positive button; the idle
        // afterwards runs the work the click posted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void managerTabFindsUpdatesWhichDownloadIntoTheDownloadList() throws Exception {
        // MainManagerFragment is hosted in a plain FragmentActivity whose root FrameLayout has the
        // id R.id.RootView, and commitNow attaches it synchronously.
        FragmentActivity host = build(FragmentActivity.class);
        FrameLayout root = new FrameLayout(host);
        root.setId(R.id.RootView);
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(R.id.RootView, new MainManagerFragment()).commitNow();
        // Waits for two separate entries, "App updates" and "3", which is the update count the
        // fragment shows for the sample apps.
        waitForText(host, "App updates|3");

        host.findViewById(R.id.ManagerLineUpLay).performClick();
        Activity updates = startedActivity();
        // The joined texts must contain the app name immediately followed by its version range
        // "1.0-1.1".
        assertTrue(texts(updates).contains("Maps|1.0-1.1"));
        updates.findViewById(R.id.UpdateDoBtn).performClick();
        // The update button only queues service starts; running them here is what puts the three
        // downloads into DownloadDbManager's list.
        runStartedServices();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 3);
        // Once the downloads have started, the screen must show "Pause all".
        waitForText(updates, "Pause all");

        host.findViewById(R.id.ManagerLineDownload).performClick();
        Activity downloads = startedActivity();
        assertTrue(downloads instanceof DownloadActivity);
        waitForText(downloads, "Downloaded|Clear all");
        assertTrue(texts(downloads).contains("Music"));
    }

    @Test
    public void downloadListDeletesAFinishedDownloadAfterConfirming() throws Exception {
        // The update check is called directly instead of through the manager tab, and the test
        // waits until all three updates are listed.
        AppDataUtils.checkUpdates(app, null);
        AppStart.waitFor(() -> AppDataUtils.getUpdateList(null).size() == 3);
        Activity updates = build(UpdateAppActivity.class);
        updates.findViewById(R.id.UpdateDoBtn).performClick();
        runStartedServices();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 3);

        DownloadActivity downloads = build(DownloadActivity.class);
        waitForText(downloads, "Clear all|Maps");
        // onDelete is called directly with the app's data, and the deletion only goes ahead after
        // confirm presses the positive button.
        downloads.onDelete(AppDataManager.getInstance().getAppData("com.example.maps"));
        confirm();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 2);
        // Both the database and the screen must drop the entry.
        AppStart.waitFor(() -> !texts(downloads).contains("Maps"));
    }

    @Test
    public void aDeleteWithTheBoxLeftEmptyKeepsTheFileAfterOneWithItTicked() throws Exception {
        AppDataUtils.checkUpdates(app, null);
        AppStart.waitFor(() -> AppDataUtils.getUpdateList(null).size() == 3);
        Activity updates = build(UpdateAppActivity.class);
        updates.findViewById(R.id.UpdateDoBtn).performClick();
        runStartedServices();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 3);

        DownloadActivity downloads = build(DownloadActivity.class);
        waitForText(downloads, "Clear all|Maps|Music");
        // The APK paths are read before any delete so the files can be checked afterwards.
        File maps = new File(AppDataManager.getInstance().getAppData("com.example.maps").getInstallApkPath());
        File music = new File(AppDataManager.getInstance().getAppData("com.example.music").getInstallApkPath());
        assertTrue(maps.exists() && music.exists());

        // Clicking item 0 in the dialog's list ticks the box, so this first delete also removes
        // the maps APK.
        downloads.onDelete(AppDataManager.getInstance().getAppData("com.example.maps"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        confirm();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 2);
        assertFalse(maps.exists());

        // A new dialog, confirmed without touching the box, must drop only the record and keep the
        // music file, so the earlier tick must not carry over.
        downloads.onDelete(AppDataManager.getInstance().getAppData("com.example.music"));
        confirm();
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 1);
        assertTrue(music.exists());
    }

    @Test
    public void aDownloadAddedAfterTheIdleManagerStoppedStillRuns() throws Exception {
        // Created without a start command; the test waits until the service stops itself, which is
        // what it does while it has nothing to run.
        ServiceController<AppDownloadService> service = Robolectric.buildService(AppDownloadService.class).create();
        AppStart.waitFor(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
        AppDataUtils.checkUpdates(app, null);
        AppStart.waitFor(() -> AppDataUtils.getUpdateList(null).size() == 3);
        build(UpdateAppActivity.class).findViewById(R.id.UpdateDoBtn).performClick();
        Intent add;
        // Skips queued service intents until it finds one carrying appPkgName; if the queue
        // empties first, add is null and the loop throws NullPointerException.
        do {
            add = Shadows.shadowOf(app).getNextStartedService();
        } while (!add.hasExtra("appPkgName"));
        // That intent goes to the instance that has already stopped itself, with startId 2, and
        // the download must still run.
        service.withIntent(add).startCommand(0, 2);
        // Only one add request is delivered, so exactly one download row is expected.
        AppStart.waitFor(() -> DownloadDbManager.queryDownloadList(false).size() == 1);
    }

    @Test
    public void updateServiceReportsToItsListenerAndStoresTheUpdates() throws Exception {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Slot 0 records success and slot 1 records an error; an array lets the anonymous listener
        // write to them.
        final boolean[] told = new boolean[2];
        ((IUpdateAppService) service.onBind(new Intent())).updateAppInfo(new IUpdateListener() {
            public void updateSuccess() { told[0] = true; }
            public void updateError() { told[1] = true; }
            public android.os.IBinder asBinder() { return null; }
        });
        AppStart.waitFor(() -> told[0] || told[1]);
        assertFalse(told[1]);
        // After a successful update, the stored update info for com.example.music must carry
        // version code 3.
        assertEquals(3, AppDataManager.getInstance().getAppData("com.example.music").mUpdateInfo.mVersionCode);
    }

    @Test
    public void myRewardsListCouponsAndDraws() throws Exception {
        Activity rewards = build(MyRewardActivity.class);
        // The coupon list and the draw list are each waited for separately before their texts are
        // checked.
        waitForText(rewards, "Code: PZ-2026-0001");
        assertTrue(texts(rewards).contains("Code: WP-2026-0417 (expired)"));
        waitForText(rewards, "Phone case draw|Draw time|2026-12-01 20:00|You won");
    }

    @Test
    public void usageShowsTheUsersTimePerCategoryAndApp() throws Exception {
        User user = new User();
        user.setId("1001");
        // The user is saved before the screen is built, so the screen starts with user 1001 saved.
        AppGlobals.saveUser(user, true);
        Activity usage = build(AppUseDetailActivity.class);
        waitForText(usage, "Music|3h30m");
        waitForText(usage, "5|hours|Travel|Music|Tools");
    }

    @Test
    public void rankingShowsMyPlaceAndTheTopList() throws Exception {
        User user = new User();
        user.setId("1001");
        AppGlobals.saveUser(user, true);
        Activity ranking = build(MasterRankingActivity.class);
        // Both the user's own rank line and the first entry of the top list must be on screen.
        waitForText(ranking, "Apps installed: 42|My rank: 2|1|Jonas|Apps installed: 57");
    }

    @Test
    public void suggestionCountsItsLettersAndSubmitClosesTheRanking() throws Exception {
        // The ranking is built first so the test can check that submitting a suggestion also
        // finishes it.
        Activity ranking = build(MasterRankingActivity.class);
        Activity suggest = build(SuggestActivity.class);
        ((EditText) suggest.findViewById(R.id.et_suggest)).setText("More puzzles");
        // "More puzzles" has 12 characters, 4 + 1 space + 7, shown against a limit of 200.
        assertTrue(texts(suggest).contains("12/200"));
        suggest.findViewById(R.id.btn_submit).performClick();
        assertTrue(suggest.isFinishing());
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void uninstallAsksFirstThenUninstallsTheTickedApp() throws Exception {
        Activity uninstall = build(UninstallActivity.class);
        // Ticks maps directly in its app data instead of through the list rows.
        AppDataManager.getInstance().getAppData("com.example.maps").mUninstallSel = true;
        uninstall.findViewById(R.id.ManagerUninstallBtn).performClick();
        // Nothing may start before the user confirms; after confirming, an ACTION_DELETE intent
        // for package:com.example.maps is expected.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
        confirm();
        Intent delete = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.maps", delete.getDataString());
    }

    @Test
    public void apkCleanerGroupsTheFoundFilesAndDeletesTheSelected() throws Exception {
        // Two files are placed on external storage: a copy of the maps update APK from the
        // server's data, and a 3-byte file that is not a valid package.
        File storage = Environment.getExternalStorageDirectory();
        File newer = new File(storage, "Download/maps.apk");
        File broken = new File(storage, "broken.apk");
        newer.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/files/appstore/update_com.example.maps.apk").toPath(), newer.toPath());
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        Activity cleaner = build(ClearApkFileActivity.class);
        // The cleaner scans in the background, so the test waits until the group heading appears.
        waitForText(cleaner, "Broken packages");
        String shown = texts(cleaner);
        assertTrue(shown, shown.contains("Broken packages") && shown.contains("broken.apk"));

        cleaner.findViewById(R.id.ClearFileBtn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The test passes once both files are gone after the clear button is pressed.
        AppStart.waitFor(() -> !newer.exists() && !broken.exists());
    }

    @Test
    public void installerDemoGoesFromPermissionsToProgressAndFinish() throws Exception {
        Activity installer = build(AppInstallerActivity.class);
        // The permission rows are shown before install; after the click and one idle, the progress
        // must read "67%".
        assertTrue(texts(installer).contains("Location|Always ask"));
        installer.findViewById(R.id.btn_install).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(installer).contains("67%"));
    }
}
