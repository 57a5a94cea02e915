/*
 * Rebuilds itself from a ListAdapter. Whenever the adapter reports a change, the line count
 * changes or a new adapter is set, every row is removed and the adapter's views are laid out again
 * in horizontal rows of lineCount, stacked vertically.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The grid of the widget list: the adapter's views in rows of lineCount.
 */
public class WidgetContainer extends LinearLayout {
    /**
     * Must be positive, since fill takes i % lineCount and 0 throws.
     */
    private int lineCount = 1;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public WidgetContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setLineCount(int count) {
        lineCount = count;
        fill();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers fill. The adapter must not be null.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row starts at each multiple of lineCount: with 3 per row, items 0, 3 and 6 open
            // the first three rows.
            if (i % lineCount == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            // convertView is always null, so each fill asks the adapter for fresh views.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
