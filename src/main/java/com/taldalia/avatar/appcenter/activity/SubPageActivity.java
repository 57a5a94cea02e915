/*
 * Abstract activity showing a titled page with a tab strip and a swipeable pager of mini pages,
 * built from a SubPageData passed as the "CardData" intent extra. onCreate reads the extra, builds
 * the title, the tabs and one view per MiniPageData through the subclass's getMiniPageView, then
 * shows the start page given by the "position" extra. Tabs and pager stay in sync both ways: a tab
 * tap moves the pager, a page selection updates the tab and calls showMiniPageView, and scroll
 * offsets slide the tab indicator. mMiniPageViewList and mMiniPageDataList are parallel lists
 * indexed by pager position.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.adapter.ViewListPagerAdapter;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.appcenter.view.PageTitleView;
import com.taldalia.avatar.appcenter.view.tabtitle.TextListView;
import com.taldalia.avatar.models.LogL;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class SubPageActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, PageTitleView.OnTitleActionListener, TextListView.OnTabSelectedListener {
	private SubPageData mSubPageData;
	private PageTitleView mPageTitle;
	private TextListView mTabView;
	private ViewPager mRootPagerView;
	private ArrayList<ViewGroup> mMiniPageViewList;

	private ArrayList<MiniPageData> mMiniPageDataList;
	protected ViewListPagerAdapter mSubPageAdapter;

	protected ArrayList<MiniPageData> mTabData;
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogL.d("MainPageActivity CREATE>>>>>");
		mContext = this;
		setContentView(R.layout.activity_sub_page);
		initInData();
		initViews();
		getDefaultData();
	}

	@Override
	public String getActivityName() {
		// Depends on mSubPageData, which initInData sets only when the extra is present.
		return mSubPageData.mPageName;
	}

	private void initInData() {
		Serializable data = getIntent().getSerializableExtra("CardData");
		LogL.d("Serializable >>" + data);
		if (data == null) {
			// finish does not stop onCreate from running on, so initViews and getDefaultData each
			// check mSubPageData themselves.
			ToastUtils.showToast(mContext, R.string.error_nav_data_null);
			finish();
		} else {
			mSubPageData = (SubPageData) data;
		}
	}

	private void initViews() {
		if (mSubPageData == null) {
			finish();
		} else {
			mPageTitle = (PageTitleView) findViewById(R.id.SubPageTitle);
			mPageTitle.setTitleName(mSubPageData.mPageName);
			mPageTitle.setActionListener(this);

			mTabView = (TextListView) findViewById(R.id.SubPageSubTitle);
			mTabView.setType(TextListView.DisplayMode.FLAG);
			mTabData = new ArrayList<MiniPageData>();
			// mTabData is a separate list holding the same MiniPageData objects as the source.
			mTabData.addAll(mSubPageData.mMiniDataList);
			mTabView.setOnTabSelectedListener(this);
			mTabView.setData(mTabData);
			mTabView.populateTabs();
			// With a single mini page, both the tab strip and the search action are hidden.
			if(mSubPageData.mMiniDataList.size()==1){
				mTabView.setVisibility(View.GONE);
				mPageTitle.hideSearch();
			}
			mRootPagerView = (ViewPager) findViewById(R.id.SubPageRootView);
			mMiniPageViewList = new ArrayList<ViewGroup>();
			mMiniPageDataList = new ArrayList<MiniPageData>();

			for (MiniPageData mData : mSubPageData.mMiniDataList) {
				// Replaces any content list carried in with the extra, so each mini page starts
				// empty before its view is built.
				mData.mDataList = new ArrayList<>();
				mMiniPageDataList.add(mData);
				ViewGroup mView = getMiniPageView(mData);
				mMiniPageViewList.add(mView);
			}
			// The adapter keeps the order of mMiniPageViewList, so pager position i maps to index
			// i in both parallel lists.
			mSubPageAdapter = new ViewListPagerAdapter(mMiniPageViewList);
			mRootPagerView.addOnPageChangeListener(this);
			mRootPagerView.setAdapter(mSubPageAdapter);

		}
	}

	public void getDefaultData() {
		// views are not set up when the page data was missing
		if (mSubPageData == null) {
			return;
		}
		// The index must be below the number of mini pages, or get throws. For example, position 2
		// with three mini pages selects the third tab and page.
		int index = getIntent().getIntExtra("position", 0);
		if (index != 0) {
			mTabView.setCurSelect(index);
			mRootPagerView.setCurrentItem(index);
			showMiniPageView(mMiniPageViewList.get(index), mMiniPageDataList.get(index));
		} else {
			// The pager already starts at 0, so only the page content needs showing.
			showMiniPageView(mMiniPageViewList.get(0), mMiniPageDataList.get(0));
		}
	}

	protected abstract ViewGroup getMiniPageView(MiniPageData data);

	protected abstract void showMiniPageView(ViewGroup view, MiniPageData data);

	protected abstract void updatePageData(SubPageData subPageData);

	@Override
	public void onBack() {
		this.finish();
	}

	@Override
	public void onSearch() {
		StartActivity2.startSearchAppPage(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogL.d("SubPageActivity onPageScrolled " + position + "-->" + positionOffset + ":"
				+ positionOffsetPixels);
		// positionOffset is the fraction scrolled toward the next page and slides the tab
		// indicator to match.
		mTabView.moveCheckFlag(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		mTabView.setCurSelect(position);
		showMiniPageView(mMiniPageViewList.get(position), mMiniPageDataList.get(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void OnSelected(int position, String data) {
		LogL.d("OnSelected>>" + position);
		// Moving the pager leads to onPageSelected, which updates the tab and shows the page.
		mRootPagerView.setCurrentItem(position);
	}
}
