/*
 * A GridView that owns an AppCloudAdapter and shows a list of cloud-app models. setData only hands
 * the list to the adapter; refresh must be called afterwards so the grid redraws.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import base.common.download.d.BaseModel;

import java.util.ArrayList;

public class AppGridView extends GridView {
	private AppCloudAdapter adapter;

	public AppGridView(Context context) {
		super(context);
		initAdapter(context);
	}

	public AppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	public AppGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdapter(context);
	}
	
	/**
	 * Runs from every constructor, so the adapter is set before any setData call.
	 */
	private void initAdapter(Context context) {
		adapter = new AppCloudAdapter(context);
		setAdapter(adapter);
	}
	
	public void setData(ArrayList<BaseModel> items) {
		// Does not notify the adapter, so call refresh afterwards.
		adapter.setItems(items);
	}
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
}
