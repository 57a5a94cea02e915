/*
 * Checkable item that shows its text in one text view and marks the checked state only by text
 * color.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class SimpleCheckTextView extends CheckItemView {
    private Context context;
    private TextView textView;
    private int checkedColor, uncheckedColor;

    public SimpleCheckTextView(Context context) {
        // The shorter constructors chain into the three-argument one, so initView runs exactly
        // once per instance.
        this(context, null);
    }

    public SimpleCheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View contentView = inflate(context, R.layout.view_checktext_simple, this);
        textView = (TextView)contentView.findViewById(R.id.CheckTextView);

        // Both colors are read once here, so setCheck only swaps between cached values.
        checkedColor = context.getResources().getColor(R.color.colorTabTextChecked);
        uncheckedColor = context.getResources().getColor(R.color.colorTabTextUnChecked);
    }

    @Override
    public void setText (String text) {
        // Stores the text in the base class for getTextName and also displays it.
        super.setText(text);
        textView.setText(text);
    }

    @Override
    public void setCheck(boolean isCheck) {
        if (isCheck) {
            textView.setTextColor(checkedColor);
        } else {
            textView.setTextColor(uncheckedColor);
        }
    }

}
