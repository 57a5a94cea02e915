/*
 * Runs the push-message pipeline under Robolectric and checks what AppService relays.
 * Notifications built by posted go straight into SysNotificationService.onNotificationPosted, and
 * shownKeys reads back the store behind AppGlobals.getPushMessages. The per-app filter is changed
 * either by clicking a row in MsgSettingActivity or by writing its JSON into shared preferences,
 * and each filter test checks that the service applies it. The last test creates AppService and
 * watches two outputs: an EventBus event after an alarm-setting change, and a broadcast after a
 * connectivity change.
 */
package com.taldalia.avatar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appwidget.WidgetConstants;
import com.taldalia.avatar.appwidget.msgsetting.AppInfo2;
import com.taldalia.avatar.appwidget.msgsetting.MsgSettingActivity;
import com.taldalia.avatar.appwidget.msgsetting.MsgSettingStore;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.PushMsg;
import com.taldalia.avatarlauncher.HostApps;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The push-message store, filled by the notification service through the message settings'
 * filter, and the keep-alive service started with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Builds a notification as the system would post it for pkg: the content intent has action
     * "open." + id and request code id, so a test can tell which one was fired, and the uid is
     * 10000 + id. A StatusBarNotification key is made from user, package, id, tag and uid, so each
     * id gives its own key.
     */
    private static StatusBarNotification posted(String pkg, int id, String ticker) {
        Context app = RuntimeEnvironment.getApplication();
        // Newer API levels require a mutability flag on every PendingIntent.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + id),
                PendingIntent.FLAG_IMMUTABLE);
        // The second Builder argument is the notification channel id, here "msg".
        Notification notification = new Notification.Builder(app, "msg")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(ticker)
                .setContentIntent(open).build();
        return new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Rebuilt on each call, so an assertion sees the store as it is after the latest post or
     * removal.
     */
    private static List<String> shownKeys() {
        List<String> keys = new ArrayList<>();
        for (PushMsg msg : AppGlobals.getPushMessages()) {
            keys.add(msg.getKey());
        }
        return keys;
    }

    /**
     * Nothing in this test starts AppService, so the service returned by getNextStartedService was
     * started while the application was created for the test. The allowed package list is already
     * filled at that point as well.
     */
    @Test
    public void startUpInitialisesThePackageListsAndStartsTheAppService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(WidgetConstants.allowedPackages.contains("com.tencent.mm"));
        assertTrue(WidgetConstants.allowedPackages.contains("com.android.mms"));
        assertEquals(AppService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * QQ is switched off, then three notifications are posted: one from an allowed app, one from
     * the switched-off app, and one from a package no setting mentions.
     */
    @Test
    public void postedNotificationsLandInTheStoreOnlyWhereTheFilterAllows() {
        // The user turns QQ off in the message settings.
        HostApps.install(RuntimeEnvironment.getApplication(), "com.tencent.mm", "WeChat");
        HostApps.install(RuntimeEnvironment.getApplication(), "com.tencent.mobileqq", "QQ");
        MsgSettingActivity settings = Robolectric.setupActivity(MsgSettingActivity.class);
        ListView list = settings.findViewById(R.id.lv_msg);
        // Lays out the list's rows, so performItemClick has a view to click.
        shadowOf(list).populateItems();
        // Every row is scanned for the QQ package rather than assuming a position; the value stays
        // -1 if no row matches.
        int qqRow = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("com.tencent.mobileqq".equals(((AppInfo2) list.getItemAtPosition(i)).getPackageName())) {
                qqRow = i;
            }
        }
        // performItemClick returns true only when an item click listener handled the click.
        assertTrue(shadowOf(list).performItemClick(qqRow));
        // onNotificationPosted is called directly on the created service, so no listener binding
        // is needed.
        SysNotificationService service =
                Robolectric.buildService(SysNotificationService.class).create().get();

        StatusBarNotification wechat = posted("com.tencent.mm", 1, "Alice: hi");
        StatusBarNotification qq = posted("com.tencent.mobileqq", 2, "Bob: hello");
        StatusBarNotification other = posted("com.example.music", 3, "Now playing");
        service.onNotificationPosted(wechat);
        service.onNotificationPosted(qq);
        service.onNotificationPosted(other);

        assertTrue(shownKeys().contains(wechat.getKey()));
        // The QQ post is dropped by the user's setting, and the music post is dropped even though
        // no setting names its package.
        assertFalse(shownKeys().contains(qq.getKey()));
        assertFalse(shownKeys().contains(other.getKey()));
        // The stored message keeps the posted StatusBarNotification, so its ticker is the one
        // passed to posted.
        assertEquals("Alice: hi", AppGlobals.findPushMsgByKey(wechat.getKey())
                .getSbn().getNotification().tickerText.toString());

        // Removal goes by the same key, so the entry leaves the store.
        service.onNotificationRemoved(wechat);
        assertFalse(shownKeys().contains(wechat.getKey()));
    }

    /**
     * A red-packet ticker makes the service fire the notification's content intent; the started
     * action "open.4" proves it was the intent built for id 4. The second post checks that a
     * filter turning com.tencent.mm off stops this.
     */
    @Test
    public void weChatRedPacketsOpenOnlyWhileTheFilterAllowsWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        SysNotificationService service =
                Robolectric.buildService(SysNotificationService.class).create().get();
        service.onNotificationPosted(posted("com.tencent.mm", 4, "[微信红包]恭喜发财"));
        assertEquals("open.4", shadowOf(app).getNextStartedActivity().getAction());

        // Writes the filter JSON straight into the preferences file named after the package, under
        // MsgSettingStore.FILTER_KEY. commit is synchronous, so the next post already sees
        // com.tencent.mm set to false.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(MsgSettingStore.FILTER_KEY, "{\"com.tencent.mm\":false}").commit();
        service.onNotificationPosted(posted("com.tencent.mm", 5, "[微信红包]恭喜发财"));
        // With the package filtered out, the content intent is not fired and no activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * greenrobot EventBus finds public methods named onEvent by reflection; this subscriber
     * records each event's target in arrival order.
     */
    public static class WidgetEvents {
        final List<Object> targets = new ArrayList<>();

        public void onEvent(Event<?> event) {
            targets.add(event.getTarget());
        }
    }

    /**
     * AppService is created so its observers are registered. Then an alarm-setting change and a
     * connectivity broadcast are delivered, and after each one the main looper is idled so the
     * callbacks run.
     */
    @Test
    public void appServiceRelaysAlarmAndConnectivityChanges() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AppService.class).create();
        WidgetEvents widget = new WidgetEvents();
        EventBus.getDefault().register(widget);
        try {
            app.getContentResolver().notifyChange(
                    Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), null);
            // Content-observer callbacks are dispatched through the main looper, so idling it lets
            // the event be posted before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(widget.targets.contains(WidgetConstants.ACTION_REFRESH_ALARM_INFO));
        } finally {
            // The default bus is shared across tests, so the subscriber is removed even when the
            // assertion fails.
            EventBus.getDefault().unregister(widget);
        }

        // Afterwards every broadcast the application has sent is collected by action, so the check
        // passes no matter what else was sent around the retry.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains(WidgetConstants.ACTION_WEATHER_ALARM_FAIL_RETRY));
    }
}
