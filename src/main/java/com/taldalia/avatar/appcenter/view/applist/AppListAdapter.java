/*
 * Adapter for the mixed app-center list. Each row is built from its model type: TypeData, AppData,
 * BannerListData, AppHotData or AppSubHData. getView reuses convertView only when it is already
 * the right view class, and creates a new row otherwise. The display options (rank, delete
 * listener, update mark, hint) are switched on by setters and applied to each AppListItem at bind
 * time. The enabled flag lets a scrolling list turn row interaction off and back on.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppHotData;
import com.taldalia.avatar.appcenter.model.AppSubHData;
import com.taldalia.avatar.appcenter.model.BannerListData;
import com.taldalia.avatar.appcenter.model.TypeData;
import com.taldalia.avatar.models.LogL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private ArrayList<BaseModel> items;
	/**
	 * Each show flag and hasItemListener starts false, and nothing in this class sets any of them
	 * back to false.
	 */
	private boolean showRank;
	private boolean showMark;
	private boolean showHint;
	private boolean hasItemListener;
	private int rankValue;
	/**
	 * Applied to every row as it is bound, and pushed to live AppListItems when it turns true.
	 */
	private boolean enabled;
	private Context context;
	private AppListItem.OnDeleteListener itemListener;
	/**
	 * Weak references to every AppListItem this adapter created, so setEnabledAll can reach live
	 * rows without keeping them in memory.
	 */
	private ArrayList<WeakReference<AppListItem>> viewRefs;
	
	public AppListAdapter(Context context) {
		this.showRank = false;
		this.showMark = false;
		this.showHint = false;
		this.hasItemListener = false;
		this.itemListener = null;
		this.context = context;
		this.enabled = true;
		viewRefs = new ArrayList<WeakReference<AppListItem>>();
	}
	
	/**
	 * Also turns rank display on, and it stays on for later binds.
	 */
	public void setRank(int rank) {
		showRank = true;
		rankValue = rank;
	}
	
	public void setItemListener(AppListItem.OnDeleteListener itemListener) {
		hasItemListener = true;
		this.itemListener = itemListener;
	}
	
	public void setShowMark() {
		showMark = true;
	}
	
	public void setShowHint() {
		showHint = true;
	}
	
	public void setItems(ArrayList<BaseModel> items) {
		this.items = items;
	}
	
	/**
	 * Turning rows on updates every AppListItem still alive. Turning them off only stores the
	 * flag, which takes effect as rows are next bound.
	 */
	public void setEnabledAll(boolean enabled) {
		this.enabled = enabled;
		if (this.enabled) {
			for (WeakReference<AppListItem> viewRef : viewRefs) {
				AppListItem item = viewRef.get();
				if (item != null) {
					item.setEnable(true);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public BaseModel getItemAt(int position) {
		// Past the end, or with no list, this returns null; getView then matches no branch and
		// returns convertView unchanged.
		return (items != null && items.size() > position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseModel data = getItemAt(position);
		
		LogL.d("AppListAdapter getView convertView>>" + convertView);
		LogL.d("AppListAdapter getView data>>" + data);
		
		View view = convertView;
		if (data instanceof TypeData) {
			TypeHeaderView typeView;
			// The adapter does not declare separate view types, so a recycled view may belong to
			// another row type; hence the instanceof check.
			if (convertView == null || !(convertView instanceof TypeHeaderView)) {
				typeView = new TypeHeaderView(context);
			} else {
				typeView = (TypeHeaderView)convertView;
			}
			typeView.setEnable(enabled);
			typeView.setData(data);
			view = typeView;
		} else if (data instanceof AppData) {
			AppListItem item;
			if (convertView == null || !(convertView instanceof AppListItem)) {
				item = new AppListItem(context);
				LogL.d("AppListAdapter getView new AppListItem(mContext)");
				// Only newly created items are tracked; recycled ones are already in the list.
				viewRefs.add(new WeakReference<AppListItem>(item));
			} else {
				item = (AppListItem)convertView;
				LogL.d("AppListAdapter getView (AppListItem)convertView");
			}
			if (showRank) {
				item.setRankInfo(true, rankValue);
			}
			if (hasItemListener) {
				// The delete listener registered through setItemListener is passed to every
				// AppListItem row.
				item.setDeleteMode(true, itemListener);
			}
			if (showMark) {
				item.setUpdateExpandable(true);
			}
			if (showHint) {
				item.setShowAward(true);
			}
			item.setEnable(enabled);
			// Rebinding is skipped when the row already shows an equal model, which avoids
			// reloading the same content when a row is redrawn.
			if (item.getData() == null || !item.getData().equals(data)) {
				LogL.d("AppListAdapter item.setData(data");
				item.setData(data);				
			}
			
			view = item;
		} else if (data instanceof BannerListData) {
			AppBannerView banner;
			if (convertView == null || !(convertView instanceof AppBannerView)) {
				banner = new AppBannerView(context);
			} else {
				banner = (AppBannerView)convertView;
			}
			banner.setEnable(enabled);
			banner.setData(data);
			view = banner;
		} else if (data instanceof AppHotData) {
			AppHotView hot;
			if (convertView == null || !(convertView instanceof AppHotView)) {
				hot = new AppHotView(context);
			} else {
				hot = (AppHotView)convertView;
			}
			hot.setEnable(enabled);
			hot.setData(data);
			view = hot;
		} else if (data instanceof AppSubHData) {
			AppHorizontalView hor;
			if (convertView == null || !(convertView instanceof AppHorizontalView)) {
				hor = new AppHorizontalView(context);
			} else {
				hor = (AppHorizontalView)convertView;
			}
			hor.setEnable(enabled);
			hor.setData(data);
			view = hor;
		}
		return view;
	}
}
