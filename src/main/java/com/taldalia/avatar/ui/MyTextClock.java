/*
 * Shows the current time in a TextView, formatted with a 12- or 24-hour pattern chosen from the
 * system setting and the optional format attributes. The constructors read the attributes and
 * build the calendar and pattern before the view is attached. Attaching registers receivers for
 * time, time-zone and per-minute tick broadcasts plus an observer on system settings; each of them
 * re-renders the text through updateTime, and detaching undoes the registrations. The tick
 * receiver can be dropped and re-added on its own through the public methods while the other
 * registrations stay in place.
 */
package com.taldalia.avatar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldalia.avatar.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>
 * Provide ability to disable refreshing without receivers unregistering.
 * </p>
 */
public class MyTextClock extends TextView {
    private CharSequence format12Hour;
    private CharSequence format24Hour;
    private CharSequence format;
    private String timeZoneId;
    /**
     * Guards attach and detach so receivers are registered once and only unregistered when
     * registered, since unregisterReceiver throws for an unknown receiver.
     */
    private boolean attached;
    private Calendar calendar;
    /**
     * Tracks the tick receiver separately from attached so setTimeTickRegister and
     * unregisterTickReceiver can toggle per-minute updates without touching the other
     * registrations.
     */
    private boolean tickRegistered;
    /**
     * new Handler() binds to the looper of the thread building the view, so onChange runs there;
     * any system setting change, including the 12/24-hour one, rebuilds the pattern before
     * redrawing.
     */
    private final ContentObserver settingsObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateFormat();
            updateTime();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateFormat();
            updateTime();
        }
    };
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast zone is only adopted when no zone was fixed through the timeZone
            // attribute; if the extra is missing, setTimeZone falls back to the default zone.
            if (timeZoneId == null
                    && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                final String tz = intent.getStringExtra("time-zone");
                setTimeZone(tz);
            }
            updateTime();
        }
    };
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            MyTextClock.this.updateTime();
            long now = SystemClock.uptimeMillis();
            // Aligns to the next whole second of uptime, e.g. now 12345 gives 12345 + (1000 - 345)
            // = 13000.
            long next = now + (1000 - now % 1000);
            MyTextClock.this.getHandler().postAtTime(tickRunnable, next);
        }
    };

    public MyTextClock(Context context) {
        super(context);
        init();
    }

    public MyTextClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextClock(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Attributes are read before init so the configured zone and patterns are in place when the
     * calendar and format are first built.
     */
    public MyTextClock(Context context, AttributeSet attrs, int defStyle,
                       int defStyleRes) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyTextClock, defStyle, defStyleRes);
        try {
            format12Hour = a
                    .getText(R.styleable.MyTextClock_format12Hour);
            format24Hour = a
                    .getText(R.styleable.MyTextClock_format24Hour);
            timeZoneId = a.getString(R.styleable.MyTextClock_timeZone);
        } finally {
            a.recycle();
        }
        init();
    }

    private void init() {
        // With no attributes every field is null, so the default zone and the fallback patterns
        // apply.
        setTimeZone(timeZoneId);
        updateFormat();
    }

    /**
     * A null id means the device default zone; TimeZone.getTimeZone maps an unknown id to GMT.
     */
    private void setTimeZone(String timeZone) {
        if (timeZone != null) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        } else {
            calendar = Calendar.getInstance();
        }
    }

    public boolean is24Hour() {
        return DateFormat.is24HourFormat(getContext());
    }

    private void updateFormat() {
        final boolean is24Hour = is24Hour();
        // Prefers the format that matches the system 12/24-hour setting and falls back to the
        // other one when only one attribute is set, and to a plain time pattern when neither is.
        format = is24Hour ? firstNonNull(format24Hour, firstNonNull(format12Hour, "H:mm"))
                : firstNonNull(format12Hour, firstNonNull(format24Hour, "h:mm a"));
    }

    private static CharSequence firstNonNull(CharSequence first,
                                             CharSequence second) {
        return first != null ? first : second;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            registerTimeReceivers();
            registerSettingsObserver();
            // Passing false skips the extra redraw here because updateTime runs two steps later.
            setTimeTickRegister(false);
            // Rebuilding the calendar on attach picks up a default-zone change that happened while
            // the view was detached.
            setTimeZone(timeZoneId);
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            unregisterTimeReceivers();
            unregisterSettingsObserver();
            unregisterTickReceiver();
            this.getHandler().removeCallbacks(this.tickRunnable);
            attached = false;
        }
    }

    /**
     * Registration happens at most once; needUpdate only controls an immediate redraw.
     */
    public void setTimeTickRegister(boolean needUpdate) {
        if (!this.tickRegistered) {
            this.tickRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            getContext().registerReceiver(this.tickReceiver, filter, null,
                    getHandler());
        }
        if (needUpdate) {
            updateTime();
        }
    }

    public void unregisterTickReceiver() {
        if (this.tickRegistered) {
            this.tickRegistered = false;
            getContext().unregisterReceiver(this.tickReceiver);
        }
    }

    /**
     * Redraws the same way updateTime does, for callers outside the class.
     */
    public void refresh() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(format, calendar));
    }

    private void registerTimeReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Passing getHandler() delivers broadcasts on the view's thread, so setText can be called
        // directly.
        getContext().registerReceiver(timeReceiver, filter, null, getHandler());
    }

    private void registerSettingsObserver() {
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
    }

    private void unregisterTimeReceivers() {
        getContext().unregisterReceiver(timeReceiver);
    }

    private void unregisterSettingsObserver() {
        getContext().getContentResolver().unregisterContentObserver(
                settingsObserver);
    }

    /**
     * The calendar is reused; only its instant is reset before formatting with the current
     * pattern.
     */
    private void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(format, calendar));
    }


}
