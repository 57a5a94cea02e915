/*
 * Tab item built from one layout holding two stacked text views and a flag view, where selection
 * swaps which text is visible instead of restyling one text. The showFlag field decides whether a
 * checked tab draws its own flag; the strip clears it while it draws a shared flag itself, and
 * sets it again while the tab has no width yet.
 */
package com.taldalia.avatar.appcenter.view.tabtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class FlagTabItemView extends TabItemView {

    public enum TextStyle{
        NORMAL,SCALE
    }

    private TextView checkedText;
    private TextView uncheckedText;
    private View flagView;
    /**
     * Starts true; setCheck shows the flag only when this is set, while showFlag() and hideFlag()
     * change visibility directly without reading it.
     */
    private boolean showFlag;

    public FlagTabItemView(Context context) {
        super(context);
        initView(context);
    }

    public FlagTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlagTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context,R.layout.view_checktext_complex,this);
        checkedText = (TextView) findViewById(R.id.CheckTextCheck);
        uncheckedText = (TextView) findViewById(R.id.CheckTextUnCheck);
        flagView = findViewById(R.id.CheckFlag);
        showFlag = true;
    }

    public void setStyle(TextStyle style){
        if(style == TextStyle.SCALE){
            // getTextSize returns pixels, so dividing by scaledDensity gives sp, which
            // setTextSize(float) expects; for example 42px at density 3 is 14sp, and if the
            // integer resource holds 2 the checked text becomes 16sp.
            checkedText.setTextSize(uncheckedText.getTextSize() / getResources().getDisplayMetrics().scaledDensity
                    + getResources().getInteger(R.integer.check_text_larger_size));
        }
    }

    @Override
    public void setText(String text){
        super.setText(text);
        checkedText.setText(text);
        uncheckedText.setText(text);
    }

    @Override
    public void setCheck(boolean uncheck) {
        // true gives the checked look; unchecking hides the flag whatever showFlag holds.
        if(uncheck){
            checkedText.setVisibility(VISIBLE);
            uncheckedText.setVisibility(GONE);
            if(showFlag) flagView.setVisibility(VISIBLE);
        }else{
            checkedText.setVisibility(GONE);
            flagView.setVisibility(GONE);
            uncheckedText.setVisibility(VISIBLE);
        }
    }

    public void setShowFlag(boolean showFlag){
        this.showFlag = showFlag;
        // Visibility changes at once, and only a checked tab shows the flag.
        flagView.setVisibility(this.showFlag && checkedText.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public void hideFlag(){
        flagView.setVisibility(GONE);
    }

    public void showFlag(){
        flagView.setVisibility(VISIBLE);
    }
}
