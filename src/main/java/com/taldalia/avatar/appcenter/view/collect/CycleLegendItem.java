/*
 * A legend entry for the ring chart: a colour swatch beside a type name, inflated from a layout.
 * setLegend fills both. CollectCycleView creates one entry per usage type, using the same colour
 * as that type's ring segment.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class CycleLegendItem extends LinearLayout {
    private View colorView;
    private TextView nameView;

    public CycleLegendItem(Context context) {
        this(context, null);
    }

    public CycleLegendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleLegendItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_collect_cycle_item, this);
        colorView = findViewById(R.id.ItemIcon);
        nameView = (TextView) findViewById(R.id.ItemName);
    }

    public void setLegend(String name, int color) {
        colorView.setBackgroundColor(color);
        nameView.setText(name);
    }
}
