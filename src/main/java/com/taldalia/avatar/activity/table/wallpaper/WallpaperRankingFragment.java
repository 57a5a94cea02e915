/*
 * Shows a paged ranking of online wallpapers in a three-column grid, with one footer row at the
 * end, and opens a detail screen when a wallpaper is tapped. onCreateView resets the paging state,
 * requests the first page through getData and installs the grid and its scroll listener. Scrolling
 * to the footer schedules the next getData call after a delay. Each successful page is appended to
 * mWallpaperOnlineList, which the adapter holds as the same list instance, so notifyDataSetChanged
 * is enough to show new rows. mWallpaperRankingIsLoading stops repeat scroll triggers until a
 * response or error clears it.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/**
 * Table模块-壁纸排行榜Fragment
 */

public class WallpaperRankingFragment extends Fragment {

    private RecyclerView mRecyclerViewWallpaperRanking;
    /**
     * Shared with the adapter by reference, so it is appended to and never replaced. It may
     * contain blank placeholder entries added by getData to fill the first screen.
     */
    private List<WallpaperOnline> mWallpaperOnlineList = new ArrayList<WallpaperOnline>();
    private WallpaperRankingAdapter mWallpaperRankingAdapter;
    /**
     * Set to true when a next-page load is scheduled. The success and error listeners of getData
     * clear it.
     */
    private boolean mWallpaperRankingIsLoading;
    /**
     * Used only to delay the next-page request.
     */
    private Handler mWallpaperRankingHandler = new Handler();

    /**
     * Offset of the next page to request. It advances by mLimit after each non-empty page, for
     * example 0, then 9, then 18.
     */
    private int mStart = 0;
    /**
     * Page size. A page with fewer items than this is treated as the end of the ranking.
     */
    private int mLimit = 9;

    private String TAG = "WallpaperRankingFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields when the activity is recreated. That is why
        // onCreateView resets them each time a new view is built.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tlt_fragment_wallpaper_ranking, container, false);

        mRecyclerViewWallpaperRanking = (RecyclerView) view.findViewById(R.id.recycler_view_wallpaper_ranking);

