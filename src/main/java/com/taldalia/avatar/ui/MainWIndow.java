/*
 * Builds the main widget-style panel: a clock and date, a weather block, up to three message rows
 * and the next-alarm text, and keeps each part current while the view is attached. Inflation calls
 * init, which finds the child views, wires the tap targets and binds weather, messages and alarm
 * once. While attached, EventBus events keyed by a target string re-bind a single section, and a
 * settings observer re-binds the alarm. Weather runs as cache, then remote fetch, then a cache
 * write, then a refresh event that loops back into bindWeatherInfo. Morning and evening alarm
 * events turn forecasts into push messages that bindMsgInfo then shows.
 */
package com.taldalia.avatar.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import base.utils.DateUtils;
import base.utils.AppUtils;
import base.utils.location.LocationManager;

import com.google.gson.Gson;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appwidget.WidgetConstants;
import com.taldalia.avatar.appwidget.WidgetRefresher;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.DpBusiness;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.PushMsg;
import com.taldalia.avatar.models.weather.CurrentWeather;
import com.taldalia.avatar.models.weather.Forecast;
import com.taldalia.avatar.models.weather.ForecastWeather;
import com.taldalia.avatar.models.weather.WeatherInfo;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.utils.SystemIntents;
import com.taldalia.avatar.utils.weather.WeatherCallback;
import com.taldalia.avatar.utils.weather.WeatherFetcher;
import com.taldalia.avatar.utils.weather.WeatherLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Root layout class inflated from R.layout.at_main_window_new; its child views are looked up by
 * id, so that layout must contain every id used in init and initTouchDeal.
 */
public class MainWIndow extends FrameLayout {

    private Context mContext;
    private TextView mAlarmTv;
    private MyTextClock mTimeClock;
    private MyTextClock mClock;
    private Handler mHandler;
    private ViewFlipper mMsgAreaVf;
    private LinearLayout mMsgLv;
    private MyTextClock mWeek;
    private View.OnLongClickListener mLongClickListener;

    /**
     * Static, so it is shared by every instance: set when an alarm-driven forecast load fails and
     * cleared when one succeeds. The fail-retry event acts only while it is true.
     */
    public static boolean mGetWeatherInfoFail = false;
    /**
     * Guard that the weather entry points check first; weather binding, fetching and alarm-driven
     * forecasts run only while it is false.
     */
    private boolean mDelWeather = true;
    private long mSCSMotionTime;

    private long mASMotionTime;

    private int mAccelerateSensorValue;

    private int mStepCounterSensorValue;

    private TextView mStepNumber;

