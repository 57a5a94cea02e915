/*
 * Supplies the cloud-app grid with one AppCloudItemView per CloudAppData item. Rows are reused
 * through convertView. setItems only swaps the list reference, so the caller must notify the
 * adapter afterwards.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.appcenter.model.CloudAppData;

import java.util.ArrayList;

public class AppCloudAdapter extends BaseAdapter {
	private ArrayList<BaseModel> items;
	private Context context;
	
	public AppCloudAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(ArrayList<BaseModel> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can be shown before any data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public BaseModel getItemAt(int position) {
		// Returns null for a position past the end instead of throwing.
		return (items != null && items.size() > position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item is cast to CloudAppData, so the list must contain only that type.
		CloudAppData data = (CloudAppData) getItemAt(position);
		AppCloudItemView item;
		if (convertView == null) {
			item = new AppCloudItemView(context);
		} else {
			// Only AppCloudItemView instances are ever returned from getView, so a recycled view
			// is always that type.
			item = (AppCloudItemView)convertView;
		}
		item.setData(data);
		return item;
	}
}
