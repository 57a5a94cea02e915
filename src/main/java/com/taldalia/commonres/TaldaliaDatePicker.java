/*
 * Shows a bottom-aligned, non-cancelable dialog with year, month and day pickers that all edit one
 * shared Calendar. That Calendar starts at the given date, or the current time when none is given.
 * Construction runs updateTitle, createDialog and setupPickers in that order: the title string
 * must exist before the builder uses it, and the pickers live in the view createDialog inflates.
 * Each picker change updates the Calendar, rebuilds the day list after a year or month change, and
 * refreshes the title. OK hands the Calendar's date to the callback; Cancel only dismisses.
 */
package com.taldalia.commonres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date Picker
 */
public class TaldaliaDatePicker {
    private static final String TAG = "TaldaliaDatePicker";

    /**
     * Called only from the OK button, so it must be non-null by the time the user confirms.
     */
    private OnDateSetListener callback;

    /**
     * Holds the current selection: the pickers write to it, and the title and day list read from
     * it.
     */
    private Calendar calendar;

    private TaldaliaPickerView yearPicker; // Year
    /**
     * Year and month lists are filled once, in setupPickers.
     */
    private ArrayList<TaldaliaPickerView.Item> yearItems;
    private TaldaliaPickerView monthPicker; // Month
    private ArrayList<TaldaliaPickerView.Item> monthItems;
    private TaldaliaPickerView dayPicker; // Day
    /**
     * Reused and cleared on every updateDays call.
     */
    private ArrayList<TaldaliaPickerView.Item> dayItems;

    private AlertDialog dialog;

    private String title;
    private Context context;
    private View contentView;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param date
         *            The date selected by users.
         */
        void onDateSet(Date date);
    }

    /**
     * @param context
     *            Current Context
     * @param callback
     *            The callback used to indicate the user is done filling in the date.
     * @param date
     *            initial date
     */
    public TaldaliaDatePicker(Context context, OnDateSetListener callback, Date date) {
        // A null date falls back to the current time.
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        init(context, callback);
    }

    private void updateTitle() {
        // Formats four arguments in order: short weekday name, short month name, day of month and
        // year, using the configuration locale. The weekday is therefore always recomputed from
        // the Calendar.
        title = context
                .getString(AppResources.CommonStrings.shiyueres_datepicker_date,
                        calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                                context.getResources().getConfiguration().locale), calendar
                                .getDisplayName(Calendar.MONTH, Calendar.SHORT, context
                                        .getResources().getConfiguration().locale), calendar
                                .get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
        // On the first call from init the dialog is still null, so only the string is stored, for
        // the builder to use.
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    private void init(Context context, OnDateSetListener callback) {
        this.context = context;
        this.callback = callback;
        updateTitle();
        createDialog();
        setupPickers();
    }

    private void createDialog() {
        // Guarded so the dialog and its content view are built once per picker.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setPositiveButton(context.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Date is built at click time and keeps the time-of-day
                                    // fields of the initial date, since the pickers only set year,
                                    // month and day.
                                    callback.onDateSet(calendar.getTime());
                                    TaldaliaDatePicker.this.dialog.dismiss();
                                }
                            })
                    .setNegativeButton(context.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TaldaliaDatePicker.this.dialog.dismiss();
                                }
                            });

            contentView = LayoutInflater.from(builder.getContext()).inflate(
                    AppResources.CommonLayouts.shiyueres_3lines_picker, null);
            builder.setView(contentView);

            dialog = builder.create();

            // Not cancelable, so the back key and outside taps do not close it; only the two
            // buttons do.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private void setupPickers() {
        // The left picker is the year, the center picker the month and the right picker the day.
        yearPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(
                AppResources.CommonIds.left_picker);
        yearPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
            @Override
            public void onSelect(int item) {
                // The day is saved and set to 1 before changing the field, so the intermediate
                // date always exists. It is then clamped to the new month's length, so day 31
                // moved into a 30-day month becomes 30 instead of rolling into the next month.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, item);
                calendar.set(Calendar.DAY_OF_MONTH,
                        Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                updateDays();
                updateTitle();
            }
        });
        yearPicker.setCirculation(false);
        yearPicker.setCanScroll(true);
        if (yearItems == null) {
            yearItems = new ArrayList<TaldaliaPickerView.Item>();
        }
        // A fixed range of 1970 to 2099 inclusive, 130 items. Each year number is both the item
        // value and its label, and onSelect's value goes straight into Calendar.YEAR.
        for (int i = 1970; i <= 2099; i++) {
            yearItems.add(new TaldaliaPickerView.Item(i, "" + i));
        }
        yearPicker.setData(yearItems);
        yearPicker.setSelectedValue(calendar.get(Calendar.YEAR));

        monthPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(
                AppResources.CommonIds.centor_picker);
        monthPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
            @Override
            public void onSelect(int item) {
                // Same save, reset and clamp sequence as the year handler, applied to the month.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, item);
                calendar.set(Calendar.DAY_OF_MONTH,
                        Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                updateDays();
                updateTitle();
            }
        });
        monthPicker.setCanScroll(true);
        if (monthItems == null) {
            monthItems = new ArrayList<TaldaliaPickerView.Item>();
        }
        // Labels run 1 to 12, but values run 0 to 11 to match Calendar's zero-based months; label
        // 3 carries value 2.
        for (int i = 1; i <= 12; i++) {
            monthItems.add(new TaldaliaPickerView.Item(i - 1, "" + i));
        }
        monthPicker.setData(monthItems);
        monthPicker.setSelectedValue(calendar.get(Calendar.MONTH));

        dayPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(
                AppResources.CommonIds.right_picker);
        dayPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
            @Override
            public void onSelect(int item) {
                // Only the day changes, so the day list needs no rebuild.
                calendar.set(Calendar.DAY_OF_MONTH, item);
                updateTitle();
            }
        });
        dayPicker.setCanScroll(true);

        // Fills the day list for the initial month and selects the initial day.
        updateDays();
    }

    /**
     * Rebuilds the day items from 1 to the month's actual maximum (28 to 31) and reselects the
     * Calendar's day, which the year and month handlers have already clamped into range.
     */
    private void updateDays() {

        // dayPicker is null until setupPickers assigns it.
        if (dayPicker != null) {
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (dayItems == null) {
                dayItems = new ArrayList<TaldaliaPickerView.Item>();
            }
            dayItems.clear();
            for (int i = 1; i <= maxDay; i++) {
                dayItems.add(new TaldaliaPickerView.Item(i, "" + i));
            }
            dayPicker.setData(dayItems);
            dayPicker.setSelectedValue(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * The same dialog is shown on each call, so the last selection is kept between shows.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
