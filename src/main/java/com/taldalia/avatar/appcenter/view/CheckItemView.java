/*
 * Abstract base for checkable items: it keeps an id and a text alongside the view and leaves how
 * the checked state looks to subclasses through setCheck.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class CheckItemView extends RelativeLayout {

    /**
     * Separate from the View's own id; setID and getID read and write only this field.
     */
    private int id;
    /**
     * Holds only the plain string; subclasses override setText to also display it, and getTextName
     * returns this copy.
     */
    private String text;

    public CheckItemView(Context context) {
        super(context);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置id
     * @param id
     */
    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /**
     * 设置文字
     * @param text
     */
    public void setText (String text) {
        this.text = text;
    }

    /**
     * 获取文字
     * @return
     */
    public String getTextName() {
        return text;
    }

    /**
     * 设置是否被选中状态
     * @param isCheck
     */
    public abstract void setCheck(boolean isCheck);

}
