/*
 * Robolectric tests of the launcher's app cloning and app-change features, run against real
 * launcher activities and an HTTP server at AppStart.standIn().url(). Before each test, setUp
 * connects, sets the access agreement, grants phone-state permission and installs "Chat". A test
 * then signs in as a VIP or ordinary user, builds a Launcher, and triggers drops by calling a
 * DropTarget's onDrop directly with a DragObject made by dragOf. Activities the code starts are
 * taken off the shadow application's queue by next and built through build, which records each
 * controller in started so tearDown and restart can end them. Outcomes are awaited with
 * AppStart.waitFor and found by searching shown views for their text.
 */
package com.taldalia.avatarlauncher.multiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lh.magic.client.core.LibCore;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.BubbleTextView;
import com.taldalia.avatarlauncher.DeleteDropTarget;
import com.taldalia.avatarlauncher.DropTarget;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackage;
import com.taldalia.avatarlauncher.multiapp.activity.AddMultiActivity;
import com.taldalia.avatarlauncher.multiapp.activity.LoadingActivity;
import com.taldalia.avatarlauncher.multiapp.activity.RealPayActivity;
import com.taldalia.avatarlauncher.multiapp.activity.ShortcutHandleActivity;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppInitializer;
import com.taldalia.avatarlauncher.multiapp.utils.UserCheckUtilsForVipTheme;
import com.taldalia.avatarlauncher.multiapp.widget.AllMultiAppView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import server.UserEndpoints;

