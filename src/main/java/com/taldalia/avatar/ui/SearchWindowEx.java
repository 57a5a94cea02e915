/*
 * A search entry bar that inflates its own layout into itself and wires the tap inside the
 * constructor. The tap therefore works however the view is created, and it calls
 * AtActivityManager.searchHot with this view's context.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;

public class SearchWindowEx extends FrameLayout {

    public SearchWindowEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_window_ex, this);
        init();
    }

    private void init() {
        ((LinearLayout) findViewById(R.id.search_id)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AtActivityManager.searchHot(SearchWindowEx.this.getContext(),null);
            }
        });

    }

}
