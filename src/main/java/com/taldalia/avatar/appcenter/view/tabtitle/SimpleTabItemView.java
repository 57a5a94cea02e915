/*
 * Single-text tab item that marks selection only by switching its text between two colours read
 * from resources when the view is built.
 */
package com.taldalia.avatar.appcenter.view.tabtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class SimpleTabItemView extends TabItemView {

    private int checkedColor;
    private int uncheckedColor;
    private TextView textView;
    private Context context;

    public SimpleTabItemView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs exactly once
        // per instance.
        this(context,null);
    }

    public SimpleTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SimpleTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        inflate(context,R.layout.view_checktext_simple,this);
        textView = (TextView) findViewById(R.id.CheckTextView);
        // The colours are stored as ints here, and setCheck only uses these stored values.
        checkedColor = context.getResources().getColor(R.color.colorTabTextChecked);
        uncheckedColor = context.getResources().getColor(R.color.colorTabTextUnChecked);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // The superclass keeps the name for getTextName; this view only displays it.
        textView.setText(text);
    }

    @Override
    public void setCheck(boolean uncheck) {
        // true applies the checked colour, false the unchecked one.
        if(uncheck){
            textView.setTextColor(checkedColor);
        }else{
            textView.setTextColor(uncheckedColor);
        }
    }
}