/**
 * Multi-app from the home screen: cloning behind the VIP check, the clone panel, launching a
 * clone and its shortcut, removing it, the refusal's offer and payment, change icon and name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiAppTest {
    /**
     * Package installed in setUp and cloned by most tests; its clones appear as "Chat1", "Chat2"
     * and so on.
     */
    private static final String CHAT = "com.example.chat";
    /**
     * Static and never reset, so each signIn in the run registers a new number: the first call
     * formats 1 as 13900000001, the next gives 13900000002.
     */
    private static int nextPhone = 1;

    private Application app;
    /**
     * Every controller that build creates, in order, so that tearDown and restart can end them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before any launcher is built; Chat is installed here so its home icon exists in each
        // test.
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HostApps.install(app, CHAT, "Chat");
    }

    @After
    public void tearDown() {
        // Ends each recorded activity through pause, stop and destroy; restart empties the list,
        // so only activities built after it remain here.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Registers a user at the stand-in (as the sign-in screen does), VIP or not, and signs in. */
    public static void signIn(boolean vip) throws Exception {
        // Registration as a sequence of calls: request an SMS code for the number, register with
        // the code UserEndpoints.smsCode reports for it, set the number's VIP flag on the server,
        // then save the returned "msg" object as the signed-in user through Gson.
        String phone = String.format("1390000%04d", nextPhone++);
        post("/client/user/sms", "{\"tag\":\"reg\",\"mobile\":\"" + phone + "\"}");
        JSONObject user = post("/client/user/reg", "{\"mobile\":\"" + phone + "\",\"password\":\"x\",\"code\":\""
                + UserEndpoints.smsCode(phone) + "\"}").getJSONObject("msg");
        UserEndpoints.setVip(phone, vip);
        AppGlobals.saveUser(new Gson().fromJson(user.toString(), User.class), true);
    }

    private static JSONObject post(String path, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. The body is written as UTF-8, and the
        // "\\A" delimiter makes next() return the whole response as one token; an empty response
        // makes next() throw.
        HttpURLConnection c = (HttpURLConnection) new URL(AppStart.standIn().url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * The controller is recorded before create, so it is ended even if creation finishes the
     * activity. Start, postCreate, resume and visible run only when onCreate did not finish it; an
     * activity that finishes in onCreate comes back only created.
     */
    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        if (!controller.create().get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Built with no intent, then the main looper is idled so work the launcher posts while loading
     * runs before icons are looked up.
     */
    private Launcher launcher() {
        Launcher launcher = build(Launcher.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Builds the next started activity of the given class (others started before it are passed over). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Discards queued starts, including those with no component, until the head of the queue
        // names type, and waits while none does. It then removes that intent and builds the
        // activity from it; discarded starts are lost to later calls.
        AppStart.waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
                i = shadowOf(app).peekNextStartedActivity();
            }
            return i != null;
        });
        return build(type, shadowOf(app).getNextStartedActivity());
    }


    /** The home-screen icon with the title, or null. */
    private static BubbleTextView homeIcon(Launcher launcher, String title) {
        // Searches the workspace first and falls back to the hotseat.
        BubbleTextView icon = find(launcher.getWorkspace(), title);
        return icon != null ? icon : find(launcher.getHotseat(), title);
    }

    private static BubbleTextView find(View view, String title) {
        // The search stops at the first shown text match, so a plain TextView with the title found
        // earlier in the tree makes this return null even if an icon follows.
        View found = findText(view, title);
        return found instanceof BubbleTextView ? (BubbleTextView) found : null;
    }

    /** The shown view with the text (a TextView), or null. */
    private static View findText(View view, String text) {
        // Depth-first: a shown TextView with exactly this text is returned at once, children are
        // searched in index order, and the first match wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DropTarget.DragObject dragOf(Launcher launcher, Object info) {
        // Only the drag info and the workspace as drag source are filled in; the onDrop calls in
        // these tests receive nothing else.
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = info;
        d.dragSource = launcher.getWorkspace();
        return d;
    }

    /** Drops the app's home-screen icon on the multi-app target. */
    private static void dropOnMultiAppTarget(Launcher launcher, String title) {
        // The drop needs no touch drag; the icon's tag is the drag info, and a missing icon fails
        // with a null dereference on getTag.
        DropTarget target = (DropTarget) launcher.findViewById(R.id.multiapp_target_text);
        target.onDrop(dragOf(launcher, homeIcon(launcher, title).getTag()));
    }

    /**
     * Signs in as VIP, builds a launcher, drops Chat on the multi-app target and waits for the
     * clone's home icon "Chat1"; several tests start from this state.
     */
    private Launcher cloneChat() throws Exception {
        signIn(true);
        Launcher launcher = launcher();
        dropOnMultiAppTarget(launcher, "Chat");
        AppStart.waitFor(() -> homeIcon(launcher, "Chat1") != null);
        return launcher;
    }

    @Test
    public void aVipUsersDroppedAppIsClonedShownInThePanelAndOnTheHomeScreenAndLaunches() throws Exception {
        // Installed before the launcher is built; the panel check below expects an entry for it as
        // well.
        HostApps.install(app, "com.tencent.mm", "WeChat");
        Launcher launcher = cloneChat();
        // The clone is installed in LibCore and held in the model under index 0, the same value
        // later passed as the launch's user id extra.
        assertTrue(LibCore.get().isAppInstalled(CHAT));
        assertNotNull(launcher.getModel().getApkItem(CHAT, 0));

        launcher.showAllMultiApp();
        AllMultiAppView panel = (AllMultiAppView) launcher.findViewById(R.id.all_multi_app);
        BubbleTextView clone = find(panel, "Chat1");
        assertNotNull(clone);
        assertNotNull(find(panel, "微信1"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        AppStart.show(launcher, "AllMultiAppView");
        clone.performClick();
        // Clicking the clone starts LoadingActivity, titled with the clone's name, which then
        // starts an activity of Chat's own package.
        LoadingActivity loading = next(LoadingActivity.class);
        assertEquals("Chat1", ((TextView) loading.findViewById(R.id.app_name)).getText().toString());
        AppStart.waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent() != null && CHAT.equals(i.getComponent().getPackageName());
        });
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra(LibCore.EXTRA_USER_ID, -1));

        // a second clone takes the next user
        dropOnMultiAppTarget(launcher, "Chat");
        // A second drop adds "Chat2", and the model's multiApps entry for the package then holds
        // two clones.
        AppStart.waitFor(() -> homeIcon(launcher, "Chat2") != null);
        assertEquals(2, launcher.getModel().multiApps.get(CHAT).size());
    }

    @Test
    public void anAppPickedFromThePanelsListIsCloned() throws Exception {
        signIn(true);
        Launcher launcher = launcher();
        launcher.showAllMultiApp();
        // The panel's add button starts AddMultiActivity, whose list rows exist only after
        // populateItems.
        launcher.findViewById(R.id.add2).performClick();
        AddMultiActivity picker = next(AddMultiActivity.class);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.AddPageList);
        shadowOf(list).populateItems();
        // The row is taken as the grandparent of the "Chat" text and holds that row's AddAppBtn.
        View row = findText(list, "Chat");
        ((View) row.getParent().getParent()).findViewById(R.id.AddAppBtn).performClick();
        AppStart.waitFor(() -> launcher.getModel().getApkItem(CHAT, 0) != null);
        assertNotNull(find(launcher.findViewById(R.id.all_multi_app), "Chat1"));
    }

    @Test
    public void thePickerListsAnAppInstalledAfterTheStart() throws Exception {
        // No sign-in is needed to open the picker.
        Launcher launcher = launcher();
        launcher.showAllMultiApp();
        launcher.findViewById(R.id.add2).performClick();
        next(AddMultiActivity.class);
        // Installed and announced with PACKAGE_ADDED after the first picker opened; the second
        // picker, built from the next started activity, must list it.
        HostApps.install(app, "com.example.later", "Later");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.later")));
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.add2).performClick();
        android.widget.ListView list = (android.widget.ListView) next(AddMultiActivity.class).findViewById(R.id.AddPageList);
        shadowOf(list).populateItems();
        assertNotNull(findText(list, "Later"));
    }

    @Test
    public void anApkAClonesAsksToInstallPassesTheVipCheckFirst() throws Exception {
        HostApps.install(app, "com.example.store.notes", "Notes");
        // Resolved against the directory the tests run in.
        String apk = new java.io.File("stubs/server/data/files/appstore/com.example.store.notes.apk").getAbsolutePath();
        signIn(false);
        Launcher launcher = launcher();
        // For an ordinary user the install request brings up a dialog and installs nothing; after
        // a VIP sign-in the same request clones the app and its home icon "Notes1" appears.
        LibCore.get().requestInstall(apk);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(LibCore.get().isAppInstalled("com.example.store.notes"));
        signIn(true);
        LibCore.get().requestInstall(apk);
        AppStart.waitFor(() -> homeIcon(launcher, "Notes1") != null);
    }

    @Test
    public void anApkAClonesAsksToInstallWithNoScreenInFrontIsClonedAndAnnounced() throws Exception {
        HostApps.install(app, "com.example.store.notes", "Notes");
        String apk = new java.io.File("stubs/server/data/files/appstore/com.example.store.notes.apk").getAbsolutePath();
        // No launcher is built; the clone is seen through the "lib.add" broadcast and LibCore's
        // installed state.
        signIn(true);
        LibCore.get().requestInstall(apk);
        AppStart.waitFor(() -> sent("com.taldalia.avatarlauncher.lib.add"));
        assertTrue(LibCore.get().isAppInstalled("com.example.store.notes"));
    }

    @Test
    public void withoutVipTheCheckRefusesWithItsOfferAndAGoodEndsUnpaid() throws Exception {
        signIn(false);
        Launcher launcher = launcher();
        dropOnMultiAppTarget(launcher, "Chat");
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's texts are joined with "|" so that a failed check prints all of them; both
        // offers must be shown, and nothing is cloned yet.
        String texts = String.join("|", AppStart.texts(dialog));
        assertTrue(texts, texts.contains("开通月度会员 9.9元") && texts.contains("好评优惠价 38元"));
        assertFalse(LibCore.get().isAppInstalled(CHAT));

        // Picking the monthly offer starts RealPayActivity. Once PayLay is visible, one pay button
        // gives the pay_fail toast and the other finishes the activity, and the app is still not
        // cloned.
        findText(dialog, "开通月度会员 9.9元").performClick();
        RealPayActivity pay = next(RealPayActivity.class);
        AppStart.waitFor(() -> pay.findViewById(R.id.PayLay).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.PayWeiBtn).performClick();
        AppStart.waitFor(() -> app.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.PayZhiBtn).performClick();
        AppStart.waitFor(pay::isFinishing);
        assertFalse(LibCore.get().isAppInstalled(CHAT));
        assertNull(homeIcon(launcher, "Chat1"));
    }

    @Test
    public void theVipThemeCheckPassesAVipUserOnly() throws Exception {
        // For an ordinary user the check shows a dialog and sends no THEME_CHECKED broadcast;
        // after a VIP sign-in the same check sends it.
        signIn(false);
        Launcher launcher = launcher();
        UserCheckUtilsForVipTheme.doUserCheck(launcher);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(sent(THEME_CHECKED));
        signIn(true);
        UserCheckUtilsForVipTheme.doUserCheck(launcher);
        AppStart.waitFor(() -> sent(THEME_CHECKED));
    }

    /**
     * Action of the broadcast the VIP theme check sends when it passes.
     */
    private static final String THEME_CHECKED = "com.taldalia.avatar.user_check_fortheme_result";

    private boolean sent(String action) {
        // Looks through every broadcast the shadow application recorded, matching on the action
        // alone.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void aClonesShortcutOpensIt() throws Exception {
        // Clicking the clone's home icon goes through ShortcutHandleActivity and then
        // LoadingActivity, and ends with an activity of Chat's package; next passes over any other
        // starts in between.
        Launcher launcher = cloneChat();
        homeIcon(launcher, "Chat1").performClick();
        next(ShortcutHandleActivity.class);
        next(LoadingActivity.class);
        AppStart.waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent() != null && CHAT.equals(i.getComponent().getPackageName());
        });
    }

    @Test
    public void removingAClonesIconFromThePanelRemovesTheCloneAndItsIcons() throws Exception {
        Launcher launcher = cloneChat();
        launcher.showAllMultiApp();
        // The panel icon's tag is a MultiAppShortcutInfo. Dropping it on the delete target removes
        // the clone from LibCore, its home icon and its panel entry.
        MultiAppShortcutInfo info = (MultiAppShortcutInfo) find(launcher.findViewById(R.id.all_multi_app), "Chat1").getTag();
        DeleteDropTarget delete = (DeleteDropTarget) launcher.findViewById(R.id.delete_target_text);
        delete.onDrop(dragOf(launcher, info));
        AppStart.waitFor(() -> homeIcon(launcher, "Chat1") == null);
        assertFalse(LibCore.get().isAppInstalled(CHAT));
        assertNull(find(launcher.findViewById(R.id.all_multi_app), "Chat1"));
    }

    @Test
    public void uninstallingAnAppTakesItsClonesOffThePanelAndTheHomeScreen() throws Exception {
        Launcher launcher = cloneChat();
        launcher.showAllMultiApp();
        // The package is removed from the shadow package manager and PACKAGE_REMOVED is sent by
        // hand; the clone's icons then leave the launcher and LibCore reports it gone.
        shadowOf(app.getPackageManager()).deletePackage(CHAT);
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + CHAT)));
        AppStart.waitFor(() -> homeIcon(launcher, "Chat1") == null);
        assertNull(find(launcher.findViewById(R.id.all_multi_app), "Chat1"));
        assertFalse(LibCore.get().isAppInstalled(CHAT));
    }

    /** The launcher's activities end and the cloning engine starts again, as at a new process. */
    private void restart() {
        // Ends and forgets every built activity, then runs MultiAppInitializer.init again; nothing
        // stored is cleared here, which is what the restart tests read back.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        MultiAppInitializer.init(app);
    }

    @Test
    public void clonesSurviveARestart() throws Exception {
        // The clone's home icon and model entry return in a launcher built after the restart.
        cloneChat();
        restart();
        Launcher launcher = launcher();
        assertNotNull(homeIcon(launcher, "Chat1"));
        assertNotNull(launcher.getModel().getApkItem(CHAT, 0));
    }

    @Test
    public void aRenamedClonesNameShowsInThePanelAfterARestart() throws Exception {
        // The clone's icon is dropped on the change-app target, the name field opens a rename
        // dialog, and changeapp_do applies the new name; idling after each step lets posted work
        // run.
        Launcher first = cloneChat();
        ((DropTarget) first.findViewById(R.id.changeapp_target_text)).onDrop(dragOf(first, homeIcon(first, "Chat1").getTag()));
        first.mChangeAppLay.findViewById(R.id.changapp_des_icon).performClick();
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename.getWindow().getDecorView()).setText("Work chat");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.mChangeAppLay.findViewById(R.id.changeapp_do).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(homeIcon(first, "Work chat"));
        restart();
        Launcher launcher = launcher();
        launcher.showAllMultiApp();
        assertNotNull(find(launcher.findViewById(R.id.all_multi_app), "Work chat"));
    }

    @Test
    public void changingAnAppsNameAndIconShowsOnTheHomeScreenAndRestoreBringsThemBack() throws Exception {
        Launcher launcher = launcher();
        ShortcutInfo chat = (ShortcutInfo) homeIcon(launcher, "Chat").getTag();
        // The icon before the change, kept so that sameAs can show the bitmap was replaced.
        android.graphics.Bitmap before = chat.getIcon(null);
        View pack = packPage(launcher, chat, "1");
        View panel = launcher.mChangeAppLay;
        panel.findViewById(R.id.changapp_des_icon).performClick();
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename.getWindow().getDecorView()).setText("Talk");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // an icon of the first icon package (the stand-in's, not VIP)
        android.widget.GridView icons = (android.widget.GridView) pack.findViewById(R.id.contentGv);
        // Waits until the first package's grid has 3 items and is shown before clicking the first
        // item.
        AppStart.waitFor(() -> icons.getAdapter().getCount() == 3 && icons.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        AppStart.show(launcher, "ChangeAppView");
        icons.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.changeapp_do).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(homeIcon(launcher, "Talk"));
        // The same item object was changed: new title, a stored icon path and a different bitmap.
        assertEquals("Talk", chat.title.toString());
        assertNotNull(chat.mIconPath);
        assertFalse(before.sameAs(chat.getIcon(null)));

        ((DropTarget) launcher.findViewById(R.id.changeapp_target_text)).onDrop(dragOf(launcher, chat));
        // After a second drop on the change target, choosing the source icon and applying restores
        // "Chat" and clears mIconPath.
        panel.findViewById(R.id.changapp_src_icon).performClick();
        panel.findViewById(R.id.changeapp_do).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(homeIcon(launcher, "Chat"));
        assertNull(chat.mIconPath);
    }

    @Test
    public void aPhotoTakenWithTheCameraBecomesTheAppsIcon() throws Exception {
        // The camera app's activity takes ACTION_IMAGE_CAPTURE with the DEFAULT category, so it
        // can be found as a capture handler.
        android.content.ComponentName camera = HostApps.install(app, "com.example.camera", "Camera");
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Launcher launcher = launcher();
        ShortcutInfo chat = (ShortcutInfo) homeIcon(launcher, "Chat").getTag();
        packPage(launcher, chat, "1");
        launcher.mChangeAppLay.findViewById(R.id.changapp_photo).performClick();
        // The photo option lists capture apps in PickAppIconList; clicking the first starts that
        // camera for a result.
        android.widget.GridView apps = (android.widget.GridView) launcher.findViewById(R.id.PickAppIconList);
        shadowOf(Looper.getMainLooper()).idle();
        apps.performItemClick(null, 0, 0);
        Intent taking = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(camera, taking.getComponent());
        // A 96 by 96 bitmap filled with one color is returned in the "data" extra, as a capture
        // thumbnail is.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFE53935);
        shadowOf(launcher).receiveResult(taking, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();
        launcher.mChangeAppLay.findViewById(R.id.changeapp_do).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file at mIconPath decodes to the same color at its center (48, 48), so the photo
        // itself was stored.
        assertNotNull(chat.mIconPath);
        try (java.io.InputStream saved = new java.io.FileInputStream(chat.mIconPath)) {
            assertEquals(0xFFE53935, android.graphics.BitmapFactory.decodeStream(saved).getPixel(48, 48));
        }
    }

    /** Opens the change panel for the app's home icon and shows the icon package's page. */
    private static View packPage(Launcher launcher, ShortcutInfo app, String packageId) throws Exception {
        ((DropTarget) launcher.findViewById(R.id.changeapp_target_text)).onDrop(dragOf(launcher, app));
        // Waits for three tabs, then moves the ViewPager to the index given by packageId.
        View panel = launcher.mChangeAppLay;
        AppStart.waitFor(() -> ((ViewGroup) panel.findViewById(R.id.changapp_type_container)).getChildCount() == 3);
        ViewGroup pages = (ViewGroup) panel.findViewById(R.id.changapp_vp);
        // the tabs: the system's apps, then the stand-in's packages "1" and "2"
        ((android.support.v4.view.ViewPager) pages).setCurrentItem(Integer.parseInt(packageId));
        // The page is found by its AppIconChangePackage tag id rather than by child index; the
        // last match wins, and the result is null if none matches.
        View pack = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            Object tag = pages.getChildAt(i).getTag();
            if (tag instanceof AppIconChangePackage && packageId.equals(((AppIconChangePackage) tag).id)) {
                pack = pages.getChildAt(i);
            }
        }
        return pack;
    }

    @Test
    public void aVipIconPackIsLockedUntilAVipUserDownloadsIt() throws Exception {
        // For an ordinary user the download button brings up a dialog; after a VIP sign-in the
        // same button downloads, and the button becomes GONE.
        signIn(false);
        Launcher launcher = launcher();
        View pack = packPage(launcher, (ShortcutInfo) homeIcon(launcher, "Chat").getTag(), "2");
        View download = pack.findViewById(R.id.btn_download);
        AppStart.waitFor(download::isShown);
        download.performClick();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        signIn(true);
        download.performClick();
        AppStart.waitFor(() -> download.getVisibility() == View.GONE);
    }

    /**
     * Depth-first like findText, but returns the first EditText whether or not it is shown.
     */
    private static android.widget.EditText findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
