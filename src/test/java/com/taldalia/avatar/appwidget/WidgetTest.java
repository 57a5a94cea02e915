/*
 * Robolectric tests that follow the home-screen widget from its inputs to what it shows and opens.
 * An alarm and messages in the global push store feed a widget whose provider queues
 * MainWindowService, and that service fills the widget's views. A click agent (IntentActivity)
 * turns each widget action into a started activity, but only once consent has been recorded. The
 * same card is also checked inside a test activity and on the Launcher's first page, and a
 * location grant is traced through LocationService to a refresh intent and a broadcast. onWifi
 * resets the push store, the started-service queue and 24-hour time, so each test reads only its
 * own queued intents.
 */
package com.taldalia.avatar.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.mainWindowTestActivity;
import com.taldalia.avatar.models.PushMsg;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.service.LocationService;
import com.taldalia.avatar.weather.WeatherActivity;
import com.taldalia.avatarlauncher.CellLayout;
import com.taldalia.avatarlauncher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The app's own widget, its click agent, the main window card and the one-shot location service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

    /**
     * The Robolectric application, reassigned in onWifi before each test; every shadow queue read
     * below comes from it.
     */
    private Application app;

    @Before
    public void onWifi() throws Exception {
        AppStart.standIn();
        AppStart.connectWifi();
        app = RuntimeEnvironment.getApplication();
        // Forces 24-hour time, so the alarm from setAlarm renders as "07:30" and the clock matches
        // two digits, a colon and two digits rather than a 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The push store is global, so messages from earlier tests are removed here; otherwise
        // they would change the row counts asserted below.
        for (PushMsg msg : AppGlobals.getPushMessages()) {
            AppGlobals.removePushMsg(msg);
        }
        // Drops the services started during setup, so runWidgetService and the location test read
        // only the starts their own test caused.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void noLocation() {
        // Removes the location fix the location test sets, since system properties outlive a
        // single test.
        System.clearProperty("amap.location");
    }

    /** A message of the app's own (not a notification) in the push store. */
    private static PushMsg message(int type, String title) {
        // The message's content is a URL ending in its type number. The message goes into the
        // global store and is returned, so tests can later look it up or remove it by key.
        PushMsg msg = new PushMsg();
        msg.setType(type);
        msg.setTitle(title);
        msg.setContent("https://example.org/" + type);
        AppGlobals.addPushMsg(RuntimeEnvironment.getApplication(), msg);
        return msg;
    }

    /** An alarm at 07:30 tomorrow. */
    private void setAlarm() {
        // Tomorrow at 07:30 local time; seconds and milliseconds keep their current values, which
        // do not show in the HH:mm text asserted.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        // One immutable PendingIntent that opens the alarm list serves as both the alarm's show
        // intent and its operation.
        PendingIntent show = PendingIntent.getActivity(app, 0, new Intent(AlarmClock.ACTION_SHOW_ALARMS),
                PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new AlarmManager.AlarmClockInfo(at.getTimeInMillis(), show), show);
    }

    /** Runs the widget service on the intent the provider's update started. */
    private void runWidgetService() {
        // Takes the next queued service start, which creating the widget queued; the assertion
        // fails if some other service was started first.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MainWindowService.class.getName(), intent.getComponent().getClassName());
        // Calls onHandleIntent directly on the created service instead of starting it, so the
        // widget is filled on the test thread before the views are read.
        Robolectric.buildIntentService(MainWindowService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    @Test
    public void theWidgetShowsTheNextAlarmAndThePushStoresMessages() {
        setAlarm();
        // Two messages of different types; the web one is added first.
        message(PushMsg.MSG_TYPE_WEB, "系统消息");
        message(PushMsg.MSG_TYPE_WEATHER, "明天小雪");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget binds a widget of this provider with the given layout and runs its update,
        // which queues the service start that runWidgetService reads.
        int id = shadowOf(manager).createWidget(MainWindowProvider.class, R.layout.at_appwidget_main_window);
        runWidgetService();

        // getViewFor applies the RemoteViews the service pushed for this widget id to a real view.
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("07:30", ((TextView) widget.findViewById(R.id.alarmTv)).getText().toString());
        ViewGroup rows = widget.findViewById(R.id.msgLv);
        assertEquals(2, rows.getChildCount());
        // Row 0 holds the weather message, which was added second, so the most recently added
        // message is listed first.
        assertEquals("明天小雪", ((TextView) rows.getChildAt(0).findViewById(R.id.msgTv)).getText().toString());
        assertEquals("系统消息", ((TextView) rows.getChildAt(1).findViewById(R.id.msgTv)).getText().toString());

    }

    /** The intent the click agent started for the widget's action. */
    private Intent click(String action) {
        // Runs the click agent through setup for one action and returns the activity it started.
        // Tests call it only after consent is stored, because without consent the agent shows a
        // dialog instead of starting anything.
        Intent agent = AtActivityManager.getAgentIntent(app, action);
        Activity activity = Robolectric.buildActivity(IntentActivity.class, agent).setup().get();
        // Fails if the agent stayed open, as it does while showing the consent dialog.
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theClickAgentOpensWhatEachWidgetClickMeansAfterConsent() {
        // This is the first click with no consent recorded, so the agent starts nothing yet and
        // shows the consent dialog.
        Intent agent = AtActivityManager.getAgentIntent(app, WidgetConstants.ACTION_CLICK_ALARM);
        Activity first = Robolectric.buildActivity(IntentActivity.class, agent).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Confirming records consent and carries out the pending click, here opening the alarm
        // list. That start is read from the agent activity's own shadow.
        prompt.findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm).performClick();
        assertTrue(AppPrefs.getInstance().isAgreeAccessAvatar());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(first).getNextStartedActivity().getAction());

        // With consent stored, every later click starts at once. The clock opens date settings,
        // the date sends a VIEW intent, weather detail opens WeatherActivity, and search opens a
        // screen checked by class name.
        assertEquals(Settings.ACTION_DATE_SETTINGS, click(WidgetConstants.ACTION_CLICK_CLOCK).getAction());
        assertEquals(Intent.ACTION_VIEW, click(WidgetConstants.ACTION_CLICK_DATE).getAction());
        assertEquals(WeatherActivity.class.getName(),
                click(WidgetConstants.VALUE_WEATHER_DETAIL).getComponent().getClassName());
        assertEquals("com.taldalia.avatar.activity.discover.SearchActivity",
                click(WidgetConstants.ACTION_SEARCH).getComponent().getClassName());

        // For a push message, the agent action is the check-message prefix, a dot and the message
        // key, and the message itself travels in the pushMsg extra.
        PushMsg weather = message(PushMsg.MSG_TYPE_WEATHER, "明天小雪");
        Intent agentOfMsg = AtActivityManager.getAgentIntent(app,
                WidgetConstants.VALUE_CHECK_PUSH_MSG + "." + weather.getKey()).putExtra("pushMsg", weather);
        Robolectric.buildActivity(IntentActivity.class, agentOfMsg).setup();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the message also removes it from the store.
        assertNull(AppGlobals.findPushMsgByKey(weather.getKey()));

        // a captured notification: its own intent is sent, and it leaves the store
        PendingIntent open = PendingIntent.getActivity(app, 7, new Intent("open.sms"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "msg")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setTicker("新短信").setContentIntent(open).build();
        // A notification message wraps a StatusBarNotification. The agent is given only its key in
        // msgKey, so it must find the notification in the store by that key.
        PushMsg sms = new PushMsg();
        sms.setType(PushMsg.MSG_TYPE_NOTIFICATION);
        sms.setSbn(new StatusBarNotification("com.android.mms", "com.android.mms", 7, null, 10007, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        AppGlobals.addPushMsg(app, sms);
        Robolectric.buildActivity(IntentActivity.class, AtActivityManager.getAgentIntent(app,
                WidgetConstants.VALUE_CHECK_NOTIFICATION_MSG + "." + sms.getKey()).putExtra("msgKey", sms.getKey())).setup();
        // The open.sms action shows that the start is the captured notification's own content
        // intent.
        assertEquals("open.sms", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(AppGlobals.findPushMsgByKey(sms.getKey()));
    }

    @Test
    public void refusingConsentInTheClickAgentStartsNothing() {
        Intent agent = AtActivityManager.getAgentIntent(app, WidgetConstants.VALUE_WEATHER_DETAIL);
        Activity activity = Robolectric.buildActivity(IntentActivity.class, agent).setup().get();
        // Rejecting consent finishes the agent and the pending weather click is dropped.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_gprs_warnning_dialog_button_reject).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMainWindowCardShowsClocksAlarmAndMessages() throws Exception {
        setAlarm();
        message(PushMsg.MSG_TYPE_WEATHER, "明天小雪");
        // A test activity hosting the same main window card the widget shows.
        Activity activity = Robolectric.buildActivity(mainWindowTestActivity.class).setup().get();
        // Idling the main looper runs the posted view work before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.show(activity, "mainWindowTestActivity");

        assertEquals("07:30", ((TextView) activity.findViewById(R.id.alarmTv)).getText().toString());
        // Only the clock's format is checked, since it shows the current time.
        assertTrue(((TextView) activity.findViewById(R.id.timeClock)).getText().toString().matches("\\d\\d:\\d\\d"));
        ViewGroup rows = activity.findViewById(R.id.msgLv);
        // Exactly one row, because setup emptied the store and only the weather message was added.
        assertEquals(1, rows.getChildCount());
        assertEquals("明天小雪", ((TextView) rows.getChildAt(0).findViewById(R.id.msgTv)).getText().toString());

        message(PushMsg.MSG_TYPE_WEB, "系统消息");
        // The idle after the refresh lets any work it posted to the main thread run before the
        // rows are counted.
        WidgetRefresher.refreshMsgInfo(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());

        // a missed call whose text is only in its public version is shown too
        Notification hidden = new Notification.Builder(app, "msg").setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setPublicVersion(new Notification.Builder(app, "msg").setSmallIcon(android.R.drawable.stat_notify_missed_call)
                        .setTicker("未接来电").build()).build();
        PushMsg call = new PushMsg();
        call.setType(PushMsg.MSG_TYPE_NOTIFICATION);
        // The StatusBarNotification is built by hand, so the test sets its package, id and post
        // time itself.
        call.setSbn(new StatusBarNotification("com.android.server.telecom", "com.android.server.telecom", 8, null,
                1000, 0, hidden, Process.myUserHandle(), null, System.currentTimeMillis()));
        AppGlobals.addPushMsg(app, call);
        WidgetRefresher.refreshMsgInfo(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification makes a third row and is listed first, ahead of the two messages added
        // earlier.
        assertEquals(3, rows.getChildCount());
        assertEquals("未接来电", ((TextView) rows.getChildAt(0).findViewById(R.id.msgTv)).getText().toString());
    }

    @Test
    public void theLauncherShowsTheCardOverTheFreeTopRowsOfItsFirstPage() {
        setAlarm();
        message(PushMsg.MSG_TYPE_WEATHER, "明天小雪");
        // The page at workspace child 0 is the Launcher's first page, which hosts the card.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CellLayout first = (CellLayout) launcher.getWorkspace().getChildAt(0);
        assertEquals("07:30", ((TextView) first.findViewById(R.id.alarmTv)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.timeClock)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("明天小雪", ((TextView) first.findViewById(R.id.msgTv)).getText().toString());
        int[] cell = new int[2];
        // findCellForSpan writes the column and row of the first vacant 1x1 cell into cell.
        first.findCellForSpan(cell, 1, 1);
        // A first vacant row of 2 shows that the card covers rows 0 and 1 of the page.
        assertEquals("the first vacant cell is below the card", 2, cell[1]);

        // On the Launcher card the date click opens the alarm list, whereas the widget's date
        // click sends a VIEW intent.
        first.findViewById(R.id.date).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void aLocationGrantLocatesOnceAndRefreshesTheWidget() throws Exception {
        AppPrefs.getInstance().setAgreeAccessAvatar();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location property holds a comma-separated fix: latitude, longitude and two place
        // names. The latitude 39.90 is read back below.
        System.setProperty("amap.location", "39.90,116.40,北京市,北京市");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).createWidget(MainWindowProvider.class, R.layout.at_appwidget_main_window);
        // Discards the widget service start queued by createWidget, so the next start read is the
        // one the grant causes.
        shadowOf(app).getNextStartedService();

        // Simulates the user accepting location; this queues a LocationService start.
        Utils.doWhenUserAcceptLoc(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 makes the service run its locating step.
        LocationService service = Robolectric.buildService(LocationService.class, start).create()
                .startCommand(0, 1).get();
        // The fix may be delivered off the main thread, so the main looper is stepped in 100 ms
        // slices until a service start appears, for at most 10 s of wall time.
        long end = System.currentTimeMillis() + 10000;
        Intent refresh = null;
        while (refresh == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            refresh = shadowOf(app).getNextStartedService();
        }
        assertNotNull(refresh);
        // The start carrying the location-done action is the widget refresh.
        assertEquals(WidgetConstants.ACTION_LOCATION_DONE, refresh.getAction());
        assertEquals(39.90, base.utils.location.LocationManager.getInstance().getInfo().latitude, 0.001);
        // The service stops itself after a single fix.
        assertTrue(shadowOf(service).isStoppedBySelf());
        boolean broadcast = false;
        // All recorded broadcasts are OR-ed together, so the locrefresh broadcast counts wherever
        // it sits in the list.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "com.taldalia.avatar.action.locrefresh".equals(sent.getAction());
        }
        assertTrue(broadcast);
    }
}
