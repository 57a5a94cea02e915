/*
 * Category page with two tabs, app and game, each paired with its own CategoryCardList. On the
 * first view creation it builds both tab entries, starts on tab 0 and requests that tab's
 * categories from DataServer. A successful result goes to the card list at the same index, which
 * is then refreshed. Selecting a tab swaps which list is visible and re-requests data for tab 1,
 * and a network-change notice re-requests the current tab. A failed request shows a toast, and a
 * Volley network error also makes the hosting MainPageActivity show its no-network state.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.card.CategoryCardList;
import com.taldalia.avatar.appcenter.view.tabtitle.TextListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * 分类页Fragment
 */
public class MainCategoryFragment extends BaseNamedFragment implements TextListView.OnTabSelectedListener {

	private Context mContext;

	private TextListView mTabView; // Tab页显示View

	private CategoryCardList mAppCardView; // 应用显示页
	private CategoryCardList mGameCardView; // 游戏显示页
	/**
	 * An index in this list equals the tab position and the mPageID in mTabData: 0 is the app list
	 * and 1 is the game list.
	 */
	private ArrayList<CategoryCardList> mCardLayList; // 显示页数组

	private ArrayList<MiniPageData> mTabData = new ArrayList<MiniPageData>(); // Tab页数据
	private int mCurTabId = 0; // 当前Tab页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogL.d("MainCategoryFragment", "initView>> onCreate>>");
		mContext = getContext();
		View rootView = initView(inflater, container);
		return rootView;
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		// Everything here, including the first data request, runs only on the first creation; a
		// reused root view keeps its tabs and loaded cards.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_main_category, container, false);
			mTabView = (TextListView)mRootView.findViewById(R.id.CateTabLay);
			mTabView.setOnTabSelectedListener(this);

			mCardLayList = new ArrayList<CategoryCardList>();
			mAppCardView = (CategoryCardList)mRootView.findViewById(R.id.AppCateListLay);
			mGameCardView = (CategoryCardList)mRootView.findViewById(R.id.GameCateListLay);
			mCardLayList.add(mAppCardView);
			mCardLayList.add(mGameCardView);

			initData();
		}
		return mRootView;
	}

	private void initTabData() {
		MiniPageData data = new MiniPageData();
		data.mPageID = 0;
		data.mTag = "app";
		data.mPageName = "应用";

		mTabData.add(data);

		data = new MiniPageData();
		data.mPageID = 1;
		data.mTag = "game";
		data.mPageName = "游戏";

		mTabData.add(data);

		mTabView.setData(mTabData);
		mTabView.populateTabs();
	}

	private void initData() {
		initTabData();
		mCurTabId = 0;
		getTypeData(mCurTabId);
	}

	/**
	 * <p>通过网络请求获取应用类别</p>
	 * @param position Tab页位置
	 */
	private void getTypeData(final int position) {
		// The list is passed to DataServer to fill and is read only in onGetDataSuccess, which
		// hands it to the card list at the same position. Because of that, position must be 0 or 1
		// to index both lists.
		final ArrayList items = new ArrayList();
		DataServer.getCateType(mContext, mTabData.get(position), items, new DataGetListener() {
			@Override
			public void onGetDataSuccess() {
				mCardLayList.get(position).setData(items);
				mCardLayList.get(position).refresh();
			}

			@Override
			public void onGetDataOver() {
			}

			@Override
			public void onGetDataError(String error) {
				// getActivity is null once the fragment is detached, so a late error makes no
				// toast and no activity call.
				if (getActivity() != null) {
					if (error.equals("com.android.volley.NetworkError")) {
						ToastUtils.showToast(mContext, getString(R.string.no_network));
						((MainPageActivity) getActivity()).showNoNetwork();
					} else {
						ToastUtils.showToast(mContext, getString(R.string.service_err));
					}
				}
			}
		});
	}

	@Override
	public void OnSelected(int position, String name) {
		mCurTabId = position;
		// Tab 0 was loaded in initData and is only shown again here; every other selection sends a
		// new request before switching.
		if (position == 0) {
			mAppCardView.setVisibility(View.VISIBLE);
			mGameCardView.setVisibility(View.GONE);
		} else {
			getTypeData(position);
			mAppCardView.setVisibility(View.GONE);
			mGameCardView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void proNetWorkChanged() {
		getTypeData(mCurTabId);
	}
}
