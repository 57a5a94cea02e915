/*
 * Card that shows recently used apps in a grid. bindView copies the values of the given map, in
 * insertion order, into a list and hands it to the inner adapter. The adapter draws one cell per
 * app with an icon and title, which CardUtils.createAppChangeInfo may replace. Tapping a cell
 * launches the app's activity and then broadcasts the launched app to the own package.
 */
package com.taldalia.avatar.cardpool.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.model.AppChangeInfo;
import com.taldalia.avatar.cardpool.model.RecentAppInfo;
import com.taldalia.avatar.cardpool.util.CardUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class RecentAppHolder extends BaseCardHolder {

	GridView mGridView;
	RecentAppAdapter mGridAdapter;

	public RecentAppHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.at_recentapp_layout, R.layout.at_recentapp_layout));
		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}

	private void init() {
		mGridView = (GridView) mRootView.findViewById(R.id.gridView_id);
		mGridAdapter = new RecentAppAdapter(mContext);
		mGridView.setAdapter(mGridAdapter);
	}

	@Override
	public void bindView(LinkedHashMap<String, RecentAppInfo> recentApps) {
		super.bindView(recentApps);
		// LinkedHashMap iterates keys in insertion order, so the grid shows apps in the order they
		// were put into the map.
		ArrayList<RecentAppInfo> appInfos = new ArrayList<RecentAppInfo>();
		Set<String> keys = recentApps.keySet();
		for (String key : keys) {
			appInfos.add(recentApps.get(key));
		}
		// The adapter redraws the grid at once; a map with no entries leaves an empty grid.
		mGridAdapter.setAppList(appInfos);
	}

	private class RecentAppAdapter extends BaseAdapter {
		private int unusedIndex;
		/**
		 * Starts empty, so getCount returns 0 until the first setAppList.
		 */
		private ArrayList<RecentAppInfo> apps = new ArrayList<RecentAppInfo>();
		private LayoutInflater inflater;
		private Bitmap placeholderBitmap;
		private Context context;

		public RecentAppAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given list itself rather than a copy, then asks the GridView to redraw.
		 */
		public void setAppList(ArrayList<RecentAppInfo> appList) {
			apps = appList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the RecentAppInfo; callers needing the app must index the
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			final RecentAppInfo info = apps.get(position);
			// Standard view recycling: the item layout is inflated only when no old cell is
			// offered, and its child views are cached in the tag so findViewById runs once per
			// cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.at_recent_app_item, null);

				holder = new AppViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.AppIcon);
				holder.name = (TextView) convertView.findViewById(R.id.AppName);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			// Set again on every call because a recycled cell may have shown another app; the
			// listener captures this position's info.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent appIntent = new Intent();
					appIntent.setClassName(info.mPkN, info.mClsN);
					// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
					// Context that is not an Activity.
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(appIntent);

					// setPackage limits delivery of this broadcast to receivers in this app; the
					// extras identify which app was launched.
					Intent intent = new Intent("com.taldalia.avatar.action.check_app_ischanged");
					intent.setPackage(context.getPackageName());
					intent.putExtra("packagename", info.mPkN);
					intent.putExtra("classname", info.mClsN);
					intent.putExtra("apptitle", info.title);
					context.sendBroadcast(intent);
				}
			});

			// A null result falls back to the app's own icon and title. With a result, its bitmap
			// is used, and its title only when that title is not empty.
			AppChangeInfo changeInfo = CardUtils.createAppChangeInfo(context, info.mICon, info.mPkN, info.mClsN,
					false, true);
			if (changeInfo != null) {
				holder.icon.setImageBitmap(changeInfo.mChangeBmp);
				if (TextUtils.isEmpty(changeInfo.mChangeTitle))
					holder.name.setText(info.title);
				else
					holder.name.setText(changeInfo.mChangeTitle);
			} else {
				holder.icon.setImageDrawable(info.mICon);
				holder.name.setText(info.title);
			}
			return convertView;
		}

		public final class AppViewHolder {
			public ImageView icon;
			public TextView name;
		}
	}
}
