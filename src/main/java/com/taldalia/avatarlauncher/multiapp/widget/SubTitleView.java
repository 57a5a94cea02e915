/*
 * Renders a section header row: it inflates a layout holding one text view, and setData shows the
 * SubTitleData title followed by its count in parentheses.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ListItemData;
import com.taldalia.avatarlauncher.multiapp.model.SubTitleData;

public class SubTitleView extends ListItemView {
    private TextView titleView;

    public SubTitleView(Context context) {
        super(context);
        initView(context);
    }

    public SubTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SubTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // All three constructors call this, so titleView is set before setData can run.
        this.inflate(context, R.layout.view_list_sub_tiltle, this);
        titleView = (TextView) this.findViewById(R.id.SubTitleText);
    }

    @Override
    public void setData(ListItemData data) {
        // Any other ListItemData subtype throws ClassCastException. For example, title Apps with
        // count 3 shows "Apps(3)".
        SubTitleData d = (SubTitleData) data;
        String title = d.mTitle + "(" + d.mCount + ")";
        titleView.setText(title);
    }
}
