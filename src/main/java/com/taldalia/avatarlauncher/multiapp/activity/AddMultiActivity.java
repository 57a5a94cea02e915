/*
 * Shows a list screen whose rows come from AppListManager, each drawn by a widget chosen from the
 * row model's type. onCreate sets the window, layout and title, makes the title back icon finish
 * the activity, attaches the inner adapter and only then loads the items. The adapter reads the
 * activity's items field directly, so replacing that field and calling notifyDataSetChanged is how
 * the list refreshes.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.listing.AppListManager;
import com.taldalia.avatarlauncher.multiapp.model.AddAppData;
import com.taldalia.avatarlauncher.multiapp.model.AppListDriverData;
import com.taldalia.avatarlauncher.multiapp.model.ListItemData;
import com.taldalia.avatarlauncher.multiapp.model.SubTitleData;
import com.taldalia.avatarlauncher.multiapp.widget.SubTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddMultiActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView backButton, titleIcon;
	private ListView pageList;
	private ArrayList<ListItemData> items;

	private PageAdapter adapter;

	/**
	 * Built during field initialisation, so it posts to the looper of the thread that constructs
	 * the activity; getHandler hands out this same instance.
	 */
	final Handler handler = new Handler();

	public Handler getHandler() {

		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		NetworkUtils.initWindow(getWindow());

		setContentView(R.layout.activity_add_page);

		((TextView) findViewById(R.id.TitleText)).setText(getString(R.string.add_multi));
		((ImageView) findViewById(R.id.TitleBackIcon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddMultiActivity.this.finish();
			}
		});

		pageList = (ListView) findViewById(R.id.AddPageList);

		context = this;

		// The adapter is attached before loadItems runs; while items is still null getCount
		// reports 0, so the list starts empty rather than failing.
		adapter = new PageAdapter();
		pageList.setAdapter(adapter);

		loadItems();
	}

	private void loadItems() {

		// The whole list reference is swapped for the manager's list, and the notify call makes
		// the ListView ask the adapter again for count and rows.
		items = AppListManager.getInstance().getListItems(context);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		if (v.equals(backButton)) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class PageAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public ListItemData getItemAt(int position) {

			// Positions at or past the end give null instead of an exception; with 3 items,
			// position 3 returns null.
			if (items != null && items.size() > position) {
				return items.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemData data = getItemAt(position);
			if (data == null) {
				// A missing item yields a null row view.
				convertView = null;
			} else if (data instanceof SubTitleData) {
				// A recycled view is kept only if it is already the widget class this item needs;
				// a SubTitleView handed in for an AddAppData row is dropped and a new AddAppView
				// is built.
				if (convertView == null || !(convertView instanceof SubTitleView)) {
					convertView = new SubTitleView(context);
				}
				((SubTitleView) convertView).setData(data);
			} else if (data instanceof AddAppData) {
				if (convertView == null || !(convertView instanceof com.taldalia.avatarlauncher.multiapp.widget.AddAppView)) {
					convertView = new com.taldalia.avatarlauncher.multiapp.widget.AddAppView(context);
				}
				((com.taldalia.avatarlauncher.multiapp.widget.AddAppView) convertView).setData(data);
			} else if (data instanceof AppListDriverData) {
				// Driver rows are created or reused but get no data bound.
				if (convertView == null || !(convertView instanceof com.taldalia.avatarlauncher.multiapp.widget.DriverView)) {
					convertView = new com.taldalia.avatarlauncher.multiapp.widget.DriverView(context);
				}
			}
			// An item of any other ListItemData type returns the incoming convertView unchanged,
			// which may be null.
			return convertView;
		}
	}
}
