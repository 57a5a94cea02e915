/*
 * Builds custom action bars for an activity or a dialog from one of three layouts chosen by
 * setType. Type 0 has a menu view, type 1 a back view, subtitle and up to five icon actions, and
 * type 2 cancel and complete buttons. setType inflates the layout into the host's ActionBar and
 * then fills in the stored title. The public setters then find their views by id in the host
 * activity or dialog. Setters tied to one layout check barType first and only log a warning on a
 * mismatch, so setType must be called before them.
 */
package com.taldalia.commonres;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.commonres.CommonResources.CommonDimens;
import com.taldalia.commonres.CommonResources.CommonDrawables;
import com.taldalia.commonres.CommonResources.CommonIds;
import com.taldalia.commonres.CommonResources.CommonLayouts;
import com.taldalia.commonres.CommonResources.CommonStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * The class help to generate action bar in extra activity\dialogs
 */
public class TaldaliaActionBarHelper {
    public static final String TAG = "TaldaliaActionBarHelper";

    /**
     * Null when the host window has no ActionBar; then setCustomLayout attaches nothing, and later
     * lookups by id find only views the host already has.
     */
    private ActionBar actionBar;
    /**
     * Set by the last applyMenuVisibility call; setMenuClickListener attaches to it, so it stays
     * null until setType(0) has run.
     */
    private View menuView;
    /**
     * Kept across setType calls, so setType(0) restores the visibility last asked for; hidden by
     * default.
     */
    private boolean menuVisible = false;
    /**
     * Layout type stored by setType; -1 means none yet, so every type-checked setter only logs a
     * warning.
     */
    private int barType = -1;
    /**
     * Reapplied by setCustomLayout after each layout change, so a title set early is not lost.
     */
    private String title;
    /**
     * Created by clearActions, which setType(1) calls before addAction can pass its type check.
     */
    private List<ImageView> actions;
    private Context context;
    /**
     * The constructors set exactly one of dialog and activity; every lookup tries activity first,
     * then dialog.
     */
    private Dialog dialog;
    private Activity activity;

    /**
     * Uses the activity as its own context and takes the activity's current title as the starting
     * title.
     */
    public TaldaliaActionBarHelper(Activity activity) {
        this.activity = activity;
        this.context = this.activity;
        this.dialog = null;
        this.actionBar = this.activity.getActionBar();
        this.title = this.activity.getTitle().toString();
    }

    /**
     * Dialog hosts pass the title explicitly; the context comes from the dialog.
     */
    public TaldaliaActionBarHelper(Dialog dialog, String title) {
        this.dialog = dialog;
        this.context = dialog.getContext();
        this.activity = null;
        this.actionBar = this.dialog.getActionBar();
        this.title = title;
    }

    /**
     * Resolves the string resource through the dialog's context, then delegates to the String
     * constructor.
     */
    public TaldaliaActionBarHelper(Dialog dialog, int resID) {
        this(dialog, dialog.getContext().getText(resID).toString());
    }

    /**
     * Installs the inflated layout as the ActionBar custom view, filling the bar and centred, with
     * home and title display turned off so only the custom view shows.
     */
    private void setCustomLayout(int layoutID) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent; the ActionBar.LayoutParams built above are passed along with
        // it to setCustomView.
        View customNav = inflater.inflate(layoutID, null);
        if (this.actionBar != null) {
            this.actionBar.setCustomView(customNav, params);
            // Passing only DISPLAY_SHOW_CUSTOM clears every other display flag in one call; the
            // three setters after it state the same choices one by one.
            this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.actionBar.setDisplayShowCustomEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
        // Runs after the custom view is attached so the new layout's title view can be found and
        // receives the stored title.
        this.setTitleText(this.title);
    }

