/*
 * Shows a paged, two-column grid ranking of online themes and loads more of them as the user
 * scrolls to the end. onCreateView resets the paging state, fires the first request through
 * getData and installs the grid layout and scroll listener through updateUi. Each successful
 * response appends to a single list shared by the fragment and the adapter. The adapter renders
 * list entry 0 as a full-width top card, the remaining entries as one-column cells, and one extra
 * footer row. The loading flag, the start offset and the page limit are fields read and written by
 * both the scroll listener and the request callbacks.
 */
package com.taldalia.avatar.activity.table.theme;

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

public class ThemeRankingFragment extends Fragment {

    private RecyclerView mRecyclerViewThemeRanking;
    private ThemeRankingAdapter mThemeRankingAdapter;

    /**
     * Schedules the delayed page request from the scroll listener on the thread that created the
     * fragment.
     */
    private Handler mThemeRankingHandler = new Handler();
    /**
     * True from the moment a scroll-triggered load is scheduled until its response or error
     * callback runs; it blocks duplicate scheduling and also makes getData use the smaller page
     * size.
     */
    private boolean mThemeRankingIsLoading = false;
    /**
     * The adapter is handed this same list instance, so entries appended here are the ones the
     * adapter binds.
     */
    private List<ThemeOnlineNew> mThemeOnlineNewList = new ArrayList<>();
    /**
     * Offset of the next page; it advances by the limit actually requested after each non-empty
     * page.
     */
    private int mStart = 0;
    private int mLimit = 5;
    private String TAG = "ThemeRankingFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, so the fields above persist; onCreateView
        // resets them for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tlt_fragment_theme_ranking, container, false);

        mRecyclerViewThemeRanking = (RecyclerView) v.findViewById(R.id.recycler_view_theme_ranking);
        // Clearing the list and offset here makes every newly created view reload the ranking from
        // the first page instead of appending to stale retained data.
        mThemeOnlineNewList.clear();
        mStart = 0;

        getData();

        updateUi();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the retained child fragment manager so it is not reused after detaching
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

        // Two spans per row; the adapter's span lookup widens the top and footer rows to both
        // spans.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        mRecyclerViewThemeRanking.setLayoutManager(gm);

        mRecyclerViewThemeRanking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager lm = (GridLayoutManager) mRecyclerViewThemeRanking.getLayoutManager();
                int lastVisibleItem = lm.findLastVisibleItemPosition();
                int totalItemCount = mThemeRankingAdapter.getItemCount();

