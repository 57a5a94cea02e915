/*
 * A search entry bar whose tap calls AtActivityManager.searchHot. Its only constructor is the XML
 * one, so it comes from a layout file. Its children exist only once inflation ends, so the tap is
 * wired in onFinishInflate.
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

public class SearchWindow  extends FrameLayout {


    public SearchWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SearchWindow fromXml(Context context) {
        // The cast holds only if search_window's root element is this class; with a null root, the
        // view returned has no parent.
        return (SearchWindow) LayoutInflater.from(context).inflate(R.layout.search_window, null);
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
                AtActivityManager.searchHot(SearchWindow.this.getContext(),null);
            }
        });

    }
}
