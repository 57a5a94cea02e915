/*
 * Adapts a list of AppData records to CollectListItem rows for the usage list. setApps only swaps
 * the reference, so the owner must call notifyDataSetChanged for the list to redraw. A null list
 * shows as empty.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class CollectListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppData> apps = null;

    public CollectListAdapter(Context context) {
        this.context = context;
    }

    public void setApps(ArrayList<AppData> data) {
        apps = data;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    public AppData getApp(int position) {
        return apps == null ? null : apps.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        LogL.d("CollectListView getView>>" + position);
        // Recycled rows are always CollectListItem, the only view type this adapter produces, and
        // setData rebinds every field.
        if (convertView == null) {
            v = new CollectListItem(context);
        } else {
            v = convertView;
        }
        ((CollectListItem) v).setData(getApp(position));
        return v;
    }
}
