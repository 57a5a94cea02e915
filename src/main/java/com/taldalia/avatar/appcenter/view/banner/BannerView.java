/*
 * A rotating banner strip inflates a layout holding a ViewFlow pager, a circle indicator and two
 * text views, and shares one BannerData list with its adapter. bindBannerData refills that list
 * and starts the pager, each page switch puts that item's title and info into the text views, and
 * a click opens an activity for the clicked item. Every constructor runs initView first, and all
 * other methods depend on the fields it sets.
 */
package com.taldalia.avatar.appcenter.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.BannerData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * @description banner 广告条
 *
 */
public class BannerView extends RelativeLayout implements ViewFlow.ViewSwitchListener,
		BannerClickListener {

	private Context context;

	private ViewFlow viewFlow;
	private TextView nameView, infoView;

	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<BannerData> dataList;
	private BannerAdapter adapter;
	private boolean swap = true;// 默认需要滚动


	public BannerView(Context context) {
		super(context);
		this.initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	/**
	 * @param swap the swap to set
	 */
	public void setIfSwap(boolean swap) {
		this.swap = swap;

		if (this.swap) {
			this.viewFlow.startFlow();
		} else {
			this.viewFlow.stopFlow();
		}
	}

	/**
	 * Despite its name, the flag only shows or hides both text views; it does not touch scrolling.
	 */
	public void setIfShowInfo(boolean swap) {
		this.nameView.setVisibility(swap ? View.VISIBLE : View.GONE);
		this.infoView.setVisibility(swap ? View.VISIBLE : View.GONE);
	}

	private void initView(Context context) {
		this.context = context;
		inflate(this.context, R.layout.view_banner, this);

		this.viewFlow = (ViewFlow) this.findViewById(R.id.BannerPager);
		this.nameView = (TextView) this.findViewById(R.id.BannerName);
		this.infoView = (TextView) this.findViewById(R.id.BannerInfo);

		this.adapter = new BannerAdapter(this.context);

		this.dataList = new ArrayList<BannerData>();
		this.adapter.setBanners(this.dataList);
		this.adapter.setOnBannerClickListener(this);

		CircleFlowIndicator indicator = (CircleFlowIndicator) this.findViewById(R.id.BannerId);
		this.viewFlow.setFlowIndicator(indicator);
		// The pager is given a 6000 ms time span.
		this.viewFlow.setTimeSpan(6000L);
		this.viewFlow.setOnViewSwitchListener(this);
	}

	public void bindBannerData(ArrayList<BannerData> arraylist) {
		// Replaces the banners shown before; a null list throws here.
		this.dataList.clear();
		this.dataList.addAll(arraylist);
		LogL.d("bindBannerData >>>"+this.dataList.size());
		if (arraylist.size() > 0) {
			this.viewFlow.setVisibility(View.VISIBLE);
			this.viewFlow.setAdapter(this.adapter);
			this.viewFlow.setmSideBuffer(this.dataList.size());
			// The starting selection is a multiple of the list size; for example, three banners
			// give 3000.
			this.viewFlow.setSelection(this.dataList.size() * 1000); // 设置初始位置
			this.viewFlow.setShowing(true);

			if (this.swap) {
				this.viewFlow.startFlow();
			}
		} else {
			// With an empty list, the pager is hidden and auto-flow is never started.
			this.viewFlow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBannerClick(BannerData data) {
		StartActivity2.startFromBanner(this.context, data);
	}

	@Override
	public void onSwitched(View view, int position) {
		// The switched page carries its index in the data list as an Integer tag; the size check
		// skips indices past the current list.
		int pos = (Integer) view.getTag();
		if (this.dataList != null && this.dataList.size() > pos) {
			BannerData data = this.dataList.get(pos);
			this.nameView.setText(data.mTitle);
			this.infoView.setText(data.mInfo);
		}
	}

}
