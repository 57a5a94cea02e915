/*
 * A compound LinearLayout that inflates an icon-plus-label layout into itself and tints both
 * children with one shared color. The color depends on two things: whether the button is
 * highlighted and whether it is enabled. Every constructor routes through init, which finds the
 * two child views and applies the normal color. bindButton fills in the content and an integer id.
 * setEnabled passes the state to both children and recomputes the color, so disabling a button
 * drops any highlight.
 */
package com.taldalia.commonres;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextButton extends LinearLayout {
    /**
     * Icon and label children found once in init; every color change writes to both of them.
     */
    ImageView iconView;
    TextView labelView;
    Context context;

    /**
     * Caller-assigned identifier, 0 until bindButton sets it; this view never interprets it.
     */
    int buttonId;

    public IconTextButton(Context context) {
        super(context);
        init(context);
    }

    public IconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this view as parent, so the children attach directly to this LinearLayout; the
     * findViewById lookups must come after the inflate.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, AppResources.CommonLayouts.shiyueres_buttonbar_button, this);
        setBackgroundResource(AppResources.CommonDrawables.shiyueres_buttonbar_button_background);

        iconView = (ImageView) findViewById(AppResources.CommonIds.icon);
        labelView = (TextView) findViewById(AppResources.CommonIds.text);

        setHighlighted(false);
        buttonId = 0;
    }

    public void bindButton(int id, int iconId, String label) {
        buttonId = id;
        iconView.setImageResource(iconId);
        labelView.setText(label);
    }

    public int getButtonId() {
        return buttonId;
    }

    /**
     * Picks one color for both the icon tint and the text. Highlighted wins over disabled, and
     * disabled wins over normal, so a disabled button that is highlighted still gets the accent
     * color.
     */
    public void setHighlighted(boolean highlighted) {
        int color = context.getColor(
                AppResources.CommonColors.shiyueres_general_normal_icon);
        if (highlighted) {
            // Accent color
            color = getAccentColor();
        } else if (!isEnabled()) {
            // Disabled color
            color = context.getColor(AppResources.CommonColors.shiyueres_buttonbar_textcolor_disabled);
        }
        iconView.setImageTintList(ColorStateList.valueOf(color));
        labelView.setTextColor(color);
    }

    /**
     * Reads colorAccent through obtainStyledAttributes with a one-entry attribute array, so index
     * 0 is that attribute and 0 is the fallback when no color resolves; the array is recycled
     * before returning.
     */
    private int getAccentColor() {
        TypedValue typedValue = new TypedValue();

        TypedArray array = context.obtainStyledAttributes(
                typedValue.data,
                new int[] { android.R.attr.colorAccent
                });
        int color = array.getColor(0, 0);

        array.recycle();

        return color;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children get the same state so their own state-based styling follows; the color is then
        // reset for the new state.
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);

        setHighlighted(false);
    }
}
