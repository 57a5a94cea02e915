/*
 * Base activity that replaces the platform ActionBar with one of three custom layouts (primary,
 * secondary, edit) chosen by setBarType. Its setters act only when the current bar type supports
 * them and otherwise log a warning. setBarType must come before the type-specific setters: barType
 * starts at -1, so each of them only logs until a type is chosen, and each looks up its view in
 * the layout setBarType installed. The title is cached so every newly installed bar shows the last
 * title, and the menu visibility flag survives a switch back to the primary type.
 */
package com.taldalia.commonres;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * For Non-Compat ActionBar
 */

public abstract class TaldaliaActionBarActivity extends Activity {
    public static final String TAG = "TaldaliaActivity";

    /**
     * Values accepted by setBarType; any other value only logs, but barType is still set to it.
     */
    public static final int TYPE_PRIMARY = 0x00;
    public static final int TYPE_SECONDARY = 0x01;
    public static final int TYPE_EDIT = 0x02;

    /**
     * Last title set, reapplied whenever a new bar layout is installed.
     */
    private String title;
    /**
     * Remembered so that choosing the primary type again restores the menu's visibility.
     */
    private boolean menuVisible = false;
    private View menuView;
    private ActionBar actionBar;

    // Action icons of the secondary bar type
    private List<ImageView> actionIcons;
    // Current Bar Type
    private int barType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the cached title from the activity title so the first bar installed shows it.
        title = getTitle().toString();
    }

    /*
     * change actionbar layout
     */
    private void setActionBarLayout(int layoutId) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with no parent; the match-parent, centered params above are supplied when it
        // becomes the custom view.
        View acView = LayoutInflater.from(this).inflate(layoutId, null);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(acView, lp);
            // setDisplayOptions with a single flag replaces all display options, so only the
            // custom view remains; the next three calls restate that choice explicitly.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The title view is looked up after the custom view is installed, so the cached title
        // lands in the new bar.
        setTitleText(title);
    }

    /**
     * Records the flag even when the current bar has no menu view, and caches the view it finds
     * for setMenuClickListener.
     */
    private void setMenuVisible(boolean vis) {
        menuVisible = vis;
        menuView = findViewById(AppResources.CommonIds.action_bar_menu);
        if (menuView != null) {
            menuView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caches the title as a String, so title must be non-null, and shows it only if the current
     * bar has a title view.
     */
    private void setTitleText(CharSequence title) {
        this.title = title.toString();
        TextView titleTv = (TextView) findViewById(AppResources.CommonIds.action_bar_title);
        if (titleTv != null) {
            titleTv.setText(this.title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the custom bar's title and the platform activity title.
        setTitleText(title);
        super.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        // Only the secondary layout has a subtitle view; other types just log.
        if (barType == TYPE_SECONDARY) {
            TextView subtitleTv = (TextView) findViewById(AppResources.CommonIds.action_bar_subtitle);
            if (subtitleTv != null) {
                subtitleTv.setText(subtitle);
            }
        } else {
            Log.w(TAG, "SubTitle is only support on Second Level!");
        }
    }

    public void setMenuClickListener(View.OnClickListener listener) {
        // Primary type only: a non-null listener is attached to the menu view cached when the
        // primary bar was installed and then shows it; null hides the menu.
        if (barType == TYPE_PRIMARY) {
            if (listener != null) {
                menuView.setOnClickListener(listener);
                setMenuVisible(true);
            } else {
                setMenuVisible(false);
            }
        } else {
            Log.w(TAG, "No Menu Support with Current ActionBar Type!");
        }
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        // Edit type only; a null listener makes the cancel text finish the activity, which is the
        // default setBarType installs.
        if (barType == TYPE_EDIT) {
            TextView tv = findViewById(AppResources.CommonIds.action_bar_button_cancel);
            tv.setText(text);
            if (listener != null) {
                tv.setOnClickListener(listener);
            } else {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            Log.w(TAG, "Not Edit ActionBar Type!");
        }
    }

    public void setCompleteButton(String text, View.OnClickListener listener) {
        // Same rules as setCancelButton, applied to the complete text.
        if (barType == TYPE_EDIT) {
            TextView tv = findViewById(AppResources.CommonIds.action_bar_button_complete);
            tv.setText(text);
            if (listener != null) {
                tv.setOnClickListener(listener);
            } else {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            Log.w(TAG, "Not Edit ActionBar Type!");
        }
    }

    /**
     * Add an Icon to Action Bar
     * 
     * @param resId
     *            The Resource ID
     */
    public void addActionIcon(int resId, View.OnClickListener listener) {
        if (barType == TYPE_SECONDARY) {
            // The secondary bar holds at most five icons; a sixth call logs and returns without
            // adding.
            if (actionIcons.size() >= 5) {
                Log.w(TAG, "At most 5 actions!");
                return;
            }
            LinearLayout actionLL = (LinearLayout) findViewById(AppResources.CommonIds.action_bar_actions);
            if (actionLL != null) {
                // Each icon is a square of the icon dimension with a start margin from the margin
                // dimension, stretched with FIT_XY. It is both tracked in actionIcons and appended
                // to the actions container.
                ImageView icon = new ImageView(this);
                icon.setImageResource(resId);
                int iconSize = (int) getResources()
                        .getDimension(AppResources.CommonDimens.shiyueres_action_bar_icon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        iconSize, iconSize);
                lp.setMarginStart((int) getResources()
                        .getDimension(AppResources.CommonDimens.shiyueres_action_bar_icons_margin));
                icon.setLayoutParams(lp);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                icon.setBackgroundResource(AppResources.CommonDrawables.shiyueres_actionbar_icon_background);
                icon.setOnClickListener(listener);
                actionIcons.add(icon);
                actionLL.addView(icon);
            }
        } else {
            Log.w(TAG, "Cannot add ActionBar Icon in current style!");
        }
    }

    public void clearActionIcons() {
        // This lazy creation is what gives addActionIcon its list; setBarType(TYPE_SECONDARY)
        // calls this method before any icon can be added.
        if (actionIcons == null) {
            actionIcons = new ArrayList<ImageView>();
        }
        // Removes the icon views from their container, then empties the bookkeeping list.
        for (ImageView icon : actionIcons) {
            if (icon.getParent() instanceof ViewGroup) {
                ((ViewGroup) icon.getParent()).removeView(icon);
            }
        }
        actionIcons.clear();
    }

    public void setBackButtonVisible(Boolean vis) {
        // Secondary type only; GONE rather than INVISIBLE so the back slot takes no space. A null
        // Boolean would throw when unboxed.
        if (barType == TYPE_SECONDARY) {
            View v = findViewById(AppResources.CommonIds.action_bar_back);
            if (vis) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        } else {
            Log.w(TAG, "No back button in current style!");
        }
    }

    public void setBarType(int type) {
        // Stored before the switch, so even an unsupported value changes which setters act
        // afterwards.
        barType = type;
        switch (type) {
        case TYPE_PRIMARY:
            setActionBarLayout(AppResources.CommonLayouts.shiyueres_action_bar_primary);
            // Reapplies the remembered menu flag to the newly inflated primary bar.
            setMenuVisible(menuVisible);
            break;
        case TYPE_SECONDARY:
            setActionBarLayout(AppResources.CommonLayouts.shiyueres_action_bar_secondary);
            View back = findViewById(
                    AppResources.CommonIds.action_bar_back);
            if (back != null) {
                // The back view routes through onBackPressed, so an activity's own back handling
                // also applies to it.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            // Drops icons tracked from an earlier secondary bar, since a fresh layout was just
            // inflated.
            clearActionIcons();
            break;
        case TYPE_EDIT:
            setActionBarLayout(AppResources.CommonLayouts.shiyueres_action_bar_edit);
            // Default labels from string resources with null listeners, so both texts finish the
            // activity until a caller replaces them.
            setCancelButton(
                    getResources().getString(AppResources.CommonStrings.shiyueres_actionbar_icon_cancel), null);
            setCompleteButton(
                    getResources().getString(AppResources.CommonStrings.shiyueres_actionbar_icon_done), null);
            break;
        default:
            Log.w(TAG, "Not Support ActionBar Type!");
            break;
        }
    }
}
