/*
 * A TextView that, after the superclass constructor runs, replaces any text and text styling from
 * layout attributes with the high_praise_step string at 14sp in grey with 6dp extra line spacing,
 * then recolours its leading part.
 */
package com.taldalia.avatar.user.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import base.utils.AppUtils;

import com.taldalia.avatar.R;

public class highPraiseStepLayout extends TextView {
    public highPraiseStepLayout(Context context) {
        super(context);
        applyStyle();
    }

    public highPraiseStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public highPraiseStepLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    private void applyStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        setText(R.string.high_praise_step);
        setLineSpacing(AppUtils.dpToPx(6, getContext()), 1.0f);
        setTextColor(Color.parseColor("#757575"));
        CharSequence text = getText();
        // Built from toString, so any spans in the resource text are dropped. The coloured run
        // covers characters from 0 up to the length of high_praise_step_pre: a 5-character prefix
        // colours characters 0 to 4. This relies on high_praise_step starting with that prefix,
        // and a prefix longer than the text makes setSpan throw.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text.toString());
        // colour the leading part of the text
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#03BED4")), 0, getResources().getString(R.string.high_praise_step_pre).length(), 33);
        setText(spannable);
    }
}
