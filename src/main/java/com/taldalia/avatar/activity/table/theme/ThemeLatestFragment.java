/*
 * Shows the newest online themes in a two-column grid with a full-width top item and a footer, and
 * loads more pages from the server when the user reaches the end or pulls to refresh. getData() is
 * the one fetch path. It picks start and limit from the loading flag set by the scroll listener
 * and from the swipe layout's refreshing state, posts the request, and in the response either
 * appends to mThemeOnlineNewList or replaces it. The adapter wraps that same list instance, so
 * later pages only need a notify call. A new adapter is built only when paging starts from 0.
 * Tapping the top item or a general item opens ThemeDetailActivity with that item's id.
 */
package com.taldalia.avatar.activity.table.theme;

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
import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.models.ThemeOnlineNewTotal;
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

public class ThemeLatestFragment extends Fragment {
    /**
     * Built with no Looper argument, so it runs the delayed load runnables on the thread that
     * created the fragment: 2 s after a pull-to-refresh, 1 s after the scroll reaches the footer.
     */
    private Handler mThemeLatestHandler = new Handler();
    // 这个bool变量用于监控是否正在通过网络获得数据,作用是为了判断mThemeLatestAdapter的状态
    private boolean mThemeLatestIsLoading = false;

    /**
     * onAttachedToRecyclerView in the adapter assigns this field again, with the view it is
     * attached to.
     */
    private RecyclerView mRecyclerViewThemeLatest;
    private ThemeLatestAdapter mThemeLatestAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayoutThemeLatest;

    /**
     * The adapter is handed this exact list, not a copy. Every clear or addAll here is what the
     * grid shows after the next notify, and the click handlers index into it by adapter position.
     */
    private List<ThemeOnlineNew> mThemeOnlineNewList = new ArrayList<>();

