/*
 * Shows a dialog anchored to the bottom of the screen with three wheel pickers that edit one
 * shared Calendar, and hands the chosen moment to a listener when the neutral button is pressed.
 * The constructors fix the selected value and the allowed date range, then init builds the dialog,
 * fills the pickers and decides whether to offer the solar/lunar tab. Date items are keyed by a
 * local epoch-day number, and the picker's callback turns that number back into a year and day of
 * year. The hour and minute wheels change only their own fields of the selection.
 */
package com.taldalia.commonres;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.taldalia.commonres.lunar.LunarFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimePicker {

    private static final String    TAG = "ExampleDateTimePicker";


    private Context                context;
    private android.app.AlertDialog dialog;
    private View                   contentView;

    private TaldaliaPickerView          datePicker;
    private TaldaliaPickerView      hourPicker;
    private TaldaliaPickerView      minutePicker;

    private ArrayList<TaldaliaPickerView.Item>        dates;
    private ArrayList<TaldaliaPickerView.Item>        hours;
    private ArrayList<TaldaliaPickerView.Item>        minutes;


    /**
     * True labels dates as "month.day"; false labels them with LunarFormatter. Changing it only
     * affects the list once populateDates runs again.
     */
    private boolean                useSolar;

    /**
     * The single selection that all three picker listeners write into and that the neutral button
     * reports, so the date, hour and minute are kept together.
     */
    private Calendar               selected;
    /**
     * Together with minCalendar, this bounds only the date list; the hour and minute wheels always
     * offer 0-23 and 0-59.
     */
    private Calendar               maxCalendar;
    private Calendar               minCalendar;

    private OnDateSelectedListener listener;
    private String                 title;


    public interface OnDateSelectedListener {
        void onDateSelected(Date datetime);
    }

    /**
     * A null initValue becomes the current time, and the range runs from one year before it to one
     * year after it.
     */
    public DateTimePicker(Context context, OnDateSelectedListener listener, Date initValue) {
        useSolar = true;
        if (initValue == null) {
            initValue = new Date(System.currentTimeMillis());
        }

        selected = Calendar.getInstance();
        selected.setTime(initValue);

        minCalendar = Calendar.getInstance();
        minCalendar.setTime(initValue);
        minCalendar.add(Calendar.YEAR, -1);

        maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(initValue);
        maxCalendar.add(Calendar.YEAR, 1);

        init(context, listener);
    }

    public DateTimePicker(Context context, OnDateSelectedListener listener, Date startDate, Date endDate, Date selectedDate) {
        useSolar = true;

        selected = Calendar.getInstance();
        selected.setTime(selectedDate);

        minCalendar = Calendar.getInstance();
        minCalendar.setTime(startDate);

        maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(endDate);

        // An inverted range would produce an empty date list, so the one-year-either-side default
        // around selectedDate replaces it.
        if (minCalendar.after(maxCalendar)) {
            Log.e(TAG, "StartDate after endDate is not allowed! Use default range.");

            minCalendar.setTime(selectedDate);
            minCalendar.add(Calendar.YEAR, -1);

            maxCalendar.setTime(selectedDate);
            maxCalendar.add(Calendar.YEAR, 1);
        }

        init(context, listener);
    }

    /**
     * Works only after construction, because it writes straight to the dialog that init has
     * already created.
     */
    public void setTitle2(String title) {
        this.title = title;
        dialog.setTitle(this.title);
    }

    private void init(Context context, OnDateSelectedListener listener) {
        this.context = context;
        this.listener = listener;

        title = context.getResources().getString(AppResources.CommonStrings.shiyueres_datetime_picker_title_default);

        // The order is required: setupPickers looks up views inside the layout that createDialog
        // inflates, and the tab is configured after the date list first exists.
        createDialog();
        setupPickers();
        initCalendarTab();
    }

    private void createDialog() {
        if (dialog == null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setTitle(title).setNeutralButton(context.getResources().getString(AppResources.CommonStrings.shiyueres_datetime_picker_btn), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int which) {
                    // selected already holds every wheel change, so it is reported as it stands.
                    listener.onDateSelected(selected.getTime());
                    dialog.dismiss();
                }
            });

            contentView = LayoutInflater.from(builder.getContext()).inflate(AppResources.CommonLayouts.shiyueres_datetime_picker, null);
            builder.setView(contentView);

            dialog = builder.create();
            // With cancel off, the back key and outside taps do not close the dialog, so the
            // neutral button is the only way to dismiss it.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

    }

    /**
     * The listener argument is the chosen item's value: an hour, a minute or an epoch day,
     * depending on the wheel.
     */
    private void setupPickers() {
        hourPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.hour_picker);
        hourPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int epochDay) {
                    selected.set(Calendar.HOUR_OF_DAY, epochDay);
                }
            });
        hourPicker.setCanScroll(true);

        if (hours == null) {
            hours = new ArrayList<TaldaliaPickerView.Item>();
        }

        // The item value and label are the same number, e.g. value 7 shows "7", so the value can
        // be written straight into HOUR_OF_DAY.
        for (int i = 0; i <= 23; i++) {
            hours.add(new TaldaliaPickerView.Item(i, "" + i));
        }
        hourPicker.setData(hours);
        hourPicker.setSelectedValue(selected.get(Calendar.HOUR_OF_DAY));

        minutePicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.minute_picker);
        minutePicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int epochDay) {
                    selected.set(Calendar.MINUTE, epochDay);
                }
            });
        minutePicker.setCanScroll(true);

        if (minutes == null) {
            minutes = new ArrayList<TaldaliaPickerView.Item>();
        }

        for (int i = 0; i <= 59; i++) {
            minutes.add(new TaldaliaPickerView.Item(i, "" + i));
        }
        minutePicker.setData(minutes);
        minutePicker.setSelectedValue(selected.get(Calendar.MINUTE));

        // Circulation is turned off so the date list does not wrap from its last day back to its
        // first.
        datePicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.date_picker);
        datePicker.setCirculation(false);
        datePicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int epochDay) {
                    // Only the year and day of year are copied, so the hour and minute already in
                    // selected stay as they were.
                    Calendar c = toCalendar(epochDay);
                    selected.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    selected.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
                }
            });
        datePicker.setCanScroll(true);

        populateDates();
    }

    /**
     * Rebuilds the whole list from minCalendar to maxCalendar inclusive, then selects the entry
     * matching selected. It is also called again when the calendar tab changes.
     */
    private void populateDates() {
        if (dates == null) {
            dates = new ArrayList<TaldaliaPickerView.Item>();
        }
        dates.clear();

        TaldaliaPickerView.Item item;
        Calendar calendar;
        int startYear = minCalendar.get(Calendar.YEAR);
        int endYear = maxCalendar.get(Calendar.YEAR);
        // Only the first year starts at minCalendar's month and only the last year stops at
        // maxCalendar's month; a one-year range applies both limits.
        for (int y = startYear; y <= endYear; y++) {
            int startM = 0;
            int endM = 11;
            if (y == startYear) {
                startM = minCalendar.get(Calendar.MONTH);
            }

            if (y == endYear) {
                endM = maxCalendar.get(Calendar.MONTH);
            }

            for (int m = startM; m <= endM; m++) {
                int minDay = 1;
                int maxDay = 31;

                // Day limits apply only in the first month and the last month of the range; every
                // other month runs from day 1 to its real length.
                if (y == startYear && m == startM) {
                    minDay = minCalendar.get(Calendar.DAY_OF_MONTH);
                }

                if (y == endYear && m == endM) {
                    maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
                }

                Calendar monthCalendar = Calendar.getInstance();
                // Start from the first day so the month does not roll over
                monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                monthCalendar.set(Calendar.YEAR, y);
                monthCalendar.set(Calendar.MONTH, m);
                int lastDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // This clamps the default of 31 to the month's real length, e.g. 30 for a 30-day
                // month, so no day rolls into the next month.
                maxDay = Math.min(lastDay, maxDay);

                for (int d = minDay; d <= maxDay; d++) {
                    // getInstance keeps the current time of day, but the epoch day depends only
                    // on the local date.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, y);
                    calendar.set(Calendar.MONTH, m);
                    calendar.set(Calendar.DAY_OF_MONTH, d);

                    if (useSolar) {
                        // MONTH is zero-based, so m = 2 and d = 5 give the label "3.5".
                        item = new TaldaliaPickerView.Item(toEpochDay(calendar), (m + 1) + "." + d);
                    } else {
                        item = new TaldaliaPickerView.Item(toEpochDay(calendar), LunarFormatter.format(y, m + 1, d));
                    }
                    dates.add(item);
                }
            }
        }

        datePicker.setData(dates);
        // If selected lies outside the range, no item has this value.
        datePicker.setSelectedValue(toEpochDay(selected));
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Checks only that the locale's language code ends with "zh".
     */
    private boolean isChineseLocale() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.endsWith("zh");
    }

    /**
     * Returns early when the layout has no tab view, leaving useSolar unchanged.
     */
    private void setCalendarTabEnabled(boolean enabled) {
        View calendartab = contentView.getRootView().findViewById(AppResources.CommonIds.calendartab);
        if (calendartab == null) {
            return;
        }

        if (enabled) {
            calendartab.setVisibility(View.VISIBLE);
            // Each tab's click handler marks itself active, clears the other, switches the label
            // mode and rebuilds the date list.
            final View solar = (View) contentView.getRootView().findViewById(AppResources.CommonIds.solar);
            final View lunar = (View) contentView.getRootView().findViewById(AppResources.CommonIds.lunar);
            solar.setActivated(true);
            solar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        solar.setActivated(true);
                        lunar.setActivated(false);
                        useSolar = true;
                        populateDates();
                    }
                });

            lunar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        solar.setActivated(false);
                        lunar.setActivated(true);
                        useSolar = false;
                        populateDates();
                    }
                });
        } else {
            calendartab.setVisibility(View.GONE);
            useSolar = false;
        }
    }

    private void initCalendarTab() {
        // The lunar calendar tab is only offered for Chinese locales and supported years
        if (isChineseLocale()) {
            // The lower bound is strict, so a range that starts in 1900 gets no lunar tab; an end
            // year of 2099 is still accepted.
            if (minCalendar.get(Calendar.YEAR) > 1900 && maxCalendar.get(Calendar.YEAR) <= 2099) {
                setCalendarTabEnabled(true);
            } else {
                Log.e(TAG, "There are not sopport Lunar years. Support years from 1900 to 2099");
                setCalendarTabEnabled(false);
            }
        } else {
            setCalendarTabEnabled(false);
        }
    }

    // Days since the epoch, used as the date picker's value
    private int toEpochDay(Calendar calendar) {
        // Adding the zone and DST offsets to the UTC millis gives a local wall-clock value, so
        // every moment of one local day falls into the same day number. For example, at UTC+8 a
        // local 07:00 is 23:00 UTC of the day before, and the 8-hour shift moves it onto the local
        // date.
        long localMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // 1000*60*60*24 is 86,400,000, which still fits in an int, and dividing by it turns
        // milliseconds into whole days.
        return (int) (localMillis / (1000 * 60 * 60 * 24));
    }

    /**
     * The result is midnight UTC of that day number, so its UTC year and day of year equal the
     * local date that toEpochDay encoded.
     */
    private Calendar toCalendar(int epochDay) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The cast to long comes before the multiplication because epochDay * 86,400,000 overflows
        // an int once epochDay passes 24.
        c.setTimeInMillis((long) epochDay * (1000 * 60 * 60 * 24));
        return c;
    }

}
