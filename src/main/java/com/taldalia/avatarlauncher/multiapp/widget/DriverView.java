/*
 * A list row that only inflates the driver layout into itself. It holds no state, and setData
 * ignores its item, so what it shows comes wholly from that layout.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ListItemData;

public class DriverView extends ListItemView {

    public DriverView(Context context) {
        super(context);
        initViews(context);
    }

    public DriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DriverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_list_driver, this);
    }

    /**
     * Left empty, so rebinding this row to any item changes nothing on screen.
     */
    @Override
    public void setData(ListItemData lid) {

    }

}
