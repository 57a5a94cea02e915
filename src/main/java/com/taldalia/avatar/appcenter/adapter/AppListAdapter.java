/*
 * Adapts a list of AppData for a list view: the count is 0 while no list is set, and each item id
 * is its position.
 */
package com.taldalia.avatar.appcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.appcenter.model.AppData;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<AppData> apps;
	private LayoutInflater inflater;
	
	public AppListAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * Stores the caller's list as given and does not call notifyDataSetChanged.
	 */
	public void setApps(ArrayList<AppData> apps) {
	    this.apps = apps;
	}
	
	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes setApps has been called with a list that has this position.
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		ImageView selectButton;
	}
}
