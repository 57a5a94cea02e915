/*
 * Tests sharing from ShareQueryActivity and the channel order set in ShareManagerActivity, using
 * native graphics on a fixed 360x640dp screen. setUp installs the host apps and gives the package
 * manager matches for an SMS intent and an e-mail intent, so the channel list can offer SMS and
 * E-mail. openShare starts a share from a plain host activity and builds the share screen from the
 * intent that call starts. titles reads channel names through the adapter, and drag moves a row
 * with synthetic touch events. The order chosen by dragging is stored under
 * ShareItemManager.ORDER_KEY_NAME, and the next share screen reads it back.
 */
package com.taldalia.avatar.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatarlauncher.HostApps;
import com.taldalia.avatarlauncher.wxapi.WXEntryActivity;
import com.taldalia.avatarlauncher.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;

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

import java.util.ArrayList;
import java.util.List;

/** Sharing (ST9) from the share screen, whose channels follow the order chosen in the channels screen (ST10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    /**
     * A plain activity that starts each share, so the share screen's intent can be taken from its
     * shadow.
     */
    private Activity host;

    /** WeChat and QQ installed, an SMS app and an e-mail app. */
    @Before
    public void setUp() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        AppPrefs.getInstance().setAgreeAccessAvatar();
        HostApps.install(RuntimeEnvironment.getApplication(), "com.tencent.mm", "WeChat");
        HostApps.install(RuntimeEnvironment.getApplication(), "com.tencent.mobileqq", "QQ");
        // Robolectric matches a registered intent by its action, data and type, so a query for
        // either of these intents resolves to the package passed to resolves.
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:")).setType("vnd.android-dir/mms-sms");
        Intent mail = new Intent(Intent.ACTION_SEND).setType("plain/text");
        resolves(sms, "com.example.messages");
        resolves(mail, "com.example.email");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adds a package-manager entry for intent whose activity is packageName + ".Main" in
     * packageName.
     */
    private static void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((android.widget.AdapterView<?>) list).getAdapter().getCount(); i++) {
            // A fresh cell is built for every position with no recycled view, so titles covers
            // each adapter item, including items not on screen.
            View cell = ((android.widget.AdapterView<?>) list).getAdapter().getView(i, null, (android.view.ViewGroup) list);
            titles.add(((TextView) cell.findViewById(R.id.share_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Takes the next intent the host started and builds it as a ShareQueryActivity, so startAction
     * with the share action must start that screen. Each call gives a new screen with fresh state.
     */
    private ShareQueryActivity openShare() {
        AtItem item = new AtItem();
        item.setTitle("A page");
        AtActivityManager.startAction(host, R.string.at_action_share, item, null);
        return Robolectric.buildActivity(ShareQueryActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    /**
     * getChildAt counts only rows that are laid out on screen, so both from and to must be
     * visible.
     */
    private static void drag(ListView list, int from, int to) {
        View fromRow = list.getChildAt(from);
        View toRow = list.getChildAt(to);
        float x = fromRow.getWidth() / 2f;
        float y0 = fromRow.getTop() + fromRow.getHeight() / 2f;
        float y1 = toRow.getTop() + toRow.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // The five moves are 20 ms apart and step evenly from y0 to y1. With y0 = 300 and y1 = 20
        // they land at 244, 188, 132, 76 and 20, and the UP at 120 ms ends the drag on the target
        // row.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    @Test
    public void theShareScreenFollowsTheChosenOrderAndSmsSendsItsIntent() throws Exception {
        ShareQueryActivity share = openShare();
        GridView grid = share.findViewById(R.id.share_gridView);
        // Before any order is chosen there are six cells: five channels plus More, with SMS and
        // E-mail not among them.
        assertEquals(List.of("WeChat", "Moments", "QQ", "QZone", "Weibo", "More"), titles(grid));
        AppStart.show(share, "ShareQueryActivity");

        // More: the channels screen lists every channel; the last is dragged to the top
        grid.getAdapter().getView(5, null, grid).performClick();
        // Clicking More starts the channels screen and finishes the share screen.
        Intent more = shadowOf(share).getNextStartedActivity();
        assertTrue(share.isFinishing());
        ShareManagerActivity manager = Robolectric.buildActivity(ShareManagerActivity.class, more).setup().get();
        ListView list = manager.findViewById(R.id.ShareLv);
        assertEquals(List.of("WeChat", "Moments", "QQ", "QZone", "Weibo", "E-mail", "SMS"), titles(list));
        // Moves the seventh row, SMS, to the top; every other row shifts down one place.
        drag(list, 6, 0);
        assertEquals(List.of("SMS", "WeChat", "Moments", "QQ", "QZone", "Weibo", "E-mail"), titles(list));
        AppStart.show(manager, "ShareManagerActivity");
        // The chosen order reaches AppPrefs only after some delay, so the loop idles and sleeps up
        // to 200 times, about two seconds, and stops as soon as the key is set.
        for (int i = 0; i < 200 && AppPrefs.getInstance().getValue(ShareItemManager.ORDER_KEY_NAME) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the share screen now starts with SMS, which sends the link by SMS
        ShareQueryActivity again = openShare();
        GridView cells = again.findViewById(R.id.share_gridView);
        assertEquals("SMS", titles(cells).get(0));
        cells.getAdapter().getView(0, null, cells).performClick();
        // The SMS cell starts an ACTION_VIEW intent whose sms_body carries the share description.
        Intent sms = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(ShareHelper.SHARE_DESCRIPTION));

        // WeChat: the WeChat SDK finds no WeChat here, so the screen says so and closes
        ShareQueryActivity third = openShare();
        GridView thirdCells = third.findViewById(R.id.share_gridView);
        // The WeChat cell is found by title because SMS now comes first.
        thirdCells.getAdapter().getView(titles(thirdCells).indexOf("WeChat"), null, thirdCells).performClick();
        assertEquals(third.getString(R.string.at_sso_wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(third.isFinishing());
    }

    /**
     * The progress dialog that the Weibo click opens has already closed by the first check.
     * Pausing and resuming the screen must not bring it back.
     */
    @Test
    public void comingBackFromAShareThatEndedShowsNoProgress() {
        AtItem item = new AtItem();
        item.setTitle("A page");
        AtActivityManager.startAction(host, R.string.at_action_share, item, null);
        ActivityController<ShareQueryActivity> share = Robolectric.buildActivity(ShareQueryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        GridView cells = share.get().findViewById(R.id.share_gridView);
        // Weibo needs the maker's servers: the share starts, shows its progress and ends in an error
        cells.getAdapter().getView(titles(cells).indexOf("Weibo"), null, cells).performClick();
        // The latest dialog is the share's progress dialog, and it is checked both before and
        // after the screen comes back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        share.pause().resume();
        assertFalse(progress.isShowing());
    }

    /** WeChat answers through its SDK's MMessageActV2 at the app's package + .wxapi.WXEntryActivity (or the pay entry). */
    @Test
    public void weChatsAnswersReachTheCallbacksAtTheAppIdsWxapiNames() {
        // Each pass sends a reply addressed to this app's package and checks where the started
        // intent resolves.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A null class name leaves the entry class out of the reply; the second pass names the pay
        // entry.
        for (String name : new String[]{null, ".wxapi.WXPayEntryActivity"}) {
            MMessageActV2.Args answer = new MMessageActV2.Args();
            answer.targetPkgName = app.getPackageName();
            answer.targetClassName = name == null ? null : app.getPackageName() + name;
            // send returns true once the reply intent has been started.
            assertTrue(MMessageActV2.send(app, answer));
            // targetActivity is set only on an activity-alias, so this checks that the manifest
            // declares aliases at these names pointing at the classes in
            // com.taldalia.avatarlauncher.wxapi.
            ResolveInfo found = app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0);
            assertEquals(name == null ? WXEntryActivity.class.getName() : WXPayEntryActivity.class.getName(),
                    found.activityInfo.targetActivity);
        }
    }
}
