/*
 * Gives the common UI kit's resource ids fixed names grouped by resource type, each a static final
 * int copied from com.taldalia.avatar.R, so the kit's resources must be built into that module's
 * R. CommonResources extends every nested class, so the same field read through either name is the
 * same value.
 */
package com.taldalia.commonres;

import com.taldalia.avatar.R;

/**
 * Names of the common UI kit's resources (layouts, ids, strings, colours, drawables, dimens); each
 * hands on to the id that aapt generates in R. {@link CommonResources} holds the same names.
 */
public class AppResources {

    /**
     * Layout ids, for LayoutInflater.inflate or setContentView; R.layout names match the file
     * names under res/layout.
     */
    public static class CommonLayouts {
        /**
         * Each value is read from R, so removing or renaming the resource in the XML breaks the
         * build at the matching line here, and the field must be renamed with it.
         */
        public static final int shiyueres_2lines_picker = R.layout.shiyueres_2lines_picker;
        /**
         * Where R's fields are compile-time constants, code reading these fields gets the value
         * inlined when it compiles; where they are not final, the copy is made when this class
         * initializes.
         */
        public static final int shiyueres_3lines_picker = R.layout.shiyueres_3lines_picker;
        public static final int shiyueres_action_bar_edit = R.layout.shiyueres_action_bar_edit;
        public static final int shiyueres_action_bar_primary = R.layout.shiyueres_action_bar_primary;
        public static final int shiyueres_action_bar_secondary = R.layout.shiyueres_action_bar_secondary;
        public static final int shiyueres_actionmode_select = R.layout.shiyueres_actionmode_select;
        public static final int shiyueres_alertdialog_content_with_icon = R.layout.shiyueres_alertdialog_content_with_icon;
        public static final int shiyueres_alertdialog_content_with_title = R.layout.shiyueres_alertdialog_content_with_title;
        public static final int shiyueres_alertdialog_content_with_title_button = R.layout.shiyueres_alertdialog_content_with_title_button;
        public static final int shiyueres_alertdialog_list_with_title = R.layout.shiyueres_alertdialog_list_with_title;
        public static final int shiyueres_alertdialog_progress_circle = R.layout.shiyueres_alertdialog_progress_circle;
        public static final int shiyueres_alertdialog_simle_list_item = R.layout.shiyueres_alertdialog_simle_list_item;
        public static final int shiyueres_alertdialog_single_choice = R.layout.shiyueres_alertdialog_single_choice;
        public static final int shiyueres_alertdialog_single_choice_item = R.layout.shiyueres_alertdialog_single_choice_item;
        public static final int shiyueres_alertdialog_textfield_with_title = R.layout.shiyueres_alertdialog_textfield_with_title;
        public static final int shiyueres_button_bar = R.layout.shiyueres_button_bar;
        public static final int shiyueres_buttonbar_button = R.layout.shiyueres_buttonbar_button;
        public static final int shiyueres_datetime_picker = R.layout.shiyueres_datetime_picker;
        public static final int shiyueres_listview_item = R.layout.shiyueres_listview_item;
        public static final int shiyueres_listview_menuitem = R.layout.shiyueres_listview_menuitem;
    }