    //向服务器发送的参数
    private int mStart = 0;
    /**
     * Set to 5 for the first page and 4 for refresh and scroll loads. The response handler also
     * uses it to detect a short last page and to advance mStart.
     */
    private int mLimit = 5;
    private String TAG = "ThemeLatestFragment";
    //recyclerView item类型枚举
    private enum ItemType {
        /**
         * The ordinals serve as RecyclerView view type ids: TOP is 0, GENERAL is 1 and FOOTER is
         * 2.
         */
        TYPE_TOP,
        TYPE_GENERAL,
        TYPE_FOOTER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields when the view is rebuilt, which is why
        // onCreateView clears the list and resets mStart before loading.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.tlt_fragment_theme_latest,
                container, false);
        mRecyclerViewThemeLatest = (RecyclerView) v.findViewById(R.id.recycler_view_theme_latest);
        mSwipeRefreshLayoutThemeLatest = (SwipeRefreshLayout) v.findViewById(R.id.srlyt_fragment_theme_latest);
        // Clearing the list and resetting mStart means the first fetch asks for start 0 and the
        // response builds a fresh adapter. The swipe layout must already be found, because
        // getData() reads its refreshing state. The response arrives asynchronously, so updateUi()
        // has installed the GridLayoutManager before the adapter is set.
        mThemeOnlineNewList.clear();
        mStart = 0;
        getData();
        updateUi();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 利用反射,手动将mChildFragmentManager设置为null
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null after
            // detach. Either reflection failure is rethrown unchecked, so a Fragment class without
            // this field crashes at detach.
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
        // The spinner takes the selected-tab colour.
        mSwipeRefreshLayoutThemeLatest.setColorSchemeResources(R.color.color_tab_selected);
        mSwipeRefreshLayoutThemeLatest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts 2 seconds after the pull. isRefreshing() is still true then, so
                // getData() picks the limit of 4 and reloads the first page.
                mThemeLatestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 2000L);
            }
        });
        // Two columns. The adapter's span lookup makes the top and footer rows span both columns
        // and gives each general item one.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mRecyclerViewThemeLatest.setLayoutManager(manager);
        mRecyclerViewThemeLatest.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the footer is visible. For example, with 9 themes the item count is
                // 10, and the condition holds once position 9 is the last visible one.
                if (((GridLayoutManager) mRecyclerViewThemeLatest.getLayoutManager()).findLastVisibleItemPosition() + 1 == mThemeLatestAdapter.getItemCount()) {
                    // While a refresh is pending, no page load starts; only the footer row is
                    // redrawn. The loading flag stops a second scroll load from being queued
                    // before the first response clears it.
                    if (mSwipeRefreshLayoutThemeLatest.isRefreshing()) {
                        mThemeLatestAdapter.notifyItemChanged(mThemeLatestAdapter.getItemCount() - 1);
                    } else if (!mThemeLatestIsLoading) {
                        mThemeLatestIsLoading = true;
                        mThemeLatestHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is still set while getData() reads it, so scroll loads
                                // ask for 4 items. It is cleared when the response arrives.
                                getData();
                            }
                        }, 1000);
                    }
                }
            }
        });

    }


    private void getData() {

        Map<String, String> map = new HashMap<String, String>();
        // Example: on the first load neither flag is set, so the limit is 5. A scroll load (flag
        // set) and a refresh (spinner showing) both ask for 4.
        if ((!mThemeLatestIsLoading) && (!mSwipeRefreshLayoutThemeLatest.isRefreshing())) {
            mLimit = 5;
        } else {
            mLimit = 4;
        }

        map.put("name", "new");
        // A refresh always asks for the first page, while mStart is left untouched until the
        // response arrives.
        int start = mSwipeRefreshLayoutThemeLatest.isRefreshing() ? 0 : mStart;
        map.put("start", start + "");
        map.put("limit", mLimit + "");
        // start, limit and the name "new" go both into the URL built by TableApi and into the
        // posted parameter map.
        AtApiUtils.postString(TableApi.themeRecommendLatestDetailUrl("new", start, mLimit), map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared before the ok check, so a failed response also allows the next scroll
                // load.
                mThemeLatestIsLoading = false;
                ApiResponse<ThemeOnlineNewTotal> json = new ApiResponse<ThemeOnlineNewTotal>(jsonObject, new TypeToken<ThemeOnlineNewTotal>() {
                });
                //请求失败时提示网络超时
                if (!json.ok) {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), R.string.tlt_error_network_timeout);
                    }
                } else {
                    Log.i(TAG, " get data from server result:" + json);
                    ThemeOnlineNewTotal theme_Total = json.getData();
                    List<ThemeOnlineNew> themeOnlineNewList = theme_Total.getList();
                    // An empty page only shows the "already latest" toast. The list and mStart
                    // stay as they were, and on refresh the old items remain on screen.
                    if (themeOnlineNewList.size() == 0) {
                        ToastUtils.show(getActivity(), R.string.tlt_already_latest_data);
                    } else {
                        // A page shorter than the requested limit is taken as the last one: the
                        // footer is redrawn and the same toast is shown, but the items are still
                        // added below.
                        if (themeOnlineNewList.size() < mLimit) {
                            if (mThemeLatestAdapter != null) {
                                mThemeLatestAdapter.notifyItemChanged(mThemeLatestAdapter.getItemCount() - 1);
                            }
                            ToastUtils.show(getActivity(), R.string.tlt_already_latest_data);
                        }
                        // This branch depends on the spinner still showing. That is why
                        // setRefreshing(false) comes only after the list has been rebuilt.
                        if (mSwipeRefreshLayoutThemeLatest.isRefreshing()) {
                            // A refresh replaces the list with the first page, so paging restarts
                            // from it.
                            mThemeOnlineNewList.clear();
                            mStart = 0;
                            mThemeOnlineNewList.addAll(themeOnlineNewList);
                        } else {
                            mThemeOnlineNewList.addAll(themeOnlineNewList);
                        }
                        //补足3个
                        if (mThemeOnlineNewList.size() < 3) {
                            for (int i = mThemeOnlineNewList.size(); i < 3; i++) {
                                ThemeOnlineNew themeOnlineNew = new ThemeOnlineNew();
                                mThemeOnlineNewList.add(themeOnlineNew);
                            }
                        }
                        // mStart is 0 only on the first load or right after a refresh. In those
                        // cases a new adapter is built on the shared list; otherwise the existing
                        // adapter is notified of the appended items.
                        if (mStart == 0) {
                            mThemeLatestAdapter = new ThemeLatestAdapter(mThemeOnlineNewList);
                            mRecyclerViewThemeLatest.setAdapter(mThemeLatestAdapter);
                        }
                        if (mThemeLatestAdapter != null) {
                            mThemeLatestAdapter.notifyDataSetChanged();

                        }
                        // Advances by the requested limit, not by the count received. Example: the
                        // first page (limit 5) gives 5, and then a scroll page (limit 4) gives 9.
                        mStart = mStart + mLimit;
                    }
                    // Runs after both the empty and non-empty cases, so the spinner always stops
                    // on an ok response. The footer at the last position is redrawn afterwards.
                    mSwipeRefreshLayoutThemeLatest.setRefreshing(false);
                    if (mThemeLatestAdapter != null) {
                        mThemeLatestAdapter.notifyItemChanged(mThemeLatestAdapter.getItemCount() - 1);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, " volleyError:" + volleyError);
                // On a transport error, the flag and the spinner are reset the same way as on a
                // response, so the user can scroll or pull again. The list and mStart are not
                // changed.
                mThemeLatestIsLoading = false;
                ToastUtils.show(getActivity(), R.string.tlt_error_network_timeout);
                mSwipeRefreshLayoutThemeLatest.setRefreshing(false);
                if (mThemeLatestAdapter != null) {
                    mThemeLatestAdapter.notifyItemChanged(mThemeLatestAdapter.getItemCount() - 1);
                }
            }
        }, this);
    }

    /**
     * Maps list entries to rows: position 0 is the top item, positions 1 to size-1 are general
     * items, and the extra last position is the footer.
     */
    class ThemeLatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The constructor replaces this initial empty list with the fragment's own list instance.
         */
        private List<ThemeOnlineNew> mThemeOnlineNewArrayList = new ArrayList<>(); //RecyclerView的数据源

        public ThemeLatestAdapter(List<ThemeOnlineNew> themeOnlineNewArrayList) {
            mThemeOnlineNewArrayList = themeOnlineNewArrayList;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 5 themes: the item count is 6, so position 0 is TOP, positions 1 to 4
            // are GENERAL and position 5 is FOOTER. With no themes, the single position 0 is typed
            // TOP.
            return position == 0 ? ItemType.TYPE_TOP.ordinal() :
                    (position+1) == getItemCount() ? ItemType.TYPE_FOOTER.ordinal() : ItemType.TYPE_GENERAL.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder viewHolder;
            View view;
            if (viewType == ItemType.TYPE_GENERAL.ordinal()) {
                view = inflater.inflate(R.layout.tlt_list_item_theme_general, parent, false);
                viewHolder = new ThemeResourceHolder(view);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                view = inflater.inflate(R.layout.tlt_item_foot, parent, false);
                viewHolder = new FooterHolder(view);
            } else {
                view = inflater.inflate(R.layout.tlt_list_item_theme_general_top, parent, false);
                viewHolder = new TopHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ThemeResourceHolder) {
                ThemeResourceHolder themeResourceHolder = (ThemeResourceHolder) holder;
                // The adapter position is used directly as the list index. Index 0 is only ever
                // shown in the top slot.
                themeResourceHolder.bindResource(mThemeOnlineNewArrayList.get(position));
            } else if (holder instanceof TopHolder) {
                TopHolder topHolder = (TopHolder) holder;
                topHolder.bindResource(mThemeOnlineNewArrayList.get(position));
            }

        }


        @Override
        public int getItemCount() {
            // The extra position is the footer, which has no list entry and is never bound to
            // data.
            return mThemeOnlineNewArrayList.size() + 1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView view) {
            mRecyclerViewThemeLatest = view;
            super.onAttachedToRecyclerView(view);
            // The span lookup is installed only if a GridLayoutManager is already set when the
            // adapter attaches. updateUi() sets that manager before any response can set the
            // adapter.
            RecyclerView.LayoutManager manager = view.getLayoutManager();

            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;

                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal() ||
                                getItemViewType(position) == ItemType.TYPE_TOP.ordinal() ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        //普通主题Item
        class ThemeResourceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Network image view for a general theme. It is the only click target in this holder.
             */
            private TableNetworkImageViewForRecyclerView mNwivThemeLatest;
            private TextView mTvZenBiThemeLatest;
            private FrameLayout mFlytZenbiThemeLatest;

            /**
             * The holder registers itself as the image's click listener. onClick looks up the
             * theme again by adapter position rather than keeping the bound item.
             */
            public ThemeResourceHolder(View itemView) {
                super(itemView);
                mNwivThemeLatest = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_list_item_theme_general_detail);
                mTvZenBiThemeLatest = (TextView) itemView.findViewById(R.id.tv_list_item_theme_general_zenbi);
                mFlytZenbiThemeLatest = (FrameLayout) itemView.findViewById(R.id.flyt_list_item_theme_general_zenbi);
                mNwivThemeLatest.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineNew themeOnlineNew) {
                // General items load the "thumbnail" image, while the top item loads "show".
                String imageUrl = themeOnlineNew.getImageSpecificTypeUrl("thumbnail");
                  mNwivThemeLatest.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                //设置禅币价格显示
                long zenBiPrice = themeOnlineNew.getZenPrice();
                // A price of 0 makes the price frame fully transparent but keeps its layout space.
                // The old text is not cleared, since it is invisible.
                if (zenBiPrice == 0) {
                    mFlytZenbiThemeLatest.setAlpha(0);
                } else{
                    mFlytZenbiThemeLatest.setAlpha(1);
                    String zenBi = Long.toString(zenBiPrice);
                    mTvZenBiThemeLatest.setText(zenBi);
                }
            }


            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown. Otherwise the detail screen opens only
                // if the holder still has a position and the theme's id is nonzero, so padded
                // entries do nothing when tapped.
                if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(),getActivity().getString(R.string.tlt_no_network_now));
                }else if (getAdapterPosition() != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                    //参数类型是boolean
                    intent.putExtra("isVip", true);
                    startActivity(intent);
                }

            }
        }

        //置顶Item
        class TopHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            /**
             * Network image view for the full-width top item.
             */
            private TableNetworkImageViewForRecyclerView mNwivTop;
            private TextView mTvZenbiTop;
            private FrameLayout mFlytZenbiTop;


            /**
             * Same click setup as ThemeResourceHolder, but for the top row at list index 0.
             */
            public TopHolder(View itemView) {
                super(itemView);
                mNwivTop = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_theme_general_top);
                mTvZenbiTop = (TextView) itemView.findViewById(R.id.tv_list_item_theme_general_top_zenbi);
                mFlytZenbiTop = (FrameLayout)itemView.findViewById(R.id.flyt_list_item_theme_general_top_zenbi);
                mNwivTop.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineNew themeOnlineNew) {
                //置顶图片url
                String imageUrl = themeOnlineNew.getImageSpecificTypeUrl("show");
                mNwivTop.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                //设置禅币价格显示
                long zenBiPrice = themeOnlineNew.getZenPrice();
                // Same price rule as the general item: a 0 price hides the frame by alpha, and any
                // other price shows its decimal text.
                if (zenBiPrice == 0) {
                    mFlytZenbiTop.setAlpha(0);
                } else{
                    mFlytZenbiTop.setAlpha(1);
                    String zenBi = Long.toString(zenBiPrice);
                    mTvZenbiTop.setText(zenBi);
                }
            }

            @Override
            public void onClick(View v) {
                // Same checks as in ThemeResourceHolder.onClick: a network toast first, then a
                // valid position and a nonzero theme id.
                if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(),getActivity().getString(R.string.tlt_no_network_now));
                }else if (getAdapterPosition() != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                    //参数类型是boolean
                    intent.putExtra("isVip", true);
                    startActivity(intent);
                }
            }
        }

        /**
         * Holds the tlt_item_foot layout. onBindViewHolder binds nothing to it, so
         * notifyItemChanged on the last position only redraws this view.
         */
        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }

        }
    }
}
