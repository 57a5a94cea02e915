/*
 * Base for list rows that each render one ListItemData; subclasses build their own content and
 * implement setData, casting the data to the type they expect.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldalia.avatarlauncher.multiapp.model.ListItemData;

public abstract class ListItemView extends LinearLayout {

    public ListItemView(Context context) {
        super(context);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置Item的显示数据
     */
    public abstract void setData(ListItemData data);
}
