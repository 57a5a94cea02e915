/*
 * A search entry bar that inflates its layout in the constructor but attaches its tap handler in
 * onFinishInflate. Android calls onFinishInflate only for views built by a LayoutInflater, so the
 * handler is set only when this view is declared in a layout file.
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

public class SearchWindowForTitle  extends FrameLayout {

    public SearchWindowForTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_window_fortitle, this);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        ((LinearLayout) findViewById(R.id.search_id)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AtActivityManager.searchHot(SearchWindowForTitle.this.getContext(),null);
            }
        });

    }

}