    /**
     * When the hosting context implements OnLongClickListener, that listener is reused for long
     * presses on every tappable area; otherwise those areas get a null long-click listener.
     */
    public MainWIndow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (context instanceof View.OnLongClickListener) {
            mLongClickListener = (View.OnLongClickListener) context;
        }
        mHandler = new Handler();
    }

    /**
     * Passing no parent returns the inflated root itself, so the caller must cast it and attach it
     * to a container.
     */
    public static MainWIndow fromXml(Context context) {
            return (MainWIndow) LayoutInflater.from(context).inflate(R.layout.at_main_window_new, null);
    }

    /**
     * Children exist only once inflation finishes, so the findViewById calls in init must run here
     * and not in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Registering on attach and unregistering on detach in onDetachedFromWindow pairs EventBus and
     * the settings observer with the window lifetime, so a detached panel gets no updates.
     */
    @Override
    protected void onAttachedToWindow() {
        de.greenrobot.event.EventBus.getDefault().register(this);
        registerObserver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    /**
     * Passes the same flag to the time, week and date clock views so all three are switched
     * together.
     */
    public void setTimeTickRegister(boolean register){
        mTimeClock.setTimeTickRegister(register);
        mWeek.setTimeTickRegister(register);
        mClock.setTimeTickRegister(register);
    }

    /**
     * Forces the three clock views to redraw now, without waiting for their own tick.
     */
    public void setTime(){
        mTimeClock.refresh();
        mWeek.refresh();
        mClock.refresh();
    }

    public void setTimeTickUnRegister(){
        mTimeClock.unregisterTickReceiver();
        mWeek.unregisterTickReceiver();
        mClock.unregisterTickReceiver();
    }

    /**
     * EventBus 2 calls this on the main thread by method name, so the UI can be touched directly.
     * The event target string picks the section; for the weather refresh target, a request code of
     * 1 forces a remote fetch and skips the cache.
     */
    public void onEventMainThread(Event<Object> event) {
        String target = (String) event.getTarget();
        if ("com.taldalia.avatar.appwidget.refresh.weatherInfo".equals(target)) {
            bindWeatherInfo(event.getRequestCode() == 1);
        } else if ("com.taldalia.avatar.appwidget.refresh.alarmInfo".equals(target)) {
            bindAlarm();
        } else if ("com.taldalia.avatar.appwidget.location_done".equals(target)) { // 定位信息完成
            getWeatherInfo();
        } else if ("com.taldalia.avatar.appwidget.refresh.msgInfo".equals(target)) {
            bindMsgInfo();
        } else if ("com.taldalia.avatar.appwidget.weather_alarm_am".equals(target)) {
            getWeatherInfoForInfoCneter(target);
        } else if ("com.taldalia.avatar.appwidget.weather_alarm_pm".equals(target)) {
            getWeatherInfoForInfoCneter(target);
        } else if ("com.taldalia.avatar.appwidget.weather_alarm_fail_retry".equals(target) && mGetWeatherInfoFail) {
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (currentHour < 18) {
                getWeatherInfoForInfoCneter("com.taldalia.avatar.appwidget.weather_alarm_am");
            } else {
                getWeatherInfoForInfoCneter("com.taldalia.avatar.appwidget.weather_alarm_pm");
            }
        }
    }

    /**
     * Wires the four tap areas: the time opens the calendar, while the date and the alarm text
     * both open the alarm app. The weather block opens the weather screen, but only after the
     * prompt has been agreed to.
     */
    private void initTouchDeal(){
        View view = findViewById(R.id.timeClock);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemIntents.openCalendar(mContext);
            }
        });
        view.setOnLongClickListener(mLongClickListener);
        view = findViewById(R.id.date);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemIntents.openAlarms(mContext);
            }
        });
        view.setOnLongClickListener(mLongClickListener);
        view = findViewById(R.id.weatherLayout);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AtController.isAgreedPrompt()) {
                    // Until the prompt is agreed, the dialog sits in front of the weather screen;
                    // reject does nothing, and confirm opens it.
                    AtController.showPromptDialog(mContext, new AtController.PromptDialogClickListener() {

                        @Override
                        public void onClickReject() {
                        }

                        @Override
                        public void onClickConfirm() {
                            AtActivityManager.openWeather(mContext);
                        }
                    });
                } else {
                    AtActivityManager.openWeather(mContext);
                }
            }
        });
        view.setOnLongClickListener(mLongClickListener);
        view = findViewById(R.id.alarmTv);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemIntents.openAlarms(mContext);
            }
        });
        view.setOnLongClickListener(mLongClickListener);
    }

    /**
     * The view fields must be assigned before the bind calls below, since those calls use them
     * directly.
     */
    private void init() {
        mMsgLv = (LinearLayout) findViewById(R.id.msgLv);
        mMsgAreaVf = (ViewFlipper) findViewById(R.id.msgAreaVf);
        mAlarmTv = (TextView) findViewById(R.id.alarmTv);
        mTimeClock = (MyTextClock) findViewById(R.id.timeClock);
        mWeek = (MyTextClock) findViewById(R.id.week);
        mClock = (MyTextClock) findViewById(R.id.clock);
        mStepNumber = (TextView) findViewById(R.id.step_number);

        initTouchDeal();
        bindWeatherInfo(false);
        bindMsgInfo();
        bindAlarm();
    }

    /**
     * Uses the cached weather first so something shows at once, then fetches again when the cache
     * is missing, was requested to be skipped, or is stale. Stale means more than 3,600,000 ms
     * old, or stamped in the future after the clock moved back; for example, a cache from 10:00
     * read at 11:30 is 90 minutes old, so it is fetched again.
     */
    private void bindWeatherInfo(boolean forceRefresh) {
        if(!mDelWeather){
            final long currentTimeMillis = System.currentTimeMillis();
            if (forceRefresh) {
                refreshWeatherFromRemote();
                return;
            }
            Cache cache = CacheManager.getCache("weatherInfo");
            Gson gson = new Gson();
            if (cache != null) {
                updateWeather(gson.fromJson(cache.content, WeatherInfo.class));
                if ((currentTimeMillis - cache.time) > 60 * 60 * 1000 || currentTimeMillis < cache.time) {
                    refreshWeatherFromRemote();
                }
            } else {
                refreshWeatherFromRemote();
            }
        }
    }

    /**
     * Loads weather for the morning or evening alarm action and turns it into a possible message
     * through dealWeatherInfo. The shared failure flag records the result so the retry event knows
     * whether to run.
     */
    private void getWeatherInfoForInfoCneter(final String action) {
        if(!mDelWeather){
            WeatherLoader.start(new WeatherCallback() {
                @Override
                public void onLoading() {
                    System.out.println("weatherAlarm:showLoading");
                }

                @Override
                public void onWeatherLoaded(WeatherInfo weatherInfo) {
                    dealWeatherInfo(weatherInfo, action);
                    mGetWeatherInfoFail = false;
                }

                @Override
                public void onFailure() {
                    mGetWeatherInfoFail = true;
                }
            });
        }
    }

    /**
     * Builds at most one weather message. In the morning it checks today's forecast against
     * yesterday's stored one; in the evening it checks tomorrow's against today's. It returns
     * early and posts nothing when forecasts are missing or nothing notable is found.
     */
    private void dealWeatherInfo(final WeatherInfo weatherInfo, final String action) {
        Forecast oldWeather = null;
        ForecastWeather forecastWeather = weatherInfo.getForecastWeather();
        if (forecastWeather == null) {
            return;
        }

        boolean isAM = "com.taldalia.avatar.appwidget.weather_alarm_am".equals(action);
        final List<Forecast> dailyForecasts = forecastWeather.getDailyForecasts();
        if (dailyForecasts == null) {
            return;
        }
        StringBuilder titleBuilder = new StringBuilder();
        String url = null;
        // A list with only one day leaves tomorrowForecast null, so the evening branch below is
        // skipped.
        Forecast todayForecast = dailyForecasts.size() > 0 ? dailyForecasts.get(0) : null;
        Forecast tomorrowForecast = dailyForecasts.size() > 1 ? dailyForecasts.get(1) : null;
        if (isAM && todayForecast != null) {
            // The stored string is read as an 8-character yyyyMMdd date followed by Forecast JSON;
            // it counts as a baseline only when that date is yesterday.
            final String weatherInfoStr = AppPrefs.getInstance().getWeatherInfo();
            if (weatherInfoStr != null
                    && weatherInfoStr.substring(0, "yyyyMMdd".length()).equals(DateUtils.formatDayOffset(-1, "yyyyMMdd"))) {
                oldWeather = new Gson().fromJson(weatherInfoStr.substring("yyyyMMdd".length()), Forecast.class);
            }
            // Today's forecast is saved on every morning run, so tomorrow morning's comparison has
            // a baseline.
            AppPrefs.getInstance().setWeatherInfo(new Gson().toJson(todayForecast), DateUtils.formatToday("yyyyMMdd"));

            // 坏天气
            if (todayForecast.getDay().isBadWeather()) {
                titleBuilder.append("今日");
                titleBuilder.append(todayForecast.getDay().ShortPhrase);
            }
            // 降温
            if (oldWeather != null) {
                final int todayHigh = todayForecast.getTemperature().getMaximum().getIntValue();
                int delta = todayHigh - oldWeather.getTemperature().getMaximum().getIntValue();
                // A cold drop needs both a high below 10 and a fall of more than 5 degrees. For
                // example, yesterday 12 and today 5 gives delta -7, so it qualifies; today 9 after
                // 14 gives -5, so it does not.
                if (todayHigh < 10 && delta < -5) {
                    // A space separates this from an earlier bad-weather phrase; otherwise the day
                    // word is added first, so the title always starts with the day.
                    if (titleBuilder.length() > 0) {
                        titleBuilder.append(" ");
                    } else {
                        titleBuilder.append("今日");
                    }
                    titleBuilder.append("降温，注意保暖");
                }
            }
            url = todayForecast.getMobileLink();
        }
        // 天气不好或降温
        if (!isAM && tomorrowForecast != null) {
            // 坏天气
            if (tomorrowForecast.getDay().isBadWeather()) {
                titleBuilder.append("明天");
                titleBuilder.append(tomorrowForecast.getDay().ShortPhrase);
            }
            // 降温
            if (todayForecast != null) {
                final int tomorrowHigh = tomorrowForecast.getTemperature().getMaximum().getIntValue();
                int delta = tomorrowHigh - todayForecast.getTemperature().getMaximum().getIntValue();
                if (tomorrowHigh < 10 && delta < -5) {
                    if (titleBuilder.length() > 0) {
                        titleBuilder.append(" ");
                    } else {
                        titleBuilder.append("明天");
                    }
                    titleBuilder.append("降温，注意保暖");
                }
            }
            url = tomorrowForecast.getMobileLink();
        }

        // Weather messages use type 3 and carry the forecast link as their content;
        // doWhenMsgInfoClick opens the weather screen for this type.
        if (titleBuilder.length() > 0) {
            PushMsg pm = new PushMsg();
            pm.setTitle(titleBuilder.toString());
            pm.setContent(url);
            pm.setType(3);
            AppGlobals.addPushMsg(mContext, pm);
            WidgetRefresher.refreshMsgInfo(mContext);
        }
    }

    /**
     * Rebuilds the message list from AppGlobals each time. At most three rows are added, and
     * skipped messages do not count. Any exception is logged and leaves the rows added so far; the
     * flipper then shows the list only if at least one row was added.
     */
    private void bindMsgInfo() {
        boolean hasMsg = false;
        try {
            mMsgLv.removeAllViews();
            ArrayList<PushMsg> msgArrayList = AppGlobals.getPushMessages();
            Log.d("MainWIndow", "bindMsgInfo:" + msgArrayList);
            if (msgArrayList != null) {
                int count = 0;
                outer: for (final PushMsg msg : msgArrayList) {
                    if (msg != null) {
                        LinearLayout msgRow = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.at_main_window_new_msg_row, null);
                        TextView msgTv = (TextView) msgRow.findViewById(R.id.msgTv);
                        ImageView msgIconIv = (ImageView) msgRow.findViewById(R.id.msgIconIv);
                        // Type 2 wraps a system notification. Its text is the ticker text, or on
                        // API 21 and up the public version's ticker text when the main one is
                        // empty.
                        if (msg.getType() == 2) {

                            StatusBarNotification sbn = msg.getSbn();
                            Notification notification = sbn.getNotification();
                            boolean hasTickerText = false;

                            if (!TextUtils.isEmpty(notification.tickerText)) {
                                msgTv.setText(notification.tickerText);
                                hasTickerText = true;
                            } else if (Build.VERSION.SDK_INT >= 21) {
                                if ((notification.publicVersion != null) && !TextUtils.isEmpty(notification.publicVersion.tickerText)) {
                                    msgTv.setText(notification.publicVersion.tickerText);
                                    hasTickerText = true;
                                }
                            }

                            // Packages in packageIconMap get a bundled icon. Without ticker text,
                            // only phone and calendar entries get a fixed line of text and any
                            // other mapped entry is skipped. A phone entry whose ticker mentions a
                            // headset in Chinese or English is also skipped.
                            Integer srcId = WidgetConstants.packageIconMap.get(sbn.getPackageName());
                            if (srcId != null) {
                                msgIconIv.setImageResource(
                                        WidgetConstants.packageIconMap.get(sbn.getPackageName()));

                                if (!hasTickerText) {
                                    if (srcId == R.drawable.icon_phone) {
                                        msgTv.setText("您有未接电话");
                                    } else if (srcId == R.drawable.icon_calendar) {
                                        msgTv.setText("您有日程提醒");
                                    } else {
                                        continue;
                                    }
                                } else if ((srcId == R.drawable.icon_phone)) {
                                    // When the main ticker text is empty here, hasTickerText could
                                    // only have come from publicVersion, so that field is
                                    // non-null.
                                    String tickerText = (TextUtils.isEmpty(notification.tickerText) ? notification.publicVersion.tickerText : notification.tickerText).toString();
                                    if (tickerText.contains("耳机") || tickerText.toLowerCase().contains("headset")
                                            || tickerText.toLowerCase().contains("耳機")) {
                                        continue outer;
                                    }
                                }

                            } else {
                                // Unmapped packages show the notification's own small icon, loaded
                                // from that app's resources through a package context; if that
                                // fails, the row keeps the layout's default icon.
                                try {
                                    Context packageContext = mContext.createPackageContext(sbn.getPackageName(),
                                            Context.CONTEXT_IGNORE_SECURITY);
                                    Drawable drawable = packageContext.getResources().getDrawable(notification.icon);
                                    if (drawable != null) {
                                        msgIconIv.setImageDrawable(drawable);
                                    }
                                } catch (Exception e) {
                                    Log.w("MainWIndow", "bindMsgInfo: icon unavailable", e);
                                }
                            }
                            // The message key goes both into the action suffix and into the msgKey
                            // extra of the agent intent.
                            final Intent agentIntent = AtActivityManager.getAgentIntent(mContext, String.format("%s.%s", "checkNotificationMsg", msg.getKey()));
                            agentIntent.putExtra("msgKey", msg.getKey());

                            msgRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mContext.startActivity(agentIntent);
                                }
                            });
                            msgRow.setOnLongClickListener(mLongClickListener);
                        } else {
                            msgTv.setText(msg.getTitle());
                            // Other types show their title with an icon by type: 1 food, 3
                            // weather, 4 tutorial, 5 smartcard, 6 the remaining icon, and anything
                            // else the system icon.
                            if (msg.getType() == 1) {
                                msgIconIv.setImageResource(R.drawable.icon_food);
                            } else if (msg.getType() == 3) {
                                msgIconIv.setImageResource(R.drawable.icon_weather);
                            } else if (msg.getType() == 4) {
                                msgIconIv.setImageResource(R.drawable.icon_tutorial);
                            } else if (msg.getType() == 5) {
                                msgIconIv.setImageResource(R.drawable.icon_smartcard);
                            } else if (msg.getType() == 6) {
                                msgIconIv.setImageResource(R.drawable.icon_shengshi);
                            } else {
                                msgIconIv.setImageResource(R.drawable.icon_system);
                            }
                            msgRow.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (!AtController.isAgreedPrompt()) {
                                        AtController.showPromptDialog(mContext, new AtController.PromptDialogClickListener() {

                                            @Override
                                            public void onClickReject() {
                                            }

                                            @Override
                                            public void onClickConfirm() {
                                                doWhenMsgInfoClick(msg);
                                            }
                                        });
                                    } else {
                                        doWhenMsgInfoClick(msg);
                                    }
                                }
                            });
                            msgRow.setOnLongClickListener(mLongClickListener);
                        }
                        mMsgLv.addView(msgRow);
                        hasMsg = true;

                        // count is checked before it is increased, so rows are added at counts 0,
                        // 1 and 2 and the loop stops after the third.
                        if (count >= 2) {
                            break;
                        }
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MainWIndow", "bindMsgInfo failed", e);
        }

        // Child 1 is the message list and child 0 the empty state.
        if (hasMsg) {
            mMsgAreaVf.setDisplayedChild(1);
            mMsgAreaVf.setOnClickListener(null);
        } else {
            mMsgAreaVf.setDisplayedChild(0);
            mMsgAreaVf.setOnClickListener(null);
        }
    }

    /**
     * Does nothing when the content is null, so such a message is neither opened nor removed.
     * Otherwise type 0 opens the content as a URL, type 1 parses it as DpBusiness JSON and opens
     * its business_url, and type 3 opens weather. Every type is then removed and the list
     * refreshed.
     */
    private void doWhenMsgInfoClick(PushMsg msg) {
        final String url = msg.getContent();
        if (url != null) {
            final int type = msg.getType();
            if (type == 0) {
                AtActivityManager.openBrowser(mContext, url);
            } else if (type == 1) {
                DpBusiness dp = new Gson().fromJson(url, DpBusiness.class);
                AtActivityManager.openBrowser(mContext, dp.business_url);
            } else if (type == 3) {
                AtActivityManager.openWeather(mContext);
            }
            AppGlobals.removePushMsg(msg);
            WidgetRefresher.refreshMsgInfo(mContext);
        }
    }

    /**
     * On API 21 and up the next alarm comes from AlarmManager and is formatted as 24-hour HH:mm.
     * If that gives nothing, the formatted next-alarm system setting is used instead.
     */
    private void bindAlarm() {
        String alarmStr = null;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();
                if (alarmClockInfo != null) {
                    Long alarmLong = alarmClockInfo.getTriggerTime();
                    Date alarmTime = new Date(alarmLong);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    alarmStr = dateFormat.format(alarmTime);
                }
            } catch (Exception e) {
            }
        }

        if (alarmStr == null) {
            try {
                alarmStr = Settings.System.getString(mContext.getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED);
                if (alarmStr != null) {
                    // The leading weekday is cut off: a one-character prefix plus the day takes 2
                    // characters, and a two-character prefix plus the day takes 3. For example,
                    // 星期一 07:30 becomes " 07:30".
                    if (alarmStr.startsWith("周") || alarmStr.startsWith("週")) {
                        alarmStr = alarmStr.substring(2);
                    } else if (alarmStr.startsWith("星期") || alarmStr.startsWith("禮拜")) {
                        alarmStr = alarmStr.substring(3);
                    }
                }
            } catch (Exception e) {
            }
        }

        mContext.getResources().getDisplayMetrics();
        // Text size depends on screen size and whether an alarm exists; the with-alarm sizes are
        // larger.
        if (TextUtils.isEmpty(alarmStr)) {
            if (AppUtils.isLargeScreen()) {
                mAlarmTv.setTextSize(14);
            } else {
                mAlarmTv.setTextSize(11);
            }
            mAlarmTv.setText(mContext.getString(R.string.at_no_alarm));
        } else {
            if (AppUtils.isLargeScreen()) {
                mAlarmTv.setTextSize(16);
            } else {
                mAlarmTv.setTextSize(13);
            }
            String s = null;
            // Devices using 12-hour time get a converted string; a null result from the converter
            // keeps the original.
            if (!DateFormat.is24HourFormat(getContext())) {
                s = AppUtils.to12HourFormat(alarmStr);
            }
            mAlarmTv.setText(s != null ? s : alarmStr);
        }
    }

    /**
     * A location fix older than 600,000 ms (ten minutes) is not used for a fetch and
     * WidgetRefresher.refreshEmpty is called instead; a fresher fix leads straight to
     * getWeatherInfo.
     */
    private void refreshWeatherFromRemote() {
        if (System.currentTimeMillis() - LocationManager.getInstance().getInfo().timestamp > 10 * 60 * 1000) {
            WidgetRefresher.refreshEmpty(mContext);
        } else {
            getWeatherInfo();
        }
    }

    // 获取天气信息
    private void getWeatherInfo() {
        // Nothing is fetched until the prompt has been agreed to.
        if(!mDelWeather){
            if (!AtController.isAgreedPrompt()) {
                return;
            }
            WeatherFetcher.start(new WeatherCallback() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onWeatherLoaded(WeatherInfo weatherInfo) {
                    // Only a result with current weather is cached, stamped with the current time.
                    // The refresh request that follows should bring the panel back through
                    // bindWeatherInfo, which then reads this fresh cache.
                    if (weatherInfo.getCurrentWeather() != null) {
                        CacheManager.putCache("weatherInfo", null, new Gson().toJson(weatherInfo), System.currentTimeMillis());
                        WidgetRefresher.refreshWeatherInfo(mContext, false);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    // 更新天气信息
    private void updateWeather(WeatherInfo weatherInfo) {
        // The icon asset is picked by icon value, so a value of 7 loads weatherImg/7.png. The
        // stream is closed in finally even when decoding fails, and any other error leaves the
        // views unchanged.
        if(!mDelWeather){
            if (weatherInfo == null) {
                return;
            }
            try {
                if (weatherInfo.getCurrentWeather() != null) {
                    CurrentWeather currentWeather = weatherInfo.getCurrentWeather();
                    String weatherImg = currentWeather.getWeatherIcon() + ".png";
                    InputStream in = null;
                    try {
                        in = mContext.getAssets().open("weatherImg/" + weatherImg);
                        ((ImageView) findViewById(R.id.weatherIcon)).setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ((TextView) findViewById(R.id.weatherTemperature)).setText("" + currentWeather.getTemperature().getMetric().getIntValue());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The Handler is built when the view is constructed, so onChange runs on that thread's looper,
     * here the UI thread, and can touch mAlarmTv.
     */
    private final ContentObserver mFormatChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            bindAlarm();
        }
    };

    /**
     * Watches every system setting, descendants included, so a change to the next-alarm string or
     * any other setting rebinds the alarm text.
     */
    private void registerObserver() {
        getContext().getContentResolver().
                registerContentObserver(Settings.System.CONTENT_URI,
                        true, mFormatChangeObserver);
    }

    private void unregisterObserver() {
        getContext().getContentResolver().
                unregisterContentObserver(mFormatChangeObserver);
    }
}
