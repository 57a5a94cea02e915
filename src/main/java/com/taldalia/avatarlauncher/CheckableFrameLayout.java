/*
 * A frame layout that keeps a checked flag and adds the platform's checked state to its drawable
 * state, so state-list drawables on it or its children can show the choice; setChecked and toggle
 * change the flag and redraw the drawables only when the value actually changes.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/** A tile that can be checked (the chosen theme or wallpaper); its drawables get the checked state. */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private boolean checked;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already has does nothing, so repeated calls do not refresh the
        // drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot more than asked is reserved because mergeDrawableStates writes state_checked
        // into the array's free trailing space.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            View.mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