                // The last visible position equals the footer's position, so the user has reached
                // the end. For example, with 5 themes the count is 6, and a load starts when
                // position 5 becomes visible.
                if (lastVisibleItem + 1 == totalItemCount && !mThemeRankingIsLoading) {
                    mThemeRankingIsLoading = true;
                    // The flag is set before the delayed call, so getData sees it as true and
                    // requests 4 items rather than 5.
                    mThemeRankingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                            // The flag is cleared when the response or the error arrives.
                        }

                    }, 1000);
                }
            }
        });

    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // Page size depends on how the load started. The first load uses 5, and later loads use 4.
        // For example, the first page has start 0 and limit 5, so mStart becomes 5. The next
        // scroll load has start 5 and limit 4, so mStart becomes 9.
        if (mThemeRankingIsLoading) {
            mLimit = 4;
        } else {
            mLimit = 5;
        }

        params.put("start", "" + mStart);
        params.put("limit", "" + mLimit);
        // The offset and limit go both into the URL built by TableApi and into the posted
        // parameters.
        AtApiUtils.postString(TableApi.themeRankingDetailUrl(mStart, mLimit), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultJson) {
                        // Cleared first, so that any response, good or bad, lets the scroll
                        // listener schedule another load.
                        mThemeRankingIsLoading = false;
                        ApiResponse<ThemeOnlineNewTotal> result = new ApiResponse<ThemeOnlineNewTotal>
                                (resultJson, new TypeToken<ThemeOnlineNewTotal>() {
                                });
                        if (!result.ok) {
                            if (getActivity() != null) {
                                ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                            }
                        } else {
                            Log.i(TAG, " get data from server result:" + result);
                            ThemeOnlineNewTotal total = result.getData();
                            List<ThemeOnlineNew> themeRankingList = total.getList();
                            // An empty page leaves mStart unchanged, so the next scroll requests
                            // the same offset again.
                            if (themeRankingList.size() == 0) {
                                ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                            } else {
                                // A page shorter than requested means the server has no more. The
                                // footer is the adapter's last position, so that row is refreshed
                                // here.
                                if (themeRankingList.size() < mLimit) {
                                    if (mThemeRankingAdapter != null) {
                                        mThemeRankingAdapter.notifyItemChanged(mThemeRankingAdapter.getItemCount() - 1);
                                    }
                                    ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                                }
                                mThemeOnlineNewList.addAll(themeRankingList);
                                // Pad with empty entries so the top three ranking slots always exist
                                if (mThemeOnlineNewList.size() < 3) {
                                    for (int i = mThemeOnlineNewList.size(); i < 3; i++) {
                                        ThemeOnlineNew t = new ThemeOnlineNew();
                                        mThemeOnlineNewList.add(t);
                                    }
                                }
                                // The adapter is created only for the first page. Later pages
                                // reach it through the shared list and the notify calls.
                                if (mStart == 0) {
                                    mThemeRankingAdapter = new ThemeRankingAdapter(mThemeOnlineNewList);
                                    mRecyclerViewThemeRanking.setAdapter(mThemeRankingAdapter);
                                }
                                if (mThemeRankingAdapter != null) {
                                    mThemeRankingAdapter.notifyDataSetChanged();
                                }
                                // The offset grows by the requested limit, not by the number of
                                // items received.
                                mStart = mStart + mLimit;
                            }
                            if (mThemeRankingAdapter != null) {
                                mThemeRankingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "volleyError:" + volleyError);
                mThemeRankingIsLoading = false;
                // The toast call is guarded so that an exception while showing it does not escape
                // the error callback.
                try {
                    ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mThemeRankingAdapter != null) {
                    mThemeRankingAdapter.notifyDataSetChanged();
                }
            }
        }, this);
    }

    /**
     * View types are the ordinals of these constants, so their order fixes the integers 0, 1 and 2
     * returned by getItemViewType.
     */
    private enum ItemType {
        TYPE_TOP,
        TYPE_GENERAL,
        TYPE_FOOTER
    }

    /**
     * Adapter positions map directly to list indices for every row except the trailing footer.
     */
    class ThemeRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ThemeOnlineNew> mThemeOnlineNewArrayList = new ArrayList<>();

        public ThemeRankingAdapter(List<ThemeOnlineNew> mThemeOnlineNewArrayList) {
            this.mThemeOnlineNewArrayList = mThemeOnlineNewArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder viewHolder;

            if (viewType == ItemType.TYPE_GENERAL.ordinal()) {
                View v = layoutInflater.inflate(
                        R.layout.tlt_list_item_fragment_theme_ranking, parent, false);
                viewHolder = new ThemeRankingAdapter.ThemeResourceHolder(v);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                View v = layoutInflater.inflate(
                        R.layout.tlt_item_foot, parent, false);
                viewHolder = new ThemeRankingAdapter.FooterHolder(v);
            } else {
                View v = layoutInflater.inflate(
                        R.layout.tlt_list_item_theme_general_top, parent, false);
                viewHolder = new ThemeRankingAdapter.TopHolder(v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ThemeResourceHolder) {
                ((ThemeResourceHolder) holder).bindResource(mThemeOnlineNewArrayList.get(position));
            } else if (holder instanceof TopHolder) {
                ((TopHolder) holder).bindResource(mThemeOnlineNewArrayList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row is added for the footer, so an adapter over an empty list still
            // reports a count of 1.
            return mThemeOnlineNewArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked before the footer test. A one-row adapter therefore reports
            // that row as the top type, not the footer.
            if (position == 0) {
                return ItemType.TYPE_TOP.ordinal();
            }
            if (position + 1 == getItemCount()) {
                return ItemType.TYPE_FOOTER.ordinal();
            }
            return ItemType.TYPE_GENERAL.ordinal();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Reassigns the fragment's field to whichever RecyclerView the adapter is attached to,
            // which the scroll listener then reads.
            mRecyclerViewThemeRanking = recyclerView;

            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;

                // The span lookup is installed only when the attached view already has a grid
                // layout manager. Otherwise every row uses the default span size.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Top and footer rows take the full span count, which is 2 here, and
                        // general rows take one column each.
                        return (getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal()
                                || getItemViewType(position) == ItemType.TYPE_TOP.ordinal())
                                ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        class ThemeResourceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mNwivThemeRanking;
            private TextView mTvZenBiThemeRanking;
            private FrameLayout mFlytZenbiThemeRanking;
            private ImageView mIvThemeRanking;

            public ThemeResourceHolder(View itemView) {
                super(itemView);

                mNwivThemeRanking = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_list_item_fragment_theme_ranking_detail);
                mTvZenBiThemeRanking = (TextView) itemView.findViewById(R.id.tv_list_item_fragment_theme_ranking_zenbi);
                mFlytZenbiThemeRanking = (FrameLayout) itemView.findViewById(R.id.flyt_list_item_fragment_theme_ranking_zenbi);
                mIvThemeRanking = (ImageView) itemView.findViewById(R.id.iv_rankflag_theme_ranking);

                mNwivThemeRanking.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineNew themeOnlineNew) {
                // Grid cells load the "thumbnail" image variant, while the top card loads the
                // "show" variant.
                String themeImageUrl = themeOnlineNew.getImageSpecificTypeUrl("thumbnail");
                mNwivThemeRanking.setImageUrl(themeImageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                // Positions 1 and 2 are the second and third ranks and get the matching badge
                // drawables.
                if (getAdapterPosition() == 1) {
                    mIvThemeRanking.setAlpha(1f);
                    mIvThemeRanking.setImageResource(R.drawable.tlt_iv_ranking_no2);
                } else if (getAdapterPosition() == 2) {
                    mIvThemeRanking.setAlpha(1f);
                    mIvThemeRanking.setImageResource(R.drawable.tlt_iv_ranking_no3);
                } else {
                    // Recycled holders can still carry a badge from an earlier position, so every
                    // other position hides it through alpha.
                    mIvThemeRanking.setAlpha(0f);
                }
                long zenbi = themeOnlineNew.getZenPrice();
                // A zero price hides the price frame through alpha only, so the text from a
                // previous binding stays in the hidden view.
                if (zenbi == 0) {
                    mFlytZenbiThemeRanking.setAlpha(0.0f);
                } else {
                    mFlytZenbiThemeRanking.setAlpha(1.0f);
                    String zenbiStr = Long.toString(zenbi);
                    mTvZenBiThemeRanking.setText(zenbiStr);
                }
            }

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                    startActivity(intent);
                }
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }

        class TopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mNwivImageTop;
            private TextView mTvZenbiTop;
            private FrameLayout mFlytZenbiTop;
            private ImageView mIvRankFlag;

            public TopHolder(View itemView) {
                super(itemView);

                mNwivImageTop = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_theme_general_top);
                mTvZenbiTop = (TextView) itemView.findViewById(R.id.tv_list_item_theme_general_top_zenbi);
                mFlytZenbiTop = (FrameLayout) itemView.findViewById(R.id.flyt_list_item_theme_general_top_zenbi);
                mIvRankFlag = (ImageView) itemView.findViewById(R.id.iv_rankflag_theme_ranking_top);

                mNwivImageTop.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineNew themeOnlineNew) {

                // The top card always shows the first-rank badge, because this holder is created
                // only for position 0.
                String themeImageUrl = themeOnlineNew.getImageSpecificTypeUrl("show");

                mNwivImageTop.setImageUrl(themeImageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                long zenbi = themeOnlineNew.getZenPrice();
                mIvRankFlag.setAlpha(1f);
                mIvRankFlag.setImageResource(R.drawable.tlt_iv_ranking_no1);
                // Same rule as the grid cells: a zero price hides the price frame, and any other
                // value is shown as its decimal text.
                if (zenbi == 0) {
                    mFlytZenbiTop.setAlpha(0.0f);
                } else {
                    mFlytZenbiTop.setAlpha(1.0f);
                    String zenbiStr = Long.toString(zenbi);
                    mTvZenbiTop.setText(zenbiStr);
                }
            }

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                    startActivity(intent);
                }
            }
        }
    }
}