    /**
     * Looks the menu view up again on each call so it refers to the view in the current layout;
     * hidden uses GONE, which also frees its space.
     */
    private void applyMenuVisibility(boolean visible) {
        this.menuVisible = visible;
        if (this.activity != null) {
            this.menuView = this.activity.findViewById(CommonIds.action_bar_menu);
        } else if (this.dialog != null) {
            this.menuView = this.dialog.findViewById(CommonIds.action_bar_menu);
        }
        if (this.menuView != null) {
            this.menuView.setVisibility(this.menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text is stored even when no title view is found. Example: setTitle called before setType
     * keeps the text, and setCustomLayout later writes it into the new layout.
     */
    private void setTitleText(CharSequence title) {
        this.title = title.toString();
        TextView titleView = null;
        if (this.activity != null) {
            titleView = (TextView) this.activity.findViewById(CommonIds.action_bar_title);
        } else if (this.dialog != null) {
            titleView = (TextView) this.dialog.findViewById(CommonIds.action_bar_title);
        }
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public void setTitle(int resId) {
        this.setTitle(this.context.getText(resId));
    }

    public void setTitle(CharSequence title) {
        this.setTitleText(title);
    }

    public void setSubtitle(CharSequence subTitle) {
        // Only the type 1 layout has a subtitle view; a missing view is skipped silently.
        if (this.barType == 1) {
            TextView subTitleView = null;
            if (this.activity != null) {
                subTitleView = (TextView) this.activity.findViewById(CommonIds.action_bar_subtitle);
            } else if (this.dialog != null) {
                subTitleView = (TextView) this.dialog.findViewById(CommonIds.action_bar_subtitle);
            }
            if (subTitleView != null)
                subTitleView.setText(subTitle);
        } else
            Log.w(TAG, "SubTitle is only support on Second Level!");
    }

    public void setMenuClickListener(View.OnClickListener listener) {
        // A non-null listener is attached to the menu view from the last lookup, and the menu is
        // shown; null hides the menu but leaves any earlier listener on it.
        if (this.barType == 0) {
            if (listener != null) {
                // menuView is set only once applyMenuVisibility has run, so without a prior
                // setType(0) only the visibility changes.
                if (this.menuView != null)
                    this.menuView.setOnClickListener(listener);
                applyMenuVisibility(true);
            } else
                applyMenuVisibility(false);
        } else
            Log.w(TAG, "No Menu Support with Current ActionBar Type!");
    }

    public void setCancelButton(String buttonText, View.OnClickListener listener) {
        // Only the type 2 layout has the cancel button; when the view is missing the call ends
        // without change.
        if (this.barType == 2) {
            TextView cancelButton = null;
            if (this.activity != null) {
                cancelButton = (TextView) this.activity.findViewById(CommonIds.action_bar_button_cancel);
            } else if (this.dialog != null) {
                cancelButton = (TextView) this.dialog.findViewById(CommonIds.action_bar_button_cancel);
            }
            if (cancelButton == null)
                return;
            cancelButton.setText(buttonText);
            // A null listener installs the default, which finishes the activity host or hides the
            // dialog host; setType(2) relies on this to wire both buttons.
            if (listener != null)
                cancelButton.setOnClickListener(listener);
            else
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TaldaliaActionBarHelper.this.activity != null)
                            TaldaliaActionBarHelper.this.activity.finish();
                        else if (TaldaliaActionBarHelper.this.dialog != null)
                            TaldaliaActionBarHelper.this.dialog.hide();
                    }
                });
        } else
            Log.w(TAG, "Not Edit ActionBar Type!");
    }

