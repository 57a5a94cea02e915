/*
 * Horizontal bar of up to five IconTextButton children that share its width equally, each keyed by
 * a caller-chosen button id rather than its view id. Buttons are added, found and removed by that
 * id. selectButton highlights only the matching one and stores its id. Only that selected id
 * survives a save and restore: the children do not save their own state, and the restored id is
 * reapplied to whatever buttons exist at restore time.
 */
package com.taldalia.commonres;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.taldalia.commonres.CommonResources.CommonIds;
import com.taldalia.commonres.CommonResources.CommonLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Taldalia App Button Bar View.
 */
public class TaldaliaButtonBar extends LinearLayout {
    /**
     * Limit checked by addButton; removing a button frees a slot.
     */
    private final int maxButtons = 5;
    private Context context;
    /**
     * Caller button id from the last selectButton call; NO_ID until then.
     */
    private int selectedId = View.NO_ID;
    private List<IconTextButton> buttons;
    LinearLayout buttonArea;

    public TaldaliaButtonBar(Context context) {
        super(context);
        init(context);
    }

    public TaldaliaButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaldaliaButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the bar layout into this view and keeps its button_area container, which receives
     * every button; each constructor runs this.
     */
    private void init(final Context context) {
        this.context = context;
        View.inflate(context, CommonLayouts.shiyueres_button_bar, this);
        buttonArea = (LinearLayout)findViewById(CommonIds.button_area);
        buttons = new ArrayList<>();
    }

    /**
     * Returns false without any change when five buttons are present or buttonId is already taken.
     * Example: with ids 1 and 2 present, addButton(2, ...) fails, while addButton(3, ...)
     * succeeds.
     */
    public boolean addButton(final int buttonId, final int buttonIconId, final String buttonText) {
        if(buttons.size() >= maxButtons || findButton(buttonId) != null) {
            return false;
        }
        else {
            IconTextButton btn = new IconTextButton(context);
            btn.bindButton(buttonId, buttonIconId, buttonText);
            // Zero width with weight 1 gives each button an equal share of the area, for example a
            // quarter each with four buttons.
            btn.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            // A freshly generated view id, separate from the caller's buttonId used for lookups.
            btn.setId(View.generateViewId());
            btn.setSaveEnabled(true);
            buttons.add(btn);
            buttonArea.addView(btn);
            return true;
        }
    }

    /**
     * Linear search by caller button id; returns null when no button has it.
     */
    public IconTextButton findButton(final int buttonId) {
        for(IconTextButton b : buttons) {
            if(b.getButtonId() == buttonId) {
                return b;
            }
        }
        return null;
    }

    public boolean removeButton(final int buttonId) {
        final IconTextButton btn = findButton(buttonId);
        if(btn != null) {
            buttonArea.removeView(btn);
            buttons.remove(btn);
            return true;
        }
        return false;
    }

    /**
     * An id with no matching button clears every highlight but is still stored as selectedId.
     */
    public void selectButton(final int buttonId) {
        for(IconTextButton b : buttons) {
            if(b.getButtonId() == buttonId) {
                b.setHighlighted(true);
            }
            else {
                b.setHighlighted(false);
            }
        }
        selectedId = buttonId;
    }

    /**
     * selectedId is left unchanged, so a later restore highlights that button again.
     */
    public void clearSelection() {
        for(IconTextButton b : buttons) {
            b.setHighlighted(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Passes the enabled state on to each button currently in the bar.
        for(IconTextButton b : buttons) {
            b.setEnabled(enabled);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedId = this.selectedId;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        TaldaliaButtonBar.SavedState ss = (TaldaliaButtonBar.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.selectedId = ss.selectedId;
        // Only buttons already added by restore time can be highlighted; with none, the id is
        // stored but nothing shows.
        selectButton(this.selectedId);
    }

    /**
     * Writes the selected id after the superclass state, and the Parcel constructor reads it back
     * in the same order.
     */
    static class SavedState extends BaseSavedState {
        int selectedId;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.selectedId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.selectedId);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, so the buttons' state is not saved even though each
        // has setSaveEnabled(true).
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

}
