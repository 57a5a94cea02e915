/*
 * Shows the newest wallpapers in a three-column grid, loaded in pages of mLimit items, with
 * pull-to-refresh and a load of more when the footer row scrolls into view. getData is the only
 * loader. It asks for offset 0 while the swipe layout is refreshing, and for mStart otherwise. Its
 * response replaces or appends to mWallpaperOnlineList, then advances mStart. The adapter wraps
 * that same list object and adds one footer row, which the grid stretches over all columns.
 * mWallpaperLatestIsLoading and the refreshing state gate the scroll listener so it does not queue
 * loads on top of each other.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;
import com.taldalia.avatar.activity.table.models.WallpaperOnlineTotal;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WallpaperLatestFragment extends Fragment
{
	private RecyclerView mWallpaperLatestRecyclerView;
	private SwipeRefreshLayout mWallpaperLatestSwipeRefreshLayout;
	private WallpaperLatestAdapter mWallpaperLatestAdapter;
	/**
	 * Set only by the scroll listener when it queues a load, and cleared by either callback of
	 * getData.
	 */
	private boolean mWallpaperLatestIsLoading;
	private List<WallpaperOnline> mWallpaperOnlineList = new ArrayList<WallpaperOnline>();
	/**
	 * Tied to the looper of the thread that builds the fragment; both delayed loads are posted
	 * through it.
	 */
	private Handler mWallpaperLatestHandler = new Handler();
	/**
	 * Offset of the next page. It is reset to 0 by a refresh response and grows by mLimit after
	 * every non-empty response, even a short one: 9 items give 9, then a page of 4 gives 18.
	 */
	private int mStart = 0;
	/**
	 * Sent as limit, and also the size below which a page counts as the last one.
	 */
	private int mLimit = 9;// items per request
	private String TAG = WallpaperLatestFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retains this instance across configuration changes; the list and offset are reset below
		// for each new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 从layout文件中获取View实例
		View v = inflater.inflate(R.layout.tlt_fragment_wallpaper_latest, container, false);

		// get scene data
		mWallpaperLatestRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_wallpaper_latest);
		mWallpaperLatestSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srlyt_fragment_wallpaper_latest);

		// initial data
		mWallpaperOnlineList.clear();
		// Restarts paging so a recreated view does not continue from the retained offset.
		mStart = 0;

		// get data from server
		getData();

		// update UI on screen
		updateUi();

		return v;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void updateUi()
	{
		// set colors of swipe refresh layout
		mWallpaperLatestSwipeRefreshLayout.setColorSchemeResources(R.color.color_tab_selected);

		// set refresh listener of layout
		mWallpaperLatestSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Waits 2000 ms, then requests the first page again. While the spinner is still
				// showing, getData replaces the list with the result.
				mWallpaperLatestHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// get latest data from server
						getData();
					}
				}, 2000);
			}
		});

		// set GridLayoutManager
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
		// Set before any response can set the adapter; the adapter reads this manager in
		// onAttachedToRecyclerView to install its span lookup.
		mWallpaperLatestRecyclerView.setLayoutManager(mGridLayoutManager);

		// addOnScrollListener for recyclerView
		mWallpaperLatestRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// The footer is the last row. For example, with 18 items the adapter counts 19, so
				// the footer at position 18 being visible gives 18 + 1 == 19.
				int lastVisibleItem = ((GridLayoutManager) mWallpaperLatestRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
				if (lastVisibleItem + 1 == mWallpaperLatestAdapter.getItemCount())
				{
					// During a refresh no page is queued; only the footer is rebound.
					if (mWallpaperLatestSwipeRefreshLayout.isRefreshing())
						mWallpaperLatestAdapter.notifyItemChanged(mWallpaperLatestAdapter.getItemCount() - 1);

					else
					{
						// The flag stops repeated scroll events from stacking loads. It is cleared
						// when the response or error arrives, so it covers the 1000 ms delay and
						// the request.
						if (!mWallpaperLatestIsLoading)
						{
							mWallpaperLatestIsLoading = true;
							mWallpaperLatestHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									getData();
								}
							}, 1000);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends name, start and limit both as POST params and in the URL built by TableApi.
	 */
	private void getData()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "new");
		// A pull-to-refresh always asks for the first page; otherwise the stored offset is used.
		int start = mWallpaperLatestSwipeRefreshLayout.isRefreshing() ? 0 : mStart;
		params.put("start", "" + start);
		params.put("limit", "" + mLimit);

		// get data by using volley
		String url = TableApi.wallpaperRecommendLatestDetailUrl("new", start, mLimit);
		AtApiUtils.postString(url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(final JSONObject response)
			{
				// Cleared for any response, ok or not, so the next scroll can queue a load again.
				mWallpaperLatestIsLoading = false;
				ApiResponse<WallpaperOnlineTotal> rsp = new ApiResponse<WallpaperOnlineTotal>(response, new TypeToken<WallpaperOnlineTotal>()
				{
				});
				if (!rsp.ok)
				{
					// The response may arrive after the fragment is detached, when there is no
					// activity for the toast.
					if (getActivity() != null)
					{
						ToastUtils.show(getActivity(), R.string.error_network_timeout);
					}
				}
				else
				{
					Log.i(TAG, " get data from server result:" + rsp);
					List<WallpaperOnline> mList = rsp.getData().getList();
					// An empty page leaves the list and mStart unchanged and only toasts.
					if (mList.size() != 0)
					{
						// judge the wallpaper size between the total server wallpapers
						if (mList.size() < mLimit)
						{
							// A short page, for example 4 items when 9 were asked for, is taken as
							// the end of the data: the footer is rebound and a toast shown, but
							// the items are still added below.
							if (mWallpaperLatestAdapter != null)
								mWallpaperLatestAdapter.notifyItemChanged(mWallpaperLatestAdapter.getItemCount() - 1);
							ToastUtils.show(getActivity(), R.string.tlt_already_latest_data);
						}

						// judge whether or not to pull down to update data
						// need to replace the data in wallpaperArrayList when pulled to refresh
						if (mWallpaperLatestSwipeRefreshLayout.isRefreshing())
						{
							// Setting mStart to 0 here also makes the block below build a new
							// adapter for the replaced list.
							mWallpaperOnlineList.clear();
							mStart = 0;
							mWallpaperOnlineList.addAll(mList);
						}
						else
							mWallpaperOnlineList.addAll(mList);


						int size = mWallpaperOnlineList.size();
						// Pads the list with empty WallpaperOnline entries up to 9, so a first
						// page of 5 gets 4 blank cells to fill three rows of three. Items from
						// later pages are added after these blanks.
						if (size < 9)
						{
							for (int i = size; i < 9; i++)
							{
								WallpaperOnline wallpaperOnline = new WallpaperOnline();
								mWallpaperOnlineList.add(wallpaperOnline);
							}
						}

						// if(mStart == 0), we need to set adapter. If not, when we refresh data
						// only need to notifyDataSetChanged().
						if (mStart == 0)
						{
							// A new adapter for the first page and after each refresh. It wraps
							// the same list object, so later appends only need the notify below.
							mWallpaperLatestAdapter = new WallpaperLatestAdapter(mWallpaperOnlineList);
							mWallpaperLatestRecyclerView.setAdapter(mWallpaperLatestAdapter);
						}
						if (mWallpaperLatestAdapter != null)
							mWallpaperLatestAdapter.notifyDataSetChanged();

						// Advanced after both an append and a refresh.
						mStart += mLimit;
					}
					else
					{
						// have latest data
						ToastUtils.show(getActivity(), R.string.tlt_already_latest_data);
					}

					// The spinner stops only after the list is updated, because isRefreshing()
					// above chooses between replacing and appending.
					mWallpaperLatestSwipeRefreshLayout.setRefreshing(false);
					if (mWallpaperLatestAdapter != null)
						mWallpaperLatestAdapter.notifyItemChanged(mWallpaperLatestAdapter.getItemCount() - 1);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Log.i(TAG, "volleyError:" + volleyError);
				// Clears the loading flag and the spinner on failure too, so scrolling or pulling
				// can try again.
				mWallpaperLatestIsLoading = false;
				ToastUtils.show(getActivity(), R.string.tlt_error_network_timeout);
				mWallpaperLatestSwipeRefreshLayout.setRefreshing(false);
				if (mWallpaperLatestAdapter != null)
					mWallpaperLatestAdapter.notifyItemChanged(mWallpaperLatestAdapter.getItemCount() - 1);
			}
		}, this);
	}

	/**
	 * The constants' ordinals serve as view type ids: 0 for a wallpaper, 1 for the footer.
	 */
	public enum ItemType
	{
		TYPE_ITEM, TYPE_FOOTER
	}

	private class WallpaperLatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * The same object as mWallpaperOnlineList, so changes made in getData appear after a
		 * notify.
		 */
		private List<WallpaperOnline> mWallpaperOnlineArrayList;

		public WallpaperLatestAdapter(List<WallpaperOnline> wallpaperOnlineList)
		{
			mWallpaperOnlineArrayList = wallpaperOnlineList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Stays null only for a view type that getItemViewType never returns.
			RecyclerView.ViewHolder holder = null;
			// 如果是 item 类型，就获取 item 的布局文件，并且创建 holder 实例。  
			if (viewType == (ItemType.TYPE_ITEM.ordinal()))
			{
				View view = inflater.inflate(R.layout.tlt_list_item_wallpaper_general, parent, false);
				holder = new WallpaperLatestHolder(view);
			}
			//如果是 footer 类型，就获取对应的 footer 布局文件，并且创建 holder 实例。
			else if (viewType == ItemType.TYPE_FOOTER.ordinal())
			{
				View view = inflater.inflate(R.layout.tlt_item_foot, parent, false);
				holder = new FooterHolder(view);
			}
			return holder;
		}

		// holder 替换 方法
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// 根据 holder 是哪一种类型，进行对应的替换数据。
			if (holder instanceof WallpaperLatestHolder)
			{
				WallpaperLatestHolder hld = (WallpaperLatestHolder) holder;
				// Footer holders have nothing to bind.
				hld.bindSource(mWallpaperOnlineArrayList.get(position));
			}
		}

		// item 数量包括 footer
		@Override
		public int getItemCount()
		{
			// Adds one row for the footer; an empty list gives 1, and position 0 is then the
			// footer.
			return mWallpaperOnlineArrayList.size() + 1;
		}

		// 如果position是最后一个位置那么就是 footer 位置
		@Override
		public int getItemViewType(int position)
		{
			// Example: 9 items give a count of 10, so position 9 has footerPosition 10 and is the
			// footer.
			int footerPosition = position + 1;
			int itemCount = getItemCount();
			return footerPosition == itemCount ? ItemType.TYPE_FOOTER.ordinal() : ItemType.TYPE_ITEM.ordinal();
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView)
		{
			super.onAttachedToRecyclerView(recyclerView);
			final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			// 如果是 GridLayoutManager，监听 item 类型并且判断是否使用占满整行的布局。
			if (layoutManager instanceof GridLayoutManager)
			{
				final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
				gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
				{
					@Override
					public int getSpanSize(int position)
					{
						// The footer spans every column (3 here); each wallpaper takes one column.
						return getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal() ? gridManager.getSpanCount() : 1;
					}
				});
			}
		}

		class WallpaperLatestHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			private FrameLayout mFlytZenbi;
			private TableNetworkImageViewForRecyclerView mIbtnWallpaperLatest;
			private TextView mTvZenbi;

			public WallpaperLatestHolder(View itemView)
			{
				super(itemView);

				//get view
				mFlytZenbi = (FrameLayout) itemView.findViewById(R.id.flyt_list_item_wallpaper_general_zenbi);
				mIbtnWallpaperLatest = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_list_item_wallpaper_general_detail);
				mTvZenbi = (TextView) itemView.findViewById(R.id.tv_list_item_wallpaper_general_zenbi);

				// set onclick for ibtn
				mIbtnWallpaperLatest.setOnClickListener(this);
			}

			/**
			 * Runs for recycled holders too, so both branches below set the badge's alpha to reset
			 * what an earlier item left.
			 */
			public void bindSource(WallpaperOnline wallpaperOnline)
			{
				// set resource for ibtn
				String imageUrl = wallpaperOnline.getImageSpecificTypeUrl("thumbnail");
				mIbtnWallpaperLatest.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));

				// get Zenbi for wallpaper, if(Zenbi != 0),need to show textview Zenbi
				long Zenbi = wallpaperOnline.getZenPrice();
				// A price of 0 hides the badge by alpha only, so it keeps its space in the layout
				// and keeps its old text.
				if (Zenbi == 0)
				{
					mFlytZenbi.setAlpha(0.0F);
				}
				else
				{
					mFlytZenbi.setAlpha(1.0F);
					String mZenbi = Long.toString(Zenbi);
					mTvZenbi.setText(mZenbi);
				}
			}

			@Override
			public void onClick(View v)
			{
				// check if exist internet
				if(!NetworkUtils.isNetworkAvailable(getActivity()))
				{
					NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
				}
				else if (getAdapterPosition() != RecyclerView.NO_POSITION && mWallpaperOnlineList.get(getAdapterPosition()).getId() != 0)
				{
					Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
					// we get the id of wallpaper for next activity
					intent.putExtra("wallpaperId", mWallpaperOnlineList.get(getAdapterPosition()).getId());
					// Passes the wallpaper id to the detail screen as the extra wallpaperId.
					startActivity(intent);
				}
			}
		}

		class FooterHolder extends RecyclerView.ViewHolder
		{

			/**
			 * Holds no views; the footer's look comes from tlt_item_foot alone.
			 */
			public FooterHolder(View itemView)
			{
				super(itemView);
			}
		}
	}
}
