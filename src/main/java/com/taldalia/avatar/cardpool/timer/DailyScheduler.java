/*
 * Runs two independent periodic refresh timers, one per listener, using minute-of-day arithmetic
 * driven by the per-minute system tick broadcast. schedule stores each interval and plans a
 * randomly offset first trigger. Each tick compares the current minute with both triggers,
 * advances a due one by its interval and calls its listener. Near midnight a trigger may run past
 * 1440, and it is folded back into the new day once the minute counter wraps. Clock or time-zone
 * changes fire both listeners and replan both triggers from the new time, provided the receivers
 * were registered through the register methods.
 */
package com.taldalia.avatar.cardpool.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;
import java.util.Random;

/**
 * 复合模块或生活助手定时刷新功能
 */
public class DailyScheduler {

    /**
     * Upper bound for minute-of-day values. currentMinuteOfDay never exceeds 1439, so a trigger at
     * or past this minute is not reached on the same day; onTick moves it into the next day.
     */
    private static final int MINUTES_PER_DAY = 1440;

    /**
     * Minute of the day at the last tick or plan. A later minute that is smaller means the day
     * has rolled over.
     */
    private int lastSeenMinute;

    /**
     * Minutes between composite refreshes, as last passed to schedule. It must be at least 1
     * before any plan, because Random.nextInt throws for a bound of zero or less.
     */
    private int compositeInterval;
    /**
     * Minute of the day when the composite refresh is next due. It is 0 until the first plan, and
     * any plan from a positive interval gives a value above 0, which is how schedule tells a
     * replan from the first call.
     */
    private int nextCompositeMinute;
    private int lifeAppInterval;
    private int nextLifeAppMinute;

    /**
     * Either listener may be null; every call site checks before invoking it.
     */
    private CompositeListener compositeListener;
    private LifeAppListener lifeAppListener;

    /**
     * Checked only in onTick; schedule and the time-change receiver call listeners regardless of
     * these flags. A disabled trigger is not advanced, so once re-enabled a trigger already in the
     * past fires at the next tick.
     */
    private boolean compositeEnabled;
    private boolean lifeAppEnabled;

    private Context context;
    private Random random;
    /**
     * Stops the tick receiver from being registered twice, and from being unregistered when it is
     * not registered, which would make unregisterReceiver throw IllegalArgumentException.
     */
    private boolean tickRegistered;

    /**
     * Seeding with the current time gives each instance its own sequence of offsets.
     */
    public DailyScheduler(Context context) {
        this.context = context;
        random = new Random(System.currentTimeMillis());
    }

    public interface CompositeListener {
        /**
         * 刷新复合模块
         */
        void onUpdateComposite();
    }

    public interface LifeAppListener {
        /**
         * 刷新生活助手
         */
        void onUpdateLifeApp();
    }

    public void setCompositeListener(CompositeListener listener) {
        compositeListener = listener;
    }

    public void clearCompositeListener() {
        compositeListener = null;
    }

    public void setLifeAppListener(LifeAppListener listener) {
        lifeAppListener = listener;
    }

    public void clearLifeAppListener() {
        lifeAppListener = null;
    }