    public void setCompleteButton(String buttonText, View.OnClickListener listener) {
        // Follows the same rules as setCancelButton, with the same closing default, for the
        // complete button.
        if (this.barType == 2) {
            TextView completeButton = null;
            if (this.activity != null) {
                completeButton = (TextView) this.activity.findViewById(CommonIds.action_bar_button_complete);
            } else if (this.dialog != null) {
                completeButton = (TextView) this.dialog.findViewById(CommonIds.action_bar_button_complete);
            }
            if (completeButton == null)
                return;
            completeButton.setText(buttonText);
            if (listener != null)
                completeButton.setOnClickListener(listener);
            else
                completeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TaldaliaActionBarHelper.this.activity != null)
                            TaldaliaActionBarHelper.this.activity.finish();
                        else if (TaldaliaActionBarHelper.this.dialog != null)
                            TaldaliaActionBarHelper.this.dialog.hide();
                    }
                });
        } else
            Log.w(TAG, "Not Edit ActionBar Type!");
    }

    /**
     * Appends a clickable icon to the type 1 actions area. Once five icons are held, later calls
     * only log.
     */
    public void addAction(int iconResId, View.OnClickListener listener) {
        if (this.barType == 1) {
            // actions counts only icons that were actually added, since nothing is stored when the
            // actions area is missing; clearActions resets the count.
            if (actions.size() >= 5)
                Log.w(TAG, "At most 5 actions!");
            else {
                LinearLayout iconArea = null;
                if (this.activity != null) {
                    iconArea = (LinearLayout) this.activity.findViewById(CommonIds.action_bar_actions);
                } else if (this.dialog != null) {
                    iconArea = (LinearLayout) this.dialog.findViewById(CommonIds.action_bar_actions);
                }
                if (iconArea != null) {
                    ImageView icon = new ImageView(this.context);
                    icon.setImageResource(iconResId);
                    // Each icon is a square of the bar icon dimension, preceded by the margin
                    // dimension; both float dimensions are truncated to int pixels.
                    int iconSize = (int) this.context.getResources().getDimension(CommonDimens.shiyueres_action_bar_icon);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    int marginSize = (int) this.context.getResources().getDimension(CommonDimens.shiyueres_action_bar_icons_margin);
                    layoutParams.setMarginStart(marginSize);
                    icon.setLayoutParams(layoutParams);
                    // FIT_XY stretches the drawable to fill the whole square, without keeping its
                    // aspect ratio.
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    icon.setBackgroundResource(CommonDrawables.shiyueres_actionbar_icon_background);
                    icon.setOnClickListener(listener);
                    this.actions.add(icon);
                    iconArea.addView(icon);
                }
            }
        } else
            Log.w(TAG, "Cannot add ActionBar Icon in current style!");
    }

    /**
     * Creates the list on first use, removes the icon views from their container and resets the
     * count that addAction limits.
     */
    public void clearActions() {
        if (this.actions == null)
            this.actions = new ArrayList<ImageView>();
        for (ImageView icon : this.actions) {
            // Icons with no ViewGroup parent are skipped; the others are detached from whatever
            // container currently holds them.
            if (icon.getParent() instanceof ViewGroup)
                ((ViewGroup) icon.getParent()).removeView(icon);
        }
        this.actions.clear();
    }

    /**
     * The Boolean is unboxed, so null would throw; false uses GONE, which also frees the back
     * view's space.
     */
    public void setBackVisible(Boolean visible) {
        if (this.barType == 1) {
            View backView = null;
            if (this.activity != null) {
                backView = this.activity.findViewById(CommonIds.action_bar_back);
            } else if (this.dialog != null) {
                backView = this.dialog.findViewById(CommonIds.action_bar_back);
            }
            if (backView == null)
                return;
            if (visible)
                backView.setVisibility(View.VISIBLE);
            else
                backView.setVisibility(View.GONE);
        } else
            Log.w(TAG, "No back button in current style!");
    }

    public void setType(int barType) {
        // Stored before the switch because the type-checked setters called below compare against
        // barType.
        this.barType = barType;
        switch (barType) {
            case 2:
                // The edit layout gets the cancel and done resource strings, each with the default
                // closing listener.
                this.setCustomLayout(CommonLayouts.shiyueres_action_bar_edit);
                this.setCancelButton(this.context.getResources().getString(CommonStrings.shiyueres_actionbar_icon_cancel), null);
                this.setCompleteButton(this.context.getResources().getString(CommonStrings.shiyueres_actionbar_icon_done), null);
                break;
            case 0:
                this.setCustomLayout(CommonLayouts.shiyueres_action_bar_primary);
                // Reapplies the remembered menu visibility to the new layout's menu view and
                // stores that view for setMenuClickListener.
                this.applyMenuVisibility(this.menuVisible);
                break;
            case 1:
                this.setCustomLayout(CommonLayouts.shiyueres_action_bar_secondary);
                // Both branches attach the same listener and differ only in the host used for the
                // lookup; the listener picks activity or dialog at click time.
                if (this.activity != null) {
                    View backView = this.activity.findViewById(CommonIds.action_bar_back);
                    if (backView != null) {
                        backView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TaldaliaActionBarHelper.this.activity != null) {
                                    TaldaliaActionBarHelper.this.activity.onBackPressed();
                                } else if (TaldaliaActionBarHelper.this.dialog != null) {
                                    TaldaliaActionBarHelper.this.dialog.onBackPressed();
                                }
                            }
                        });
                    }
                } else if (this.dialog != null) {
                    View backView = this.dialog.findViewById(CommonIds.action_bar_back);
                    if (backView != null) {
                        backView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TaldaliaActionBarHelper.this.activity != null) {
                                    TaldaliaActionBarHelper.this.activity.onBackPressed();
                                } else if (TaldaliaActionBarHelper.this.dialog != null) {
                                    TaldaliaActionBarHelper.this.dialog.onBackPressed();
                                }
                            }
                        });
                    }
                }
                // Creates the actions list on first use and empties it, so addAction starts
                // counting again from zero.
                this.clearActions();
                break;
            // An unknown type is still stored in barType, so every type-checked setter afterwards
            // only logs a warning.
            default:
                Log.w(TAG, "Not Support ActionBar Type!");
                break;
        }
    }
}