    /**
     * View ids, for findViewById on views inflated from the kit's layouts; R.id is one namespace,
     * so a generic id such as text or icon may be declared in several layouts and is the same
     * value in each.
     */
    public static class CommonIds {
        /**
         * An id only finds a view inside a layout that declares it; findViewById on any other
         * layout returns null.
         */
        public static final int action_bar_actions = R.id.action_bar_actions;
        public static final int action_bar_back = R.id.action_bar_back;
        public static final int action_bar_button_cancel = R.id.action_bar_button_cancel;
        public static final int action_bar_button_complete = R.id.action_bar_button_complete;
        public static final int action_bar_menu = R.id.action_bar_menu;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int alertdialog_customBtn1 = R.id.alertdialog_customBtn1;
        public static final int alertdialog_customBtn2 = R.id.alertdialog_customBtn2;
        public static final int alertdialog_customBtn3 = R.id.alertdialog_customBtn3;
        public static final int alertdialog_icon = R.id.alertdialog_icon;
        public static final int alertdialog_list = R.id.alertdialog_list;
        public static final int alertdialog_message = R.id.alertdialog_message;
        public static final int alertdialog_textfield = R.id.alertdialog_textfield;
        public static final int alertdialog_title = R.id.alertdialog_title;
        public static final int button_area = R.id.button_area;
        public static final int calendartab = R.id.calendartab;
        public static final int centor_picker = R.id.centor_picker;
        public static final int checkbox = R.id.checkbox;
        public static final int date_picker = R.id.date_picker;
        public static final int hour_picker = R.id.hour_picker;
        public static final int icon = R.id.icon;
        public static final int itemview = R.id.itemview;
        public static final int left_picker = R.id.left_picker;
        public static final int lunar = R.id.lunar;
        public static final int minute_picker = R.id.minute_picker;
        public static final int right_picker = R.id.right_picker;
        public static final int solar = R.id.solar;
        public static final int text = R.id.text;
        public static final int tv_del = R.id.tv_del;
        public static final int tv_stick = R.id.tv_stick;
    }

    /**
     * String ids, for getString or TextView.setText.
     */
    public static class CommonStrings {
        /**
         * Resolved at use time, so a translated values folder replaces the text without any change
         * to these fields.
         */
        public static final int shiyueres_actionbar_icon_cancel = R.string.shiyueres_actionbar_icon_cancel;
        public static final int shiyueres_actionbar_icon_done = R.string.shiyueres_actionbar_icon_done;
        public static final int shiyueres_actionbar_icon_select_all = R.string.shiyueres_actionbar_icon_select_all;
        public static final int shiyueres_actionbar_icon_unselect_all = R.string.shiyueres_actionbar_icon_unselect_all;
        public static final int shiyueres_actionbar_title_select = R.string.shiyueres_actionbar_title_select;
        public static final int shiyueres_datepicker_date = R.string.shiyueres_datepicker_date;
        public static final int shiyueres_datetime_picker_btn = R.string.shiyueres_datetime_picker_btn;
        public static final int shiyueres_datetime_picker_title_default = R.string.shiyueres_datetime_picker_title_default;
        public static final int shiyueres_timepicker_time = R.string.shiyueres_timepicker_time;
    }

    /**
     * Colour ids, not colour values: resolve them through Resources or ContextCompat.getColor
     * before passing them to a view, or the id itself is taken as a colour.
     */
    public static class CommonColors {
        public static final int shiyueres_buttonbar_textcolor_disabled = R.color.shiyueres_buttonbar_textcolor_disabled;
        public static final int shiyueres_general_normal_assist = R.color.shiyueres_general_normal_assist;
        public static final int shiyueres_general_normal_icon = R.color.shiyueres_general_normal_icon;
    }

    /**
     * Drawable ids, e.g. for setBackgroundResource.
     */
    public static class CommonDrawables {
        /**
         * A drawable id is resolved per density, so one field stands for the file in every density
         * folder.
         */
        public static final int shiyueres_actionbar_icon_background = R.drawable.shiyueres_actionbar_icon_background;
        public static final int shiyueres_buttonbar_button_background = R.drawable.shiyueres_buttonbar_button_background;
    }

    /**
     * Dimension ids; getDimensionPixelSize turns them into whole pixels for the current density.
     */
    public static class CommonDimens {
        /**
         * getDimension gives the same size as a float in pixels, while getDimensionPixelSize
         * rounds it to an int.
         */
        public static final int shiyueres_action_bar_icon = R.dimen.shiyueres_action_bar_icon;
        public static final int shiyueres_action_bar_icons_margin = R.dimen.shiyueres_action_bar_icons_margin;
        public static final int shiyueres_datetimepicker_text_margin = R.dimen.shiyueres_datetimepicker_text_margin;
        public static final int shiyueres_datetimepicker_textsize_large = R.dimen.shiyueres_datetimepicker_textsize_large;
        public static final int shiyueres_datetimepicker_textsize_small = R.dimen.shiyueres_datetimepicker_textsize_small;
    }
}
