/*
 * Base for one tab in the strip: it stores the tab's id and name, which are handed back on clicks,
 * and leaves the checked look to subclasses through setCheck.
 */
package com.taldalia.avatar.appcenter.view.tabtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class TabItemView extends RelativeLayout {
    public TabItemView(Context context) {
        super(context);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives true for the selected tab and false for the others.
     */
    public abstract void setCheck(boolean uncheck);
    private int tabId;

    public void setID(int id){
        tabId = id;
    }

    public int getID(){
        return tabId;
    }

    private String text;

    public void setText(String text){
        this.text = text;
    }

    public String getTextName(){
        return text;
    }
}
