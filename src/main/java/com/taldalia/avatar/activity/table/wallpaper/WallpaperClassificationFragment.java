/*
 * Shows the wallpaper categories from the server as a two-column grid and opens a detail screen
 * for the tapped category. Each time a view is created, the fragment clears the list, starts the
 * request and then sets the grid layout manager. The request answers asynchronously, so the layout
 * manager is already set when the response callback builds the adapter. On success the list field
 * is replaced by the parsed data, and a new adapter is made over that same list; the item click
 * later reads it by adapter position. Failures show a network timeout toast.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.models.WallpaperOnlineCate;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WallpaperClassificationFragment extends Fragment
{
	private RecyclerView mWallpaperClassificationRecyclerView;
	private WallpaperClassificationAdapter mWallpaperClassificationAdapter;
	private List<WallpaperOnlineCate> mWallpaperOnlineCateList = new ArrayList<WallpaperOnlineCate>();
	private String TAG = WallpaperClassificationFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so its fields survive while views are
		// recreated; the list is still cleared and reloaded on every onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflateAndSetupView(inflater, container, R.layout.tlt_fragment_wallpaper_classification);
		return v;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Sets the support Fragment's private child manager field to null by reflection once
			// detached; if that field cannot be found or set in the support library in use,
			// detaching throws a RuntimeException.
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

	/**
	 * The steps run in this order: inflate, find the grid, empty the list, send the request, set
	 * the layout manager. The list emptied here is dropped once a successful response replaces the
	 * field.
	 */
	public View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, int layout)
	{

		// attachToRoot is false because the caller adds the returned view to the container.
		View v = inflater.inflate(layout, container, false);

		// get screen data
		mWallpaperClassificationRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_wallpaper_classification);

		// initial data
		mWallpaperOnlineCateList.clear();

		// get data from server
		loadDataFromServer();

		// update UI on screen
		updateUi();

		return v;
	}

	public void updateUi()
	{
		// Two columns; the adapter is only attached later, in the response callback.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		mWallpaperClassificationRecyclerView.setLayoutManager(gridLayoutManager);

	}

	private void loadDataFromServer()
	{
		String url = TableApi.wallpaperCassificationUrl();
		AtApiUtils.postString(url, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(final JSONObject response)
			{
				ApiResponse<List<WallpaperOnlineCate>> rsp = new ApiResponse<List<WallpaperOnlineCate>>(response, new TypeToken<List<WallpaperOnlineCate>>()
				{
				});
				if (!rsp.ok)
				{
					// The response can arrive after the fragment is detached, when getActivity()
					// returns null, so the toast is skipped then.
					if (getActivity() != null)
					{
						ToastUtils.show(getActivity(), R.string.tlt_error_network_timeout);
					}
				}
				else
				{
					Log.i(TAG, " get data from server result:" + rsp);
					// Reassigns the field instead of filling the old list, so the new adapter and
					// the click handler below both read the parsed list.
					mWallpaperOnlineCateList = rsp.getData();
					mWallpaperClassificationAdapter = new WallpaperClassificationAdapter(mWallpaperOnlineCateList);
					mWallpaperClassificationRecyclerView.setAdapter(mWallpaperClassificationAdapter);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Log.i(TAG, " volleyError:" + volleyError);
				// Any exception thrown while showing this toast, for example when no activity is
				// attached, is printed and not rethrown.
				try
				{
					ToastUtils.show(getActivity(), R.string.tlt_error_network_timeout);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}, this);
	}

	/**
	 * One plain holder per category, with no footer row.
	 */
	class WallpaperClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private List<WallpaperOnlineCate> mWallpaperOnlineCateArrayList = new ArrayList<WallpaperOnlineCate>();

		public WallpaperClassificationAdapter(List<WallpaperOnlineCate> wallpaperOnlineCateArrayList)
		{
			mWallpaperOnlineCateArrayList = wallpaperOnlineCateArrayList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tlt_list_item_classification, parent, false);
			return new WallpaperClassificationHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			WallpaperClassificationHolder cif = (WallpaperClassificationHolder) holder;
			cif.bindResource(mWallpaperOnlineCateArrayList.get(position));

		}

		@Override
		public int getItemCount()
		{
			return mWallpaperOnlineCateArrayList.size();
		}

		class WallpaperClassificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			private TableNetworkImageViewForRecyclerView mIbtn;
			private TextView mTvIbtn;

			public WallpaperClassificationHolder(View itemView)
			{
				super(itemView);

				// get view by id
				mIbtn = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_nature);
				mTvIbtn = (TextView) itemView.findViewById(R.id.tv_nature);

				// set onclick for ibtn
				mIbtn.setOnClickListener(this);
			}

			/**
			 * Runs on every bind, including recycled holders, so both the icon URL and the alias
			 * are set each time.
			 */
			public void bindResource(WallpaperOnlineCate wallpaperOnlineCate)
			{
				// set resource for ibtn
				String imageUrl = wallpaperOnlineCate.getIconUrl();
				mIbtn.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));

				// set resource for textview
				String title = wallpaperOnlineCate.getAlias();
				mTvIbtn.setText(title);
			}

			@Override
			public void onClick(View v)
			{
				// check if exist internet
				if(!NetworkUtils.isNetworkAvailable(getActivity()))
				{
					// With no network the tap only shows a toast and opens nothing.
					NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
				}
				else
				{
					// go to wallpaper classification detail activity
					Intent intent = new Intent(getActivity(), WallpaperClassificationDetailActivity.class);
					// transfer id of wallpaper classification
					intent.putExtra("wallpaperClassificationId", mWallpaperOnlineCateList.get(getAdapterPosition()).getId());
					// transfer title for activity
					intent.putExtra("wallpaperClassificationTitle", mWallpaperOnlineCateList.get(getAdapterPosition()).getAlias());
					// The extras wallpaperClassificationId and wallpaperClassificationTitle come
					// from the fragment's list, which is the same list object the adapter shows,
					// so the position lines up.
					startActivity(intent);
				}
			}
		}
	}
}
