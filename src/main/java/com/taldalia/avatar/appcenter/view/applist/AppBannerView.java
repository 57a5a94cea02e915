/*
 * Puts a banner carousel into the app list as a single row, with the banner's info overlay turned
 * off. setEnable maps directly to whether the banner may swap pages, so swapping can be paused
 * while the list scrolls.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.BannerListData;
import com.taldalia.avatar.appcenter.view.banner.BannerView;

public class AppBannerView extends AppListBaseView {
	private BannerView bannerView;
	private BannerListData data;
	private boolean enabled;
	
	public AppBannerView(Context context) {
		super(context);
		init(context);
	}

	public AppBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.view_app_list_banner, this);
		enabled = true;
		bannerView = (BannerView) findViewById(R.id.AppListBanner);
		bannerView.setIfShowInfo(false);
	}
	
	@Override
	public void setData(BaseModel data) {
		// The cast assumes the adapter only routes BannerListData to this row.
		this.data = (BannerListData) data;
		bannerView.bindBannerData(this.data.mBannerDataList);
	}
	
	@Override
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
		// While disabled the banner stops swapping pages; re-enabling resumes it.
		bannerView.setIfSwap(this.enabled);
	}
}
