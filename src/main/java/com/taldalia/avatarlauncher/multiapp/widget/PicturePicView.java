/*
 * A grid picker that lists apps from a list of PickAppInfo and reports choices through
 * OnPickListener. Tapping a grid cell calls onAppPicked with that entry, and a click on the view
 * itself calls onAddClicked. setData copies the list into the shared pickApps field and posts a
 * refresh. The adapter reads that field for its count and for each cell's icon and label. The grid
 * and adapter are built in the constructor, so setData and setListener work any time afterwards.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.PickAppInfo;

import java.util.ArrayList;

public class PicturePicView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private OnPickListener listener;
    /**
     * Shared by the adapter and the item-click handler. It is null until setData runs, which
     * leaves the grid empty.
     */
    private ArrayList<PickAppInfo> pickApps;
    private AppAdapter adapter;
    private GridView gridView;
    private Context mContext;

    public interface OnPickListener {
        void onAppPicked(PickAppInfo pickAppInfo);

        void onAddClicked();
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero cells until setData supplies a list.
            return pickApps == null ? 0 : pickApps.size();
        }

        @Override
        public Object getItem(int index) {
            // Items are not served by position here; onItemClick reads pickApps directly instead.
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PickAppInfo app = pickApps.get(position);
            ViewHolder holder;

            // A recycled cell keeps its ViewHolder in the tag, so findViewById runs only once per
            // inflated cell.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, R.layout.view_app_item, null);

                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.PickAppIcon);
                holder.name = (TextView) convertView.findViewById(R.id.PickAppName);

                convertView.setTag(holder);
            }

            Drawable drawable = null;

            // A failed icon load is printed and, like a null result, falls back to the btn_add_n
            // drawable.
            try {
                drawable = app.mResolveInfo.loadIcon(mContext.getPackageManager());
            } catch (Exception err) {
                err.printStackTrace();
            }

            if (drawable == null) {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_add_n);
            }

            holder.icon.setImageDrawable(drawable);
            // The label has no fallback, so an exception from loadLabel here is not caught.
            holder.name.setText(app.mResolveInfo.loadLabel(mContext.getPackageManager()));

            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView name;
        }

    }

    public PicturePicView(Context context) {
        this(context, null);
    }

    public PicturePicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicturePicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public void setData(ArrayList<PickAppInfo> ips) {

        // The list is copied, so later changes to the caller's list reach the grid only through
        // another setData call. A null argument throws.
        pickApps = new ArrayList<PickAppInfo>(ips);

        if (adapter != null) {

            // Posting runs notifyDataSetChanged through the view's message queue on the UI thread,
            // not on the caller's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes pickApps directly, matching the order the adapter draws cells in.
            listener.onAppPicked(pickApps.get(position));
        }
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            listener.onAddClicked();
        }

    }

    public void setListener(OnPickListener ipl) {
        listener = ipl;
    }

    private void initViews(Context context) {
        mContext = context;

        inflate(context, R.layout.view_pick_app, this);

        // Clicks on the view itself go to onClick and so to onAddClicked.
        setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.PickAppIconList);
        adapter = new AppAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
}
