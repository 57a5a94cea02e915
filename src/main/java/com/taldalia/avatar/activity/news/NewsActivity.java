/*
 * Shows news as one tab per category in a view pager, under a title bar with back and search
 * buttons. Categories come from the "newsCategories" cache entry when it is under an hour old.
 * Otherwise they come from a network request, and a non-empty result is written back to that
 * cache. The categories field is shared by the activity and its inner pager adapter. Each change
 * to it is therefore followed by notifying both the adapter and the tab indicator, so pages and
 * tabs are rebuilt together.
 */
package com.taldalia.avatar.activity.news;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.fragment.NewsFragment;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.NewsCategoryM;
import com.taldalia.avatar.ui.LoadingLayout;
import com.taldalia.avatar.ui.SubTitleLayout;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.AtUtils;
import com.taldalia.avatar.utils.TencentNewsUrls;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import base.utils.NetworkUtils;

import org.json.JSONObject;

public class NewsActivity extends Activity {
	private LoadingLayout dataLoadingLayout;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private NewsPagerAdapter adapter;
	private boolean showLoading;
	private ArrayList<NewsCategoryM> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkUtils.initWindow(getWindow());
		setContentView(R.layout.at_activity_news);

		SubTitleLayout subTitleLayout = (SubTitleLayout) findViewById(R.id.subTitleLayout);
		AtUtils.setTitlebarStyle2(this, subTitleLayout);
		subTitleLayout.setTitleAndBackClick(getString(R.string.at_news),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewsActivity.this.finish();
					}
				});
		subTitleLayout.setActionIconBtn(R.drawable.btn_search_white_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AtActivityManager.search(NewsActivity.this, null);
					}
				});

		dataLoadingLayout = (LoadingLayout) findViewById(R.id.dataloadingLayout);

		adapter = new NewsPagerAdapter(getFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.newsVp);
		viewPager.setAdapter(adapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		// Pads the indicator's first child horizontally by the channel padding dimension; this is
		// skipped when the indicator has no child views yet.
		if (tabIndicator.getChildCount() > 0) {
			int padding = getResources().getDimensionPixelOffset(
					R.dimen.at_news_channel_layout_padding);
			tabIndicator.getChildAt(0).setPadding(padding, 0, padding, 0);
		}

		// read categories from cache
		Cache cache = CacheManager.getCache("newsCategories");
		if (cache != null && cache.content != null) {
			// 60 * 60 * 1000 is 3,600,000 ms. An entry saved 30 minutes ago passes and is parsed
			// from JSON, while one saved two hours ago is ignored and the list stays null.
			if (System.currentTimeMillis() - cache.time < 60 * 60 * 1000) {// in
																			// 1
																			// hr
				categories = new Gson()
						.fromJson(
								cache.content,
								new TypeToken<ArrayList<NewsCategoryM>>() {
								}.getType());
				adapter.notifyDataSetChanged();
				tabIndicator.notifyDataSetChanged();
			}
		}
		// A missing, stale or empty cached list all lead here, so the request runs with the
		// loading view shown.
		if (categories == null || categories.size() == 0) {
			loadData(true);
		}
	}

	private void loadData(boolean showLoading) {
		// Kept in a field so the retry click below repeats the request with the same loading flag.
		this.showLoading = showLoading;
		dataLoadingLayout.startLoading(showLoading, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(NewsActivity.this.showLoading);
			}
		});
		AtApiUtils.postString(TencentNewsUrls.getCategoryUrlDefault(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						ApiResponse<ArrayList<NewsCategoryM>> response = new ApiResponse<ArrayList<NewsCategoryM>>(
								obj,
								new TypeToken<ArrayList<NewsCategoryM>>() {
								});
						// On failure, showError picks between a full error view and a message. On
						// success the loading view is hidden before the new list replaces the old
						// one.
						if (!response.ok) {
							showError(response.getMsg());
						} else {
							dataLoadingLayout.hideLoading();
							categories = response.getData();
							// Only a non-empty list is cached, so an empty reply never overwrites
							// an earlier cache entry.
							if (categories != null && categories.size() > 0) {
								CacheManager
										.putCache("newsCategories", null,
												new Gson().toJson(categories),
												System.currentTimeMillis());
							}
							adapter.notifyDataSetChanged();
							tabIndicator.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							showError(null);
						} catch (Exception e) {
						}
					}
				}, this, 2);
	}

	private void showError(String msg) {
		// With no categories there are no tabs to keep, so the whole error view is shown. With
		// tabs already present, only the message is shown over them.
		if (categories == null || categories.size() == 0) {
			dataLoadingLayout.showErrorView();
		} else {
			dataLoadingLayout.showMessage(msg);
		}
	}

	class NewsPagerAdapter extends FragmentPagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null while the list is empty. Otherwise it takes the category at position
			// modulo the list size, which for positions below getCount is the position itself,
			// e.g. position 2 of 5 gives 2.
			return categories == null || categories.size() == 0 ? null : NewsFragment.newInstance(
					NewsActivity.this, categories.get(position
							% categories.size()));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories == null || categories.size() == 0 ? null : categories.get(position
					% categories.size()).getChannelName();
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, the state before cache or network data arrives.
			return categories == null ? 0 : categories.size();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes this activity, the same object handed to postString in loadData.
		AtApiUtils.dequeue(this);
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
}
