/*
 * Bottom-anchored dialog for picking a time of day, built from TaldaliaPickerView wheels. It shows
 * hour and minute in 24-hour mode, or AM/PM, hour and minute otherwise, depending on the system
 * time-format setting. A Calendar seeded from the given date holds the selection; each wheel's
 * callback writes one field into it and reformats the title, and OK hands the calendar's date to
 * the listener. init's steps must run in order, because the title feeds the builder and the
 * pickers are looked up in the view that createDialog inflates.
 */
package com.taldalia.commonres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaldaliaTimePickerDialog {
    private static final String TAG = "TaldaliaTimePicker";
    private Context context;
    private OnTimeSetListener listener;
    private String title;
    private Calendar calendar;
    private AlertDialog dialog;
    private TaldaliaPickerView hourPicker;
    private TaldaliaPickerView minutePicker;
    private TaldaliaPickerView amPmPicker;
    private ArrayList<TaldaliaPickerView.Item> hourItems;
    private ArrayList<TaldaliaPickerView.Item> minuteItems;
    private ArrayList<TaldaliaPickerView.Item> amPmItems;
    private View contentView;

    public interface OnTimeSetListener{
        public void onTimeSet(Date date);
    }

    /**
     * A null date means the current time. Only hour, minute and AM/PM are ever changed, so the
     * result's date, seconds and milliseconds come from this starting date.
     */
    public TaldaliaTimePickerDialog(Context context,OnTimeSetListener listener,Date date){
        if(date == null){
            date = new Date(System.currentTimeMillis());
        }
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        init(context,listener);
    }
    private void updateTitle(){
        boolean is24Hour = is24Hour();
        // The 24-hour form uses HOUR_OF_DAY and an empty marker; the 12-hour form uses HOUR plus
        // the locale's short AM/PM name. For 3:07 PM, that gives 15 and 7, or 3, 7 and the PM
        // name.
        title = context.getString(AppResources.CommonStrings.shiyueres_timepicker_time,
                is24Hour ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR),
                calendar.get(Calendar.MINUTE),
                is24Hour ? "" : calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, context.getResources().getConfiguration().locale)
        );
        // During init the dialog doesn't exist yet, so the first title goes to the builder
        // instead.
        if(dialog != null) dialog.setTitle(title);
    }
    private void init(Context context,OnTimeSetListener listener){
        this.context = context;
        this.listener = listener;
        updateTitle();
        createDialog();
        setupPickers();
    }
    private void createDialog(){
        if(dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK reports a time; cancel just dismisses without calling the
                            // listener.
                            TaldaliaTimePickerDialog.this.listener.onTimeSet(calendar.getTime());
                            TaldaliaTimePickerDialog.this.dialog.dismiss();
                        }
                    }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TaldaliaTimePickerDialog.this.dialog.dismiss();
                        }
                    });

            contentView = LayoutInflater.from(builder.getContext())
                    .inflate(is24Hour() ? AppResources.CommonLayouts.shiyueres_2lines_picker : AppResources.CommonLayouts.shiyueres_3lines_picker, null);
            builder.setView(contentView);
            dialog = builder.create();
            // Not cancelable, so back presses and outside touches don't close it; only the two
            // buttons do.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }
    private void setupPickers(){
        boolean is24Hour = is24Hour();
        if(is24Hour){
            hourPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.left_picker);
            hourPicker.setCanScroll(true);
            // The item lists are filled by appending, which relies on setupPickers running once,
            // from init.
            if(hourItems == null){
                hourItems = new ArrayList<>();
            }
            hourPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int selectValue) {
                    calendar.set(Calendar.HOUR_OF_DAY, selectValue);
                    updateTitle();
                }
            });
            for(int i = 0;i <= 23;i++){
                hourItems.add(new TaldaliaPickerView.Item(i,""+i));
            }
            hourPicker.setData(hourItems);
            hourPicker.setSelectedValue(calendar.get(Calendar.HOUR_OF_DAY));
        }else{
            // In 12-hour mode the left wheel is AM/PM, the centor_picker wheel is the hour and the
            // right wheel is the minute.
            amPmPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.left_picker);
            amPmPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int selectValue) {
                    calendar.set(Calendar.AM_PM, selectValue);
                    updateTitle();
                }
            });
            amPmPicker.setCirculation(false);
            amPmPicker.setCanScroll(true);
            if(amPmItems == null) amPmItems = new ArrayList<>();
            // A scratch calendar supplies the locale's short AM and PM names. Item values are
            // Calendar.AM (0) and Calendar.PM (1), matching what onSelect writes to AM_PM.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(Calendar.AM_PM, Calendar.AM);
            amPmItems.add(new TaldaliaPickerView.Item(Calendar.AM,tempCalendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, context.getResources().getConfiguration().locale)));
            tempCalendar.set(Calendar.AM_PM, Calendar.PM);
            amPmItems.add(new TaldaliaPickerView.Item(Calendar.PM, tempCalendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, context.getResources().getConfiguration().locale)));
            amPmPicker.setData(amPmItems);
            amPmPicker.setSelectedValue(calendar.get(Calendar.AM_PM));

            hourPicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.centor_picker);
            hourPicker.setCanScroll(true);
            if(hourItems == null) hourItems = new ArrayList<>();
            hourPicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
                @Override
                public void onSelect(int selectValue) {
                    // HOUR takes 0 to 11 and keeps the current AM/PM half, so picking 3 while PM
                    // is chosen gives 3 PM.
                    calendar.set(Calendar.HOUR,selectValue);
                    updateTitle();
                }
            });
            for(int i = 0;i <=11;i++){
                hourItems.add(new TaldaliaPickerView.Item(i,""+i));
            }
            hourPicker.setData(hourItems);
            hourPicker.setSelectedValue(calendar.get(Calendar.HOUR));
        }

        minutePicker = (TaldaliaPickerView) contentView.getRootView().findViewById(AppResources.CommonIds.right_picker);
        minutePicker.setOnSelectListener(new TaldaliaPickerView.OnSelectListener() {
            @Override
            public void onSelect(int selectValue) {
                calendar.set(Calendar.MINUTE,selectValue);
                updateTitle();
            }
        });
        minutePicker.setCanScroll(true);
        if(minuteItems == null) minuteItems = new ArrayList<>();
        for(int i = 0;i <=59;i++){
            minuteItems.add(new TaldaliaPickerView.Item(i,""+i));
        }
        minutePicker.setData(minuteItems);
        // Each wheel starts on the calendar's current value, so the dialog opens on the given
        // time.
        minutePicker.setSelectedValue(calendar.get(Calendar.MINUTE));
    }
    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }
    private boolean is24Hour(){

        // TIME_12_24 holds "12", "24" or nothing. An unset value is treated as 12-hour, and only
        // an exact "24" selects 24-hour mode.
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if(value == null){
            value = "12";
        }
        if(value.equals("24")){
            return true;
        }
        return false;
    }
}
