/*
 * Shows a paged three-column grid of online wallpapers fetched with Volley, with a full-width
 * first item and a full-width footer row. getData posts a fixed name, a start offset and a limit
 * to the server, merges the returned items into mWallpaperOnlineList and advances mStart. The
 * first successful page builds WallpaperRecommendAdapter over that same list, and later pages only
 * notify it. Pull-to-refresh and scrolling the footer into view both call getData through
 * mWallpaperRecommendHandler after a delay, and the loading flag and the refresh indicator's state
 * choose the page size. Tapping a picture opens WallpaperDetailActivity with its id.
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

public class WallpaperRecommendFragment extends Fragment {

    /**
     * Main-thread handler that delays the getData calls made by the refresh and scroll triggers.
     */
    private Handler mWallpaperRecommendHandler = new Handler();
    private SwipeRefreshLayout mWallpaperRecommendSwipeRefreshLayout;
    private RecyclerView mWallpaperRecommendRecyclerView;
    private WallpaperRecommendAdapter mWallpaperRecommendAdapter;
    /**
     * True from the moment the scroll trigger fires until the response or error listener runs. It
     * blocks further scroll loads and makes getData ask for 9 items instead of 10.
     */
    private boolean mWallpaperRecommendIsLoading = false;
    /**
     * Backs the grid and is handed by reference to the adapter, so every change here shows after a
     * notify call. Index 0 is the top item, and the footer has no entry here.
     */
    private List<WallpaperOnline> mWallpaperOnlineList = new ArrayList<>();
    /**
     * Server offset of the next page. It grows by the requested limit after each non-empty
     * response, e.g. 0 to 10 after the first load, then 10 to 19 after a scroll load of 9.
     */
    private int mStart = 0;
    private int mLimit = 10;
    private String TAG = "WallpaperRecommendFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the list, offset and adapter across configuration changes.
        // onCreateView runs again for each new view, so it clears the list and offset itself
        // before loading the first page.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tlt_fragment_wallpaper_recommend,
                container, false);

        mWallpaperRecommendRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_wallpaper_recommend);
        mWallpaperRecommendSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlyt_fragment_wallpaper_recommend);
        mWallpaperOnlineList.clear();
        mStart = 0;
        // The first load starts before updateUi installs the layout manager and listeners. The
        // Volley reply is delivered later on the main thread, after updateUi has run.
        getData();

        updateUi();

        return view;
    }


    @Override
    public void onDetach(){
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Wires the two load triggers and the grid layout, using the views found in onCreateView. The
     * GridLayoutManager is installed here, before the adapter is attached, so the adapter's
     * onAttachedToRecyclerView finds it and sets its span lookup.
     */
    private void updateUi(){
        mWallpaperRecommendSwipeRefreshLayout.setColorSchemeResources(
                R.color.color_tab_selected);
        mWallpaperRecommendSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh indicator stays on through the 2000 ms delay and the
                        // request. getData therefore sees isRefreshing() as true, requests 9 items
                        // and inserts them after the top item.
                        mWallpaperRecommendHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 2000);
                    }
                });

        // Three columns. The adapter makes the top item and the footer span all three.
        mWallpaperRecommendRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mWallpaperRecommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer is the last adapter position, so this holds once it is visible. For
                // example, 7 list entries give a count of 8, and a last visible position of 7
                // triggers the load.
                if (((GridLayoutManager) mWallpaperRecommendRecyclerView.getLayoutManager()).
                        findLastVisibleItemPosition() + 1 == mWallpaperRecommendAdapter.getItemCount()
                        && !mWallpaperRecommendSwipeRefreshLayout.isRefreshing()
                        && mWallpaperRecommendIsLoading == false) {
                    // The flag is set before the 1000 ms delay so repeated scroll events cannot
                    // queue extra loads. It is cleared when the response or error arrives.
                    mWallpaperRecommendIsLoading = true;
                    mWallpaperRecommendHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 1000);
                }
            }
        });
    }


    /**
     * Sends one page request and handles the reply in the listener callbacks. The first load, with
     * neither flag set, asks for 10 items. Scroll loads and refreshes ask for 9, which fill
     * exactly three rows of the three-column grid.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        if (!mWallpaperRecommendIsLoading && !mWallpaperRecommendSwipeRefreshLayout.isRefreshing()) {
            mLimit = 10;
        } else {
            mLimit = 9;
        }

        // The same name, start and limit go both into the URL built by TableApi and into the POST
        // parameters.
        params.put("name", "hot");
        params.put("start", "" + mStart);
        params.put("limit", "" + mLimit);


        AtApiUtils.postString(TableApi.wallpaperRecommendLatestDetailUrl("hot", mStart, mLimit), params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject document) {
                        // Cleared first so the scroll trigger can fire again even when the result
                        // below is rejected.
                        mWallpaperRecommendIsLoading = false;
                        ApiResponse result = new ApiResponse<WallpaperOnlineTotal>(
                                document,
                                new TypeToken<WallpaperOnlineTotal>() {
                                });
                        // On a failed result only a timeout toast is shown, guarded against a
                        // missing activity. The list, offset and refresh indicator are left as
                        // they were.
                        if (!result.ok) {
                            if (getActivity() != null) {
                                ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                            }
                            return;
                        }

                        Log.i(TAG," get data from server result:" + result);
                        WallpaperOnlineTotal mWallpaperOnlineTotal = (WallpaperOnlineTotal) result.getData();
                        List<WallpaperOnline> mList = mWallpaperOnlineTotal.getList();
                        if (mList.size() != 0) {
                            // A page shorter than the limit rebinds the footer and tells the user
                            // the data is up to date. Its items are still merged below.
                            if (mList.size() < mLimit) {
                                if (mWallpaperRecommendAdapter != null)
                                    mWallpaperRecommendAdapter.notifyItemChanged(
                                            mWallpaperRecommendAdapter.getItemCount() - 1);
                                ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                            }

                            // drop the blank padding items before adding new ones
                            for (int i = mWallpaperOnlineList.size() - 1; i >= 0; i--) {
                                // Iterating from the end means remove(i) only shifts entries that
                                // were already checked, so none is skipped.
                                if (mWallpaperOnlineList.get(i).getId() == 0)
                                    mWallpaperOnlineList.remove(i);
                            }
                            if (mWallpaperRecommendSwipeRefreshLayout.isRefreshing()) { // for refreshing
                                if (mWallpaperOnlineList != null && mWallpaperOnlineList.size() > 0) {
                                    // A refresh inserts the new items at index 1, directly after
                                    // the top item, so older items move down. If the list is
                                    // empty, the refreshed items are appended.
                                    mWallpaperOnlineList.addAll(1, mList);
                                } else {
                                    mWallpaperOnlineList.addAll(mList);
                                }

                            } else {
                                mWallpaperOnlineList.addAll(mList);
                            }
                            // pad the grid with empty items up to a minimum count
                            if (mWallpaperOnlineList.size() < 7) {
                                // For example, a first page of 4 items gets 3 blank entries
                                // appended, which makes the top row plus two full rows of three.
                                // Before the next merge, the loop above removes every entry whose
                                // id is 0.
                                for (int i = mWallpaperOnlineList.size(); i < 7; i++) {
                                    WallpaperOnline wallpaperItem = new WallpaperOnline();
                                    mWallpaperOnlineList.add(wallpaperItem);
                                }
                            }

                            // Only the page at offset 0 builds and attaches the adapter. The
                            // adapter wraps mWallpaperOnlineList itself, so later pages reach it
                            // through notifyDataSetChanged alone.
                            if (mStart == 0) {
                                mWallpaperRecommendAdapter = new WallpaperRecommendAdapter(mWallpaperOnlineList);
                                mWallpaperRecommendRecyclerView.setAdapter(mWallpaperRecommendAdapter);
                            }
                            if (mWallpaperRecommendAdapter != null)
                                mWallpaperRecommendAdapter.notifyDataSetChanged();

                            // Advances by the requested limit, not the number received. Refreshes
                            // advance it too, since they fetch from the current offset. For
                            // example, the offset goes 0, then 10, then 19.
                            mStart = mStart + mLimit;
                        } else {
                            // An empty page leaves the list and the offset unchanged.
                            ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                        }
                        // Runs for both empty and non-empty pages. It stops the refresh indicator
                        // and rebinds the footer at getItemCount() - 1, which equals the list
                        // size.
                        mWallpaperRecommendSwipeRefreshLayout.setRefreshing(false);
                        if (mWallpaperRecommendAdapter != null)
                            mWallpaperRecommendAdapter.notifyItemChanged(
                                    mWallpaperRecommendAdapter.getItemCount() - 1);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Mirrors the end of the success path: it clears the loading flag, stops
                        // the refresh indicator and rebinds the footer, so both triggers can fire
                        // again. The toast is wrapped so an exception from it cannot skip those
                        // steps.
                        Log.i(TAG,"volleyError:" + volleyError);
                        mWallpaperRecommendIsLoading = false;
                         try {
                            ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        mWallpaperRecommendSwipeRefreshLayout.setRefreshing(false);
                        if (mWallpaperRecommendAdapter != null)
                            mWallpaperRecommendAdapter.notifyItemChanged(
                                    mWallpaperRecommendAdapter.getItemCount() - 1);
                    }
                },
                this);
    }

    /**
     * The ordinals serve as the adapter's view-type ints: TYPE_TOP is 0, TYPE_GENERAL is 1 and
     * TYPE_FOOTER is 2.
     */
    private enum ItemType {
        TYPE_TOP,
        TYPE_GENERAL,
        TYPE_FOOTER
    }

    /**
     * Adapter over the fragment's list plus one trailing footer row. List index and adapter
     * position coincide, and the holders' click handlers rely on this when they index
     * mWallpaperOnlineList directly.
     */
    class WallpaperRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WallpaperOnline> mWallpaperOnlineArrayList = new ArrayList<>();

        public WallpaperRecommendAdapter(List<WallpaperOnline> list) {
            // Stores the reference, not a copy, so the adapter sees every change getData makes to
            // mWallpaperOnlineList.
            mWallpaperOnlineArrayList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            RecyclerView.ViewHolder viewHolder;
            // Any view type other than general or footer gets the top layout.
            if (viewType == ItemType.TYPE_GENERAL.ordinal()) {
                View view = layoutInflater.inflate(R.layout.tlt_list_item_wallpaper_recommend,
                        parent, false);
                viewHolder = new WallpaperResourceHolder(view);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                View view = layoutInflater.inflate(R.layout.tlt_item_foot,
                        parent, false);
                viewHolder = new FooterHolder(view);
            } else {
                View view = layoutInflater.inflate(R.layout.tlt_list_item_wallpaper_recommend_top,
                        parent, false);
                viewHolder = new TopHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has no list entry, so it is never bound. Its position equals the list
            // size and would be out of range. Position 0 binds as the top item and needs a
            // non-empty list, which the padding in getData provides when the adapter is created.
            if (holder instanceof WallpaperResourceHolder)
                ((WallpaperResourceHolder) holder).bindResource
                        (mWallpaperOnlineArrayList.get(position));
            else if (holder instanceof TopHolder)
                ((TopHolder) holder).bindResource
                        (mWallpaperOnlineArrayList.get(position));
        }

        @Override
        public int getItemCount() {
            // One extra position holds the footer, e.g. 7 list entries give 8 positions.
            return mWallpaperOnlineArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is tested first, so with an empty list the single position is reported as
            // top, not footer.
            if (position == 0) {
                return ItemType.TYPE_TOP.ordinal();
            } else if (position + 1 == getItemCount()) {
                return ItemType.TYPE_FOOTER.ordinal();
            }
            return ItemType.TYPE_GENERAL.ordinal();
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            // Points the fragment's recycler field at the view this adapter is attached to.
            mWallpaperRecommendRecyclerView = recyclerView;
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                // The top item and the footer take the full span count, 3 here. General items take
                // one column each, so positions 1 to 3 share a row.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        return (getItemViewType(i) == ItemType.TYPE_FOOTER.ordinal()
                                || getItemViewType(i) == ItemType.TYPE_TOP.ordinal()) ?
                                gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }


        /**
         * Has no binding of its own, and its content comes from its layout. notifyItemChanged on
         * the last position only rebinds it.
         */
        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View view) {
                super(view);
            }
        }



        /**
         * Full-width first row showing the "show" image of list entry 0, with a price overlay.
         */
        class TopHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mImageTop;
            private FrameLayout mFlytZenbi;
            private TextView mTvZenbi;

            public TopHolder(View view) {
                super(view);

                mFlytZenbi = (FrameLayout) view.findViewById(R.id.flyt_list_item_wallpaper_recommend_top_zenbi);
                mTvZenbi = (TextView) view.findViewById(R.id.tv_list_item_wallpaper_recommend_top_zenbi);
                mImageTop = (TableNetworkImageViewForRecyclerView) view.findViewById(R.id.ibtn_list_item_wallpaper_recommend_top);
                mImageTop.setOnClickListener(this);
            }

            public void bindResource(WallpaperOnline wallpaperItem) {
                String url = wallpaperItem.getImageSpecificTypeUrl("show");
                mImageTop.setImageUrl(url, ImageCacheManager.getInstance()
                        .getImageLoader(true));
                long zenbiNum = wallpaperItem.getZenPrice();
                // Both branches set alpha because holders are recycled and would otherwise keep
                // the last item's state. Alpha 0 hides the overlay but keeps its space in the
                // layout.
                if (zenbiNum == 0) {
                    mFlytZenbi.setAlpha(0);
                } else {
                    mFlytZenbi.setAlpha(1);
                    String zenbi = Long.toString(zenbiNum);
                    mTvZenbi.setText(zenbi);
                }
            }

            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown. Otherwise a valid position whose entry
                // has a non-zero id opens WallpaperDetailActivity with that id as the
                // "wallpaperId" extra. Entries with id 0 do nothing when tapped.
                if (!NetworkUtils.isNetworkAvailable(getActivity()))
                    NetworkUtils.showToast(getActivity(),
                            getActivity().getString(R.string.tlt_no_network_now));
                else if (getAdapterPosition() != RecyclerView.NO_POSITION && mWallpaperOnlineList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    intent.putExtra("wallpaperId",
                            mWallpaperOnlineList.get(getAdapterPosition()).getId());
                    startActivity(intent);
                }
            }
        }

        /**
         * One grid cell showing a "thumbnail" image with the same price overlay as the top item.
         */
        class WallpaperResourceHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mIbtnWallpaper;
            private FrameLayout mFlytZenbi;
            private TextView mTvZenBi;

            public WallpaperResourceHolder(View view) {
                super(view);
                mIbtnWallpaper = (TableNetworkImageViewForRecyclerView) view.findViewById(R.id.ibtn_list_item_wallpaper_recommend_detail);
                mTvZenBi = (TextView) view.findViewById(R.id.tv_list_item_wallpaper_recommend_zenbi);
                mFlytZenbi = (FrameLayout) view.findViewById(R.id.flyt_list_item_wallpaper_recommend_zenbi);
                mIbtnWallpaper.setOnClickListener(this);
            }

            public void bindResource(WallpaperOnline wallpaperItem) {
                String url = wallpaperItem.getImageSpecificTypeUrl("thumbnail");
                mIbtnWallpaper.setImageUrl(url, ImageCacheManager.getInstance()
                        .getImageLoader(true));
                // A holder last bound to a priced item must hide the overlay again when it is
                // rebound to a free one, so alpha is set in both branches.
                long zenbi = wallpaperItem.getZenPrice();
                if (zenbi == 0) {
                    mFlytZenbi.setAlpha(0);
                } else {
                    mFlytZenbi.setAlpha(1);
                    String zenbiNum = Long.toString(zenbi);
                    mTvZenBi.setText(zenbiNum);
                }
            }


            @Override
            public void onClick(View v) {
                 // Same checks as the top item's click. getAdapterPosition() indexes
                 // mWallpaperOnlineList directly because adapter positions and list indices
                 // coincide.
                 if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(),
                            getActivity().getString(R.string.tlt_no_network_now));
                }else if (getAdapterPosition() != RecyclerView.NO_POSITION && mWallpaperOnlineList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    intent.putExtra("wallpaperId",
                            mWallpaperOnlineList.
                            get(getAdapterPosition()).getId());
                    startActivity(intent);
                }
            }
        }



    }
}