    public void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeChangeReceiver, filter);
    }

    /**
     * Has no registration guard, so call it only after registerTimeChangeReceiver;
     * unregisterReceiver throws IllegalArgumentException for an unknown receiver.
     */
    public void unregisterTimeChangeReceiver() {
        context.unregisterReceiver(timeChangeReceiver);
    }

    public void registerTickReceiver() {
        if (!tickRegistered) {
            tickRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            context.registerReceiver(tickReceiver, filter);
        }
    }

    public void unregisterTickReceiver() {
        if (tickRegistered) {
            tickRegistered = false;
            context.unregisterReceiver(tickReceiver);
        }
    }

    public void setCompositeEnabled(boolean enabled) {
        compositeEnabled = enabled;
    }

    public void setLifeAppEnabled(boolean enabled) {
        lifeAppEnabled = enabled;
    }

    /**
     * 安排刷新时间
     *
     * @param compositeInterval 复合模块刷新时间间隔
     * @param lifeAppInterval   生活助手刷新时间间隔
     */
    public void schedule(int compositeInterval, int lifeAppInterval) {
        // When a plan already exists, its listener is called at once, and then both triggers are
        // replanned from now. On the first call both next minutes are still 0, so nothing fires.
        this.compositeInterval = compositeInterval;
        this.lifeAppInterval = lifeAppInterval;
        if (nextCompositeMinute > 0 && compositeListener != null) {
            compositeListener.onUpdateComposite();
        }
        if (nextLifeAppMinute > 0 && lifeAppListener != null) {
            lifeAppListener.onUpdateLifeApp();
        }
        this.nextCompositeMinute = computeNextTriggerMinute(compositeInterval);
        this.nextLifeAppMinute = computeNextTriggerMinute(lifeAppInterval);
    }

    /**
     * 推进下一次复合模块刷新时间
     */
    public void advanceCompositeTime() {
        // Stepping by one interval keeps the original phase; e.g. due at 600 with interval 30 and
        // fired at 600 gives 630, which is kept. If ticks were missed and now is 700, then 630 is
        // not after now and rescheduleComposite replans from the clock instead.
        nextCompositeMinute += compositeInterval;
        rescheduleComposite();
    }

    public void advanceLifeAppTime() {
        nextLifeAppMinute += lifeAppInterval;
        rescheduleLifeApp();
    }

    private void onTick() {
        int minuteOfDay = currentMinuteOfDay();
        // A minute smaller than the last one seen means midnight passed since the previous tick or
        // plan; e.g. a trigger of 1450 becomes 10, due at 00:10.
        if (minuteOfDay < lastSeenMinute) {
            // 跨天之后，把落在明天的刷新时间换算成当天的分钟
            if (nextCompositeMinute >= MINUTES_PER_DAY) {
                nextCompositeMinute -= MINUTES_PER_DAY;
            }
            if (nextLifeAppMinute >= MINUTES_PER_DAY) {
                nextLifeAppMinute -= MINUTES_PER_DAY;
            }
        }
        // Recorded before the due checks so that the next tick compares against this minute.
        lastSeenMinute = minuteOfDay;
        // Using >= rather than == lets a trigger whose exact minute was skipped still fire at the
        // next tick. The trigger is advanced before the listener runs, so the new due time is
        // already set when the listener is called.
        if (compositeEnabled && minuteOfDay >= nextCompositeMinute) {
            advanceCompositeTime();
            if (compositeListener != null) {
                compositeListener.onUpdateComposite();
            }
        }
        if (lifeAppEnabled && minuteOfDay >= nextLifeAppMinute) {
            advanceLifeAppTime();
            if (lifeAppListener != null) {
                lifeAppListener.onUpdateLifeApp();
            }
        }
    }

    /**
     * Also resets lastSeenMinute to now, so the rollover check in onTick starts from the moment of
     * planning.
     */
    private int computeNextTriggerMinute(int interval) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        // 随机偏移几分钟
        int offset;
        // The offset is 0 to 9 for intervals over 10 and 0 to interval-1 otherwise, so it never
        // reaches a full interval.
        if (interval > 10) {
            offset = random.nextInt(10);
        } else {
            offset = random.nextInt(interval);
        }

        int nextMinute;
        int currentMinute = minutes + hours * 60;
        lastSeenMinute = currentMinute;
        // Intervals under an hour are phased from the start of the current hour; e.g. at 14:37
        // (877) with interval 15 and offset 3 it tries 858, then 873, then 888, which is 14:48.
        if (interval < 60) {
            // 比如5分钟刷新一次，那么一个小时就刷新12次
            nextMinute = hours * 60 + interval + offset;
            while (nextMinute < currentMinute) {
                nextMinute += interval;
            }
        } else {
            // Longer intervals are phased from midnight; e.g. interval 120, offset 5 and now 877
            // step through 125, 245 and so on up to 965, which is 16:05. The loop stops at the
            // first value not before now, so a trigger can equal the current minute and fire on
            // the next tick.
            nextMinute = interval + offset;
            while (nextMinute < currentMinute) {
                nextMinute += interval;
            }
        }
        // The result can be 1440 or more late in the day, e.g. 23:55 with interval 30; onTick
        // moves such a trigger into the next day after midnight.
        return nextMinute;
    }

    /**
     * Local wall-clock minute from 0 to 1439, taken in the default time zone, which is why a zone
     * change needs a replan.
     */
    private int currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // 一天里面的第几分钟
        return minutes + hours * 60;
    }

    /**
     * Replans when the advanced trigger lies beyond today or is not later than now; otherwise the
     * advanced value stands. A replan late in the day can itself land at 1440 or more.
     */
    private void rescheduleComposite() {
        int minuteOfDay = currentMinuteOfDay();
        if ((nextCompositeMinute >= MINUTES_PER_DAY || nextCompositeMinute <= minuteOfDay)) {
            nextCompositeMinute = computeNextTriggerMinute(compositeInterval);
        }
    }

    private void rescheduleLifeApp() {
        int minuteOfDay = currentMinuteOfDay();
        if ((nextLifeAppMinute >= MINUTES_PER_DAY || nextLifeAppMinute <= minuteOfDay)) {
            nextLifeAppMinute = computeNextTriggerMinute(lifeAppInterval);
        }
    }

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both listeners are called without checking the enabled flags. Both triggers are then
            // replanned, because the stored minutes refer to the previous clock or zone.
            String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                if (compositeListener != null) {
                    compositeListener.onUpdateComposite();
                }
                if (lifeAppListener != null) {
                    lifeAppListener.onUpdateLifeApp();
                }
                // 时间变化之后，重新规划刷新
                nextCompositeMinute = computeNextTriggerMinute(compositeInterval);
                nextLifeAppMinute = computeNextTriggerMinute(lifeAppInterval);
            }
        }
    };

    /**
     * ACTION_TIME_TICK is delivered once a minute, and only to receivers registered in code, which
     * is why registerTickReceiver registers it through the context.
     */
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                onTick();
            }
        }
    };
}
