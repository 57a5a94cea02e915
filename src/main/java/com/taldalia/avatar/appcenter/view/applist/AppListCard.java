/*
 * Scrolling app list card that connects the AppListCard2 base to an AppListAdapter and to an outer
 * OnStateListener. Display options are forwarded to the adapter: delete, sort mark, hint and rank.
 * Row clicks open an app's detail page. When scrolling starts, row interaction is turned off. It
 * is turned back on 1.5 seconds after the list goes idle. Load-more, refresh and scroll-state
 * events go to the state listener together with the stored page data.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class AppListCard extends AppListCard2 {
	/**
	 * Set only by createAdapter; the methods that call the adapter depend on it already having
	 * run.
	 */
	private AppListAdapter adapter;
	private boolean deletable;
	private boolean sortable;
	private boolean loadDone;
	private MiniPageData moreData;
	private Context context;
	private OnStateListener stateListener;
	// re-enables the list items once scrolling has settled
	private Runnable refreshTask;
	
	public AppListCard(Context context) {
		super(context);
		deletable = false;
		sortable = false;
		loadDone = false;
		moreData = null;
		refreshTask = new Runnable() {
			
			@Override
			public void run() {
				adapter.setEnabledAll(true);
			}
		};
		this.context = context;
	}

	public AppListCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		deletable = false;
		sortable = false;
		loadDone = false;
		moreData = null;
		refreshTask = new Runnable() {
			
			@Override
			public void run() {
				adapter.setEnabledAll(true);
			}
		};
		this.context = context;
	}

	/**
	 * Turns on delete mode for every AppListItem row bound after this call.
	 */
	public void setCanDelete(AppListItem.OnDeleteListener listener) {
		adapter.setItemListener(listener);
	}
	
	public void enableDelete() {
		deletable = true;
		// Delete and sort modes clear the press highlight, because a tap in these modes does not
		// open a page.
		setSelector(new ColorDrawable(0));
	}
	
	public void enableSort() {
		sortable = true;
		adapter.setShowMark();
		setSelector(new ColorDrawable(0));
	}
	
	public void finishLoad() {
		loadDone = true;
		adapter.setShowHint();
	}
	
	public void setLoadState(int state) {
		adapter.setRank(state);
		// Forwards the value to the adapter as its rank and hides the footer.
		this.hideFootView();
	}
	
	public void setGetMore(MiniPageData pageData) {
		showFootView();
		// Stored and passed back to the listener on the next load-more or refresh.
		moreData = pageData;
	}
	
	public void setData(ArrayList<BaseModel> items) {
		adapter.setItems(items);
	}
	
	public void refreshList() {
		adapter.notifyDataSetChanged();
		// Called once new data is in, to leave the fetching state of the base class.
		setGettingMode(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogL.d("AppListCard onItemClick>>" + view);
		if(view instanceof AppListItem){
			LogL.d("AppListCard onItemClick>>" + ((AppListItem)view).getData().toString());
			// Rows whose mTypeId is 1 are never opened, and neither is any row while delete or
			// sort mode is on.
			if(((AppListItem)view).getData().mTypeId != 1){
				if(!deletable && !sortable)
					StartActivity2.startAppDetailPage(context, ((AppListItem)view).getData().mPackageName);
			}
		}else if(view instanceof AppHotView){
			LogL.d("AppListCard onItemClick>>" + ((AppHotView)view).getAppPkgName());
			StartActivity2.startAppDetailPage(context, ((AppHotView)view).getAppPkgName());
		}else if(view instanceof AppBannerView){
			LogL.d("AppListCard onItemClick >>AppListBanner");
		}
		
	}
	
	@Override
	public void onScrollStart() {
		// Cancels a pending re-enable, so a new scroll within 1.5 s of the last idle keeps the
		// rows disabled.
		this.getHandler().removeCallbacks(refreshTask);
		adapter.setEnabledAll(false);
	}
	
	@Override
	public void onScrollIdle() {
		// Re-enables rows 1500 ms after scrolling stops, unless another scroll starts first.
		this.getHandler().postDelayed(refreshTask, 1500);
	}
	
	public void setOnStateLister(OnStateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	/**
	 * Returns true only when a listener took the request, so the base class can tell whether it
	 * was handled.
	 */
	@Override
	public boolean loadMore() {
		boolean handled = false;
		if (stateListener != null) {
			stateListener.onGetMore(this, moreData);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onRefresh2() {
		boolean handled = false;
		if (stateListener != null) {
			stateListener.onRefresh(this, moreData);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean handleScrollState(int newState) {
		if (stateListener != null) {
			stateListener.onStateChanged(newState);
		}
		// Always reports the state as handled, whether or not a listener is set.
		return true;
	}

	@Override
	public BaseAdapter createAdapter(Context context) {
		// Reuses the first adapter on later calls, so the options already set on it are kept.
		if (adapter == null) {
			adapter = new AppListAdapter(context);
		}
		return adapter;
	}

	public interface OnStateListener {
		public void onGetMore(AppListCard card, MiniPageData moreData);
		public void onRefresh(AppListCard card, MiniPageData moreData);
		public void onStateChanged(int newState);
	}
	
}