        // Without this reset, a retained fragment would append the first page again onto its old
        // list. getData is asynchronous, so updateUi runs before any data arrives and the adapter
        // does not exist yet.
        mWallpaperOnlineList.clear();
        mStart = 0;
        getData();
        updateUi();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null on detach. A missing field or denied access is rethrown as an unchecked exception.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void updateUi() {
        // Three columns. The adapter's span lookup, registered when the adapter is attached,
        // widens the footer to the full row. This layout manager must already be set at that
        // moment.
        mRecyclerViewWallpaperRanking.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerViewWallpaperRanking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The condition below is true only when the footer is visible. For example, with 9
                // items the count is 10 and the footer sits at position 9, and 9 + 1 == 10.
                int lastVisibleItem = ((GridLayoutManager) mRecyclerViewWallpaperRanking.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = mWallpaperRankingAdapter.getItemCount();

                // 滑到最后一项（Footer）时延迟加载下一页
                if (lastVisibleItem + 1 == totalItemCount) {
                    if (!mWallpaperRankingIsLoading) {
                        mWallpaperRankingIsLoading = true;
                        // Waits 1000 ms before loading the next page. The flag is cleared when
                        // the response or error of getData() comes back, so it blocks repeat
                        // triggers until the request finishes.
                        mWallpaperRankingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 1000);
                    }
                }
            }
        });

    }

    private void getData() {

        // Start and limit are sent both as POST parameters and as arguments for building the URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");

        AtApiUtils.postString(TableApi.wallpaperRankingDetailUrl(mStart, mLimit), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<WallpaperOnlineTotal> result;
                // Cleared before any branch runs, so both a failed result and a successful one
                // re-enable paging on scroll.
                mWallpaperRankingIsLoading = false;

                result = new ApiResponse<WallpaperOnlineTotal>(response, new TypeToken<WallpaperOnlineTotal>() {
                });
                if (!result.ok) {
                    // The toast is skipped when the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                    }
                } else {
                    Log.i(TAG, " get data from server result:" + result);

                    List<WallpaperOnline> wallpaperOnlineList = result.getData().getList();
                    // An empty page only shows the "already latest" toast and leaves mStart
                    // unchanged. A short page, for example 4 items when 9 were requested, shows
                    // the same toast but is still appended.
                    if (wallpaperOnlineList.size() != 0) {
                        if (wallpaperOnlineList.size() < mLimit) {
                            if (mWallpaperRankingAdapter != null) {
                                mWallpaperRankingAdapter.notifyItemChanged(mWallpaperRankingAdapter.getItemCount() - 1);
                            }

                            ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                        }

                        mWallpaperOnlineList.addAll(wallpaperOnlineList);

                        // Pads the list to nine entries with blank WallpaperOnline objects so the
                        // first screen fills three full rows. For example, 5 items from the server
                        // get 4 blanks added. Later pages never trigger this, because the list
                        // already holds at least nine entries by then.
                        if (mWallpaperOnlineList.size() < 9) {
                            for (int i = mWallpaperOnlineList.size(); i < 9; i++) {
                                WallpaperOnline mWallpaperOnline = new WallpaperOnline();
                                mWallpaperOnlineList.add(mWallpaperOnline);
                            }
                        }
                        // The adapter is created only for the first page, wrapping
                        // mWallpaperOnlineList itself. Later pages rely on the notify call below.
                        if (mStart == 0) {
                            mWallpaperRankingAdapter = new WallpaperRankingAdapter(mWallpaperOnlineList);
                            mRecyclerViewWallpaperRanking.setAdapter(mWallpaperRankingAdapter);
                        }

                        if (mWallpaperRankingAdapter != null) {
                            mWallpaperRankingAdapter.notifyDataSetChanged();
                        }
                        // Advances by mLimit even when a short page returned fewer items.
                        mStart += mLimit;
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                    }

                    // Rebinds the last adapter position, which is the footer.
                    if (mWallpaperRankingAdapter != null) {
                        mWallpaperRankingAdapter.notifyItemChanged(mWallpaperRankingAdapter.getItemCount() - 1);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "volleyError:" + volleyError);
                mWallpaperRankingIsLoading = false;

                // An exception from showing the toast is printed and swallowed, so the footer
                // refresh below still runs.
                try {
                    ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mWallpaperRankingAdapter != null) {
                    mWallpaperRankingAdapter.notifyItemChanged(mWallpaperRankingAdapter.getItemCount() - 1);
                }
            }

        }, this);
    }

    /**
     * The ordinals serve as the integer view types: TYPE_ITEM is 0 and TYPE_FOOTER is 1.
     */
    public enum ItemType {
        TYPE_ITEM,
        TYPE_FOOTER
    }

    /**
     * Lays out every list entry as a wallpaper cell and adds one footer after them.
     */
    private class WallpaperRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<WallpaperOnline> mWallpaperOnlineArrayList = new ArrayList<>();

        public WallpaperRankingAdapter(List<WallpaperOnline> mWallpaperOnlineArrayList) {
            // Keeps the caller's list rather than a copy, which replaces the empty list from the
            // field initializer.
            this.mWallpaperOnlineArrayList = mWallpaperOnlineArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any view type other than the two ItemType ordinals. getItemViewType
            // returns only those two.
            RecyclerView.ViewHolder viewHolder = null;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view;

            if (viewType == ItemType.TYPE_ITEM.ordinal()) {
                view = inflater.inflate(R.layout.tlt_list_item_fragment_wallpaper_ranking, parent, false);
                viewHolder = new WallpaperRankingHolder(view);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                view = inflater.inflate(R.layout.tlt_item_foot, parent, false);
                viewHolder = new FooterHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders have nothing to bind. Only wallpaper rows read from the list.
            if (holder instanceof WallpaperRankingHolder) {
                WallpaperOnline wallpaperOnline = mWallpaperOnlineArrayList.get(position);
                ((WallpaperRankingHolder) holder).bindSource(wallpaperOnline);
            }
        }

        @Override
        public int getItemCount() {
            // ItemCount = 数据+Footer
            return mWallpaperOnlineArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is the footer. With 9 entries the count is 10, so position 9
            // is the footer and positions 0 to 8 are items.
            return position + 1 == getItemCount() ? ItemType.TYPE_FOOTER.ordinal() : ItemType.TYPE_ITEM.ordinal();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The span lookup is installed only if a GridLayoutManager is already set when the
            // adapter attaches.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer takes all three spans, giving it its own row. Every item
                        // takes one.
                        return getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal() ? gridManager.getSpanCount() : 1;
                    }
                });
            }

        }

        class WallpaperRankingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private FrameLayout mFlytZenbiWallpaperRanking;
            private TableNetworkImageViewForRecyclerView mNwivWallpaperRanking;
            private TextView mTvZenbiWallpaperRanking;
            private ImageView mIvWallpaperRanking;

            public WallpaperRankingHolder(View view) {
                super(view);

                mFlytZenbiWallpaperRanking = (FrameLayout) view.findViewById(R.id.flyt_list_item_fragment_wallpaper_ranking_zenbi);
                mNwivWallpaperRanking = (TableNetworkImageViewForRecyclerView) view.findViewById(R.id.ibtn_list_item_fragment_wallpaper_ranking_detail);
                mTvZenbiWallpaperRanking = (TextView) view.findViewById(R.id.tv_list_item_fragment_wallpaper_ranking_zenbi);
                mIvWallpaperRanking = (ImageView) view.findViewById(R.id.iv_rankflag_wallpaper_ranking);

                mNwivWallpaperRanking.setOnClickListener(this);
            }

            /**
             * Everything is set on each bind, because holders are recycled between positions.
             */
            public void bindSource(WallpaperOnline wallpaperOnline) {
                String url = wallpaperOnline.getImageSpecificTypeUrl("thumbnail");
                mNwivWallpaperRanking.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader(true));

                // Positions 0, 1 and 2 show the first, second and third place badges. Other
                // positions hide the badge with alpha 0, so it still takes up layout space.
                if (getAdapterPosition() == 0) {
                    mIvWallpaperRanking.setAlpha(1f);
                    mIvWallpaperRanking.setImageResource(R.drawable.tlt_iv_ranking_no1);
                } else if (getAdapterPosition() == 1) {
                    mIvWallpaperRanking.setAlpha(1f);
                    mIvWallpaperRanking.setImageResource(R.drawable.tlt_iv_ranking_no2);
                } else if (getAdapterPosition() == 2) {
                    mIvWallpaperRanking.setAlpha(1f);
                    mIvWallpaperRanking.setImageResource(R.drawable.tlt_iv_ranking_no3);
                } else {
                    mIvWallpaperRanking.setAlpha(0f);
                }

                long zenbi = wallpaperOnline.getZenPrice();
                // A zero price hides the price frame through alpha. Any other value is shown as
                // its decimal string.
                if (zenbi == 0) {
                    mFlytZenbiWallpaperRanking.setAlpha(0f);
                } else {

                    mFlytZenbiWallpaperRanking.setAlpha(1f);
                    String sZenbi = Long.toString(zenbi);
                    mTvZenbiWallpaperRanking.setText(sZenbi);
                }
            }

            @Override
            public void onClick(View v) {
                // 壁纸Item点击事件
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION && mWallpaperOnlineList.get(getAdapterPosition()).getId() != 0) {

                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    // The detail screen receives only the wallpaper id, under the key
                    // "wallpaperId".
                    intent.putExtra("wallpaperId", mWallpaperOnlineList.get(getAdapterPosition()).getId());

                    startActivity(intent);
                }
            }
        }

        /**
         * Holds the inflated footer layout. Nothing is bound to it.
         */
        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
