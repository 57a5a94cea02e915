/*
 * Walks the user centre's screens against UserEndpoints on the server returned by
 * AppStart.standIn, driving real activities through Robolectric controllers. Screens are followed
 * as a chain: each user action starts an intent, startedActivity waits for it and builds that
 * activity, and build records the controller so tearDown can close it. register and signIn use
 * this chain for the sign-up and sign-in forms, and typeSmsCode reads the code the server keeps
 * for a phone. The tests then check AppGlobals, AccountStorage, the broadcasts sent and the text
 * on screen. Registrations take a fresh number from newPhone, so no two registrations in a run
 * share an account.
 */
package com.taldalia.avatar.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.account.AccountStorage;
import com.taldalia.avatar.appcenter.fragment.MainManagerFragment;
import com.taldalia.avatar.appcenter.untils.AppInitializer;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.permission.PermissionQueryActivity;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.ui.DialogUtils;
import com.taldalia.avatar.utils.LoginManager;
import com.taldalia.avatar.utils.MultipartImageRequest;
import com.taldalia.avatar.utils.UserUrls;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.UserEndpoints;

/**
 * The user centre against the stand-in's user endpoints (stubs/server/UserEndpoints): sign-in,
 * registration, passwords, profile, region, high praise, permission screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserCenterTest {

    /**
     * Shared by every test; newPhone increments it, so each call formats a different number.
     */
    private static int nextPhone = 1;

    private Application app;
    /**
     * Controllers of every activity built during a test, closed in order by tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The user agreed to the consent prompt, on Wi-Fi. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Each controller is paused, stopped and destroyed, so no activity from this test
            // stays alive into the next.
            controller.pause().stop().destroy();
        }
    }

    private static String newPhone() {
        // Pads the counter to four digits after 1380000: the first call gives 13800000001 and the
        // twelfth 13800000012. Past 9999 the number simply gets longer.
        return String.format("1380000%04d", nextPhone++);
    }

    /** Creates and shows an activity, as the system does: one that finishes in onCreate is not resumed. */
    private <T extends Activity> T build(Class<T> type, Intent intent) {
        // The controller is recorded before create, so tearDown also reaches activities that
        // finished in onCreate.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // An activity that finishes during create stays there, as the user centre does when signed
        // out. Every other activity goes through start, postCreate, resume and visible, so its
        // views are attached and can be clicked.
        if (!controller.create().get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Builds the activity that the last call started. */
    @SuppressWarnings("unchecked")
    private Activity startedActivity() throws Exception {
        // A start can happen after the triggering call returns, so this waits until one is queued.
        // peek leaves the intent in the queue for getNextStartedActivity to take.
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent must name an explicit component; that class is built with the same intent, so
        // the activity sees its extras.
        return build((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                intent);
    }


    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Joins every text in the window with "|", so a check such as phone + "|..." matches two
     * adjacent texts in that order.
     */
    private static String texts(Activity activity) {
        return String.join("|", AppStart.texts(activity.getWindow().getDecorView()));
    }

    /**
     * True if any broadcast the app has sent so far has this action.
     */
    private boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** Asks the stand-in for the form's SMS code and types the code it keeps for the phone. */
    private static void typeSmsCode(Activity activity, String phone) throws Exception {
        // The click asks the server for a code; the wait covers the round trip until UserEndpoints
        // holds one for the phone.
        activity.findViewById(R.id.btn_get_dynamic_code).performClick();
        AppStart.waitFor(() -> UserEndpoints.smsCode(phone) != null);
        type(activity, R.id.et_dynamic_code, UserEndpoints.smsCode(phone));
    }

    /**
     * Registers the phone on the sign-in screen that the user centre opens when signed out; answers
     * the user centre that opens then.
     */
    private Activity register(String phone, String password) throws Exception {
        // While signed out, the user centre finishes at once and starts the sign-in screen; the
        // first two startedActivity calls pick these up in that order.
        AtActivityManager.userCenter(app);
        Activity centre = startedActivity();
        assertTrue(centre.isFinishing());
        Activity login = startedActivity();
        assertTrue(login instanceof AtUserLoginActivity);
        // tv_register switches the same screen to its registration form, which owns the phone,
        // code and password fields used next.
        login.findViewById(R.id.tv_register).performClick();
        type(login, R.id.et_phone_number, phone);
        typeSmsCode(login, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_register).performClick();
        // The screen finishes once registration succeeds, and the activity started after that is
        // returned to the caller.
        AppStart.waitFor(login::isFinishing);
        return startedActivity();
    }

    /**
     * Does not wait for the reply; each caller waits on either the screen finishing or an error
     * text.
     */
    private Activity signIn(String phone, String password) throws Exception {
        AtActivityManager.userLoginOnly(app);
        Activity login = startedActivity();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Types into the latest dialog's text field and confirms it. */
    private static void answerDialog(String text) {
        // Casts the latest dialog to AlertDialog, fills the first EditText found in it and presses
        // the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth-first in child order and returns the view itself if it is an EditText,
     * otherwise the first one found below it. It returns null when the tree has none, and
     * answerDialog then fails with a NullPointerException.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers, signs out and back in through LoginManager, then forgets the remembered account.
     * Finally it checks the user centre before and after the server marks the user as VIP.
     */
    @Test
    public void registeringThenSigningInShowsTheUserAndItsVipStateInTheUserCentre() throws Exception {
        String phone = newPhone();
        Activity centre = register(phone, "secret1");
        assertTrue(centre instanceof AtUserCenterActivity);
        assertTrue(sent("com.taldalia.avatar.action.reg"));
        assertEquals(phone, AppGlobals.getCachedUser().getMobile());

        // Clearing the session keeps the remembered phone, which the sign-in screen below shows
        // prefilled.
        AppGlobals.clearUserSession();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] loggedIn = new boolean[1];
        LoginManager.login(app, new LoginManager.LoginListener() {
            public void onLoggedIn() {
                loggedIn[0] = true;
            }

            public void onCancelled() {
            }

            public void onReset() {
            }
        });
        Activity login = startedActivity();
        assertEquals(phone, ((TextView) login.findViewById(R.id.et_login_phone)).getText().toString());
        type(login, R.id.et_login_password, "secret1");
        AppStart.show(login, "AtUserLoginActivity");
        login.findViewById(R.id.btn_login).performClick();
        AppStart.waitFor(login::isFinishing);
        assertTrue(sent("com.taldalia.avatar.action.login"));
        // The listener is waited on separately from the screen finishing.
        AppStart.waitFor(() -> loggedIn[0]);
        assertEquals(phone, AccountStorage.loadUser(app).getMobile());

        AtActivityManager.userLoginOnly(app);
        Activity next = startedActivity();
        AutoCompleteTextView accounts = (AutoCompleteTextView) next.findViewById(R.id.et_login_phone);
        // The first dropdown row is the remembered account. Its delete icon asks for confirmation,
        // and idling the main looper lets the removal finish before the screen is reopened.
        accounts.getAdapter().getView(0, null, (ViewGroup) accounts.getParent()).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AtActivityManager.userLoginOnly(app);
        // With the only remembered account deleted, a new sign-in screen starts with an empty
        // phone field.
        assertEquals("", ((TextView) startedActivity().findViewById(R.id.et_login_phone)).getText().toString());

        AtActivityManager.userCenter(app);
        centre = startedActivity();
        AppStart.show(centre, "AtUserCenterActivity");
        // The phone must be followed directly by this status text in the window's text order.
        assertTrue(texts(centre).contains(phone + "|普通用户，可用分身2个"));
        assertTrue(texts(centre).contains("好评优惠"));

        UserEndpoints.setVip(phone, true);
        // After the server flag is set, the test posts Event 26 on the default bus and waits for
        // the open centre to show the VIP text.
        de.greenrobot.event.EventBus.getDefault().post(new Event<Object>(26));
        // The lambda below needs a variable that is never reassigned, and centre is reassigned
        // above.
        Activity vipCentre = centre;
        AppStart.waitFor(() -> texts(vipCentre).contains(phone + "|年费会员"));
        assertFalse(texts(centre).contains("好评优惠"));
    }

    /**
     * The phone was never registered, so the server rejects the sign-in. The screen stays open, no
     * user is cached and no login broadcast is sent.
     */
    @Test
    public void aWrongPasswordShowsTheStandInsErrorAndSendsNoLogin() throws Exception {
        Activity login = signIn(newPhone(), "wrong1");
        AppStart.waitFor(() -> texts(login).contains("手机号或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(AppGlobals.getCachedUser());
        assertFalse(sent("com.taldalia.avatar.action.login"));
    }

    @Test
    public void beforeConsentTheSignInAsksThePromptAndSignsInOnceAgreed() throws Exception {
        // Clearing every preference also drops the access agreement made in setUp, so the sign-in
        // screen opens its prompt dialog first.
        AppPrefs.getInstance().clearAll();
        AtActivityManager.userLoginOnly(app);
        Activity login = startedActivity();
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
        type(login, R.id.et_login_phone, newPhone());
        type(login, R.id.et_login_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        // Seeing the server's error text proves the request went out after the prompt was
        // confirmed.
        AppStart.waitFor(() -> texts(login).contains("手机号或密码错误"));
    }

    @Test
    public void signingOutDropsTheHeadPhotoTheNextAccountWouldShow() throws Exception {
        register(newPhone(), "secret1");
        // Stores a head photo for the signed-in user. After logout and a new registration, no
        // photo must be found for the new user.
        AppPrefs.getInstance().putString("user_head_img", base.utils.AppUtils.bitmapToBytes(
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG), true);
        Activity info = build(AtUserInfoActivity.class, new Intent(app, AtUserInfoActivity.class));
        info.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(info::isFinishing);
        register(newPhone(), "secret2");
        assertNull(base.utils.AppUtils.getUserPhoto(AppGlobals.getCachedUser()));
    }

    @Test
    public void theUnlimitedClonesEntryBringsTheLauncherToTheFrontWithTheClonePanel() throws Exception {
        // The launcher is built first, so it already exists when the entry brings it forward.
        com.taldalia.avatarlauncher.Launcher launcher = build(com.taldalia.avatarlauncher.Launcher.class, null);
        Activity centre = register(newPhone(), "secret1");
        centre.findViewById(R.id.infinte_fenshen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isAllMultiAppShown());
        boolean launcherStarted = false;
        // Drains every started intent, since the registration screens were started too, and notes
        // whether any of them targets the launcher's component.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            launcherStarted |= launcher.getComponentName().equals(next.getComponent());
        }
        assertTrue(launcherStarted);
    }

    @Test
    public void anEmptyPhoneIsRefusedByTheRegistrationForm() throws Exception {
        AtActivityManager.userLoginOnly(app);
        Activity login = startedActivity();
        login.findViewById(R.id.tv_register).performClick();
        // The code and password are filled but the phone is left blank, so the form refuses
        // without signing anyone in and shows its error.
        type(login, R.id.et_dynamic_code, "123456");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入正确的手机号", ((TextView) login.findViewById(R.id.tv_error)).getText());
        assertFalse(login.isFinishing());
        assertNull(AppGlobals.getCachedUser());
    }

    @Test
    public void findPasswordSetsANewOneThatSignsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        AppGlobals.clearUserSession();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);

        AtActivityManager.userLoginOnly(app);
        Activity login = startedActivity();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity reset = startedActivity();
        assertTrue(reset instanceof AtUserFindPwdActivity);
        type(reset, R.id.et_phone_number, phone);
        typeSmsCode(reset, phone);
        type(reset, R.id.et_password, "newpass2");
        reset.findViewById(R.id.btn_completed).performClick();
        // This wait watches for the server to stop holding a code for the phone, which marks the
        // reset as done.
        AppStart.waitFor(() -> UserEndpoints.smsCode(phone) == null);

        Activity again = signIn(phone, "newpass2");
        AppStart.waitFor(again::isFinishing);
        assertEquals(phone, AppGlobals.getCachedUser().getMobile());
    }

    @Test
    public void aChangedNicknameAndEmailAreSavedAndShownAgain() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        Activity info = build(AtUserInfoActivity.class, new Intent(app, AtUserInfoActivity.class));
        info.findViewById(R.id.lyt_nickname).performClick();
        answerDialog("Mia");
        AppStart.waitFor(() -> "Mia".equals(AppGlobals.getCachedUser().getNickname()));
        info.findViewById(R.id.lyt_email).performClick();
        answerDialog("mia@example.org");
        AppStart.waitFor(() -> "mia@example.org".equals(AppGlobals.getCachedUser().getEmail()));

        // A bare User holding only the id replaces the cached one, so the email seen after
        // refreshUser can only have come back from the server.
        User bare = new User();
        bare.setId(AppGlobals.getUserId());
        AppGlobals.saveUser(bare, true);
        UserActions.refreshUser(app);
        AppStart.waitFor(() -> "mia@example.org".equals(AppGlobals.getCachedUser().getEmail()));
        // A new info screen built from the refreshed user shows both values.
        Activity shown = build(AtUserInfoActivity.class, new Intent(app, AtUserInfoActivity.class));
        assertTrue(texts(shown).contains("Mia"));
        assertTrue(texts(shown).contains("mia@example.org"));
    }

    @Test
    public void regionPickerReturnsTheRegionChosenFromTheRegionTable() throws Exception {
        // Opened with the current region in the extra; its RecyclerView is the only child of the
        // content view.
        RegionSelectActivity picker = build(RegionSelectActivity.class,
                new Intent(app, RegionSelectActivity.class).putExtra("region", "北京"));
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0);
        // Rows can appear after the screen is shown, so the test waits until at least three are
        // laid out and then clicks the third.
        AppStart.waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        // The picker finishes with result code 81 and the chosen region in the region extra.
        assertEquals(81, shadowOf(picker).getResultCode());
        assertEquals("上海", shadowOf(picker).getResultIntent().getStringExtra("region"));
    }

    @Test
    public void highPraiseWalksItsScreens() throws Exception {
        // Walks submit, success, checking, refused with its reason, resubmit and check-success,
        // with the review state driven through UserEndpoints.reviewEval.
        String phone = newPhone();
        Activity centre = register(phone, "secret1");
        centre.findViewById(R.id.vip_reduction_buy).performClick();
        Activity submit = startedActivity();
        assertTrue(submit instanceof AtHighPraiseSubmitActivity);
        assertTrue(texts(submit).contains(app.getString(R.string.high_praise_step)));

        // A 40x80 PNG written to the cache directory serves as the picked screenshot.
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        submit.findViewById(R.id.upload).performClick();
        // The upload click starts a picker, and its result is fed back with the file's URI as if
        // the user had chosen it.
        shadowOf(submit).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        submit.findViewById(R.id.TitleMoreText).performClick();
        assertTrue(startedActivity() instanceof AtHighPraiseSuccessActivity);

        // routeToEvalState opens the screen for the current review state. Before any review it
        // opens the checking screen; after state "3" it opens the refused screen with its reason,
        // and after state "2" the check-success screen.
        UserActions.routeToEvalState(app);
        assertTrue(startedActivity() instanceof AtHighPraiseCheckingActivity);
        UserEndpoints.reviewEval(phone, "3", "截图不清晰");
        UserActions.routeToEvalState(app);
        Activity refused = startedActivity();
        assertTrue(texts(refused).contains("截图不清晰"));
        refused.findViewById(R.id.reSubmitBtn).performClick();
        assertTrue(startedActivity() instanceof AtHighPraiseSubmitActivity);
        UserEndpoints.reviewEval(phone, "2", null);
        UserActions.routeToEvalState(app);
        assertTrue(startedActivity() instanceof AtHighPraiseChkSuccessActivity);
    }

    @Test
    public void anImageUploadSendsTheFieldsAndFileNameSetAfterItIsMade() throws Exception {
        // The fields and the file name are set after construction, and the body must still carry
        // them.
        MultipartImageRequest request = new MultipartImageRequest(UserUrls.getHeadImgUrl(), null, null,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        request.setParams(Collections.singletonMap("msg", "nice"));
        request.setFileName("shot.jpg");
        // ISO-8859-1 maps each byte to one char, so body.length() equals the byte count and can be
        // compared with Content-Length.
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        // In a multipart body a blank line, \r\n\r\n, separates a part's headers from its value.
        assertTrue(body.contains("name=\"msg\"\r\n\r\nnice") && body.contains("filename=\"shot.jpg\""));
        assertEquals(String.valueOf(body.length()), request.getHeaders().get("Content-Length"));
    }

    @Test
    public void aScreenshotUploadAnsweredWithoutJsonClosesItsProgressDialog() throws Exception {
        StandInServer server = AppStart.standIn();
        String path = "/client/eval/upImg";
        // The endpoint map is read by reflection so the path's original handler can be put back
        // afterwards.
        Map<String, StandInServer.Endpoint> routes = ReflectionHelpers.getField(server, "endpoints");
        StandInServer.Endpoint upload = routes.get(path);
        // The upload path now answers with HTML, so the reply is not JSON.
        server.route(path, call -> new StandInServer.Raw("text/html", "<html>Busy</html>"));
        try {
            Activity submit = build(AtHighPraiseSubmitActivity.class, new Intent(app, AtHighPraiseSubmitActivity.class));
            File shot = new File(app.getCacheDir(), "shot.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            submit.findViewById(R.id.upload).performClick();
            shadowOf(submit).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(shot)));
            submit.findViewById(R.id.TitleMoreText).performClick();
            // The progress dialog is up right after submitting and must close once the non-JSON
            // reply arrives.
            assertTrue(DialogUtils.isDialogShowing());
            AppStart.waitFor(() -> !DialogUtils.isDialogShowing());
        } finally {
            // Puts the original handler back even when an assertion fails, so later uploads get
            // the normal reply.
            server.route(path, upload);
        }
    }

    @Test
    public void aPermissionScreenGrantsAndTheWaitingActionGoesOn() throws Exception {
        // Opens the phone-state permission screen, grants the permission and delivers the result;
        // the waiting action then stores the device id.
        Utils.startImeiPermissionQueryActivity(app, "分身");
        Activity query = startedActivity();
        assertTrue(query instanceof PermissionQueryActivity);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(query).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is set after the grant and read once the result is delivered.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000017");
        // The grant is delivered by calling onRequestPermissionsResult directly with request code
        // 1.
        query.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000017", AccountStorage.loadImei(app));
        assertTrue(query.isFinishing());
    }

    @Test
    public void appCenterManagerShowsTheSignedInUser() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        // AppInitializer.startInit runs with a plain built activity and no second argument before
        // the fragment is shown.
        AppInitializer.startInit(build(Activity.class, null), null);
        FragmentActivity host = build(FragmentActivity.class, null);
        // MainManagerFragment is added into R.id.RootView, so a FrameLayout with that id becomes
        // the content view.
        FrameLayout root = new FrameLayout(host);
        root.setId(R.id.RootView);
        host.setContentView(root);
        // commitNow adds the fragment synchronously, so its view exists before the wait below.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.RootView, new MainManagerFragment()).commitNow();
        // The signed-in phone appears once the fragment has loaded the user, and the signed-out
        // text must not appear.
        AppStart.waitFor(() -> texts(host).contains(phone));
        assertFalse(texts(host).contains(app.getString(R.string.no_login)));
        assertNotNull(AppGlobals.getCachedUser());
    }
}
