/*
 * Shows a single-choice list of strings. The inner adapter reads the outer `items` field, so
 * `setData` just swaps the list and asks for a redraw. A click stores the position, redraws so
 * only that row uses the selected colour, then reports the position to the listener. The selection
 * starts at 0 and is not reset when the data is replaced.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class MoreSelectListView extends ListView implements OnItemClickListener {

    private MoreTypeAdapter adapter;

    private ArrayList<String> items;

    /**
     * Kept for inflating rows and reading colours inside the adapter.
     */
    private Context context;

    /**
     * Defaults to 0, so the first row is highlighted before any click. If a shorter list arrives
     * later and the index is past its end, no row is highlighted.
     */
    private int selectedIndex;

    private OnItemSelectListener selectListener;

    public MoreSelectListView(Context context) {
        this(context, null);
    }

    public MoreSelectListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        this.adapter = new MoreTypeAdapter();
        this.setAdapter(adapter);
        this.setOnItemClickListener(this);
    }

    public void setData(ArrayList<String> items) {
        // The caller's list is held by reference, so later changes to it appear on the next
        // redraw.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Redrawing rebinds every visible row, which is what resets the previously selected row to
        // the normal colour.
        adapter.notifyDataSetChanged();

        if (selectListener != null) {
            selectListener.onItemSelected(position);
        }
    }

    public void setOnSelectListener(OnItemSelectListener onItemSelectListener) {
        selectListener = onItemSelectListener;
    }

    private class MoreTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed, not the string, so `getItemAtPosition` yields an
            // `Integer`.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogL.d("MoreSelectListView getView>>>" + position);
            LinearLayout layout;
            TextView textView;
            // Follows the view-holder pattern: a new row stores its `TextView` in the root's tag,
            // and a recycled row takes it back from there instead of searching again.
            if (convertView != null) {
                layout = (LinearLayout) convertView;
                textView = (TextView) convertView.getTag();
            } else {
                layout = (LinearLayout) View.inflate(context, R.layout.view_more_type_item, null);
                textView = (TextView) layout.findViewById(R.id.MoreTypeItem);
                layout.setTag(textView);
            }

            textView.setText(items.get(position));

            // The colour is set in both branches because a recycled row still carries the colour
            // from its previous position.
            if (selectedIndex == position) {
                textView.setTextColor(context.getResources().getColor(R.color.MoreTypeTextSel));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.MoreTypeTextUnSel));
            }

            return layout;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }
}
