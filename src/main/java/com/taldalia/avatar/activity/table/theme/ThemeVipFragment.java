/*
 * Shows a paged, pull-to-refresh list of "vip" themes fetched from the server, followed by a
 * single footer row. onCreateView resets the paging state and calls getData before updateUi
 * installs the layout manager and the refresh and scroll listeners. Refresh gestures and reaching
 * the footer post delayed getData calls through one Handler. Each successful response updates the
 * shared mThemeOnlineNewList, creates the adapter on the first page, and advances mStart.
 * ThemeRecommendAdapter reads that same list instance, so changes to the field show after a notify
 * call.
 */
package com.taldalia.avatar.activity.table.theme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ApiResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paging state lives in mStart and mLimit, and mThemeRecommendIsLoading guards against duplicate
 * requests.
 */
public class ThemeVipFragment extends Fragment {

    /**
     * The adapter is given this exact instance, not a copy, so adding to or clearing it changes
     * what the RecyclerView shows once notified.
     */
    private List<ThemeOnlineNew> mThemeOnlineNewList = new ArrayList<ThemeOnlineNew>();

    private SwipeRefreshLayout mSwipeRefreshLayoutThemeRecommend;
    private RecyclerView mRecyclerViewThemeRecommend;
    private ThemeRecommendAdapter mThemeRecommendAdapter;
    /**
     * Set to true before a scroll-triggered load is posted. Both getData callbacks set it back to
     * false, and a true value stops further scroll-triggered loads.
     */
    private boolean mThemeRecommendIsLoading;
    /**
     * Created with the looper of the thread that constructs the fragment, so the delayed getData
     * calls run on that thread.
     */
    private Handler mThemeRecommendHandler = new Handler();

    /**
     * Offset of the next page. Each non-empty response adds mLimit to it, so with mLimit 4 the
     * requests use start 0, 4, 8 and so on.
     */
    private int mStart = 0;
    private int mLimit = 4;

    private String TAG = "ThemeRecommendFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields keep their values across retained instances, but onCreateView still clears the
        // list and resets mStart whenever the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //here to initialize variable
        View view = inflater.inflate(R.layout.tlt_fragment_theme_recommend, container, false);

        mRecyclerViewThemeRecommend = (RecyclerView) view.findViewById(R.id.recycler_view_theme_recommend);
        mSwipeRefreshLayoutThemeRecommend = (SwipeRefreshLayout)view.findViewById(R.id.srlyt_fragment_theme_recommend);
        // Clearing the list and setting mStart to 0 makes the next response take the first-page
        // path, which builds a new adapter for the new RecyclerView.
        mThemeOnlineNewList.clear();
        mStart=0;
        // getData only queues an asynchronous request, so updateUi still runs before any response
        // arrives and finds the views already bound.
        getData();
        updateUi();
        return view;
    }

    /**
     * set the child fragment manager to null via reflection
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // The lookup uses the private field name in Android's Fragment class. If that name is
            // absent, the catch below turns the error into a RuntimeException thrown from
            // onDetach.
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

        mSwipeRefreshLayoutThemeRecommend.setColorSchemeResources(R.color.color_tab_selected);
        // A refresh waits 2000 ms before calling getData. The response handler checks
        // isRefreshing() to decide whether new items go at the front of the list.
        mSwipeRefreshLayoutThemeRecommend.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        mThemeRecommendHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 2000);
                    }
                }
        );
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewThemeRecommend.setLayoutManager(layoutManager);
        mRecyclerViewThemeRecommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The last visible position equals the footer's index, so the end of the list has
                // been reached. The flag blocks re-posting until the request has answered or
                // failed.
                if (lastVisibleItem + 1 == mThemeRecommendAdapter.getItemCount() &&
                        !mSwipeRefreshLayoutThemeRecommend.isRefreshing() &&
                        !mThemeRecommendIsLoading) {

                    // The flag is set before the post, so further scroll events during the 1000 ms
                    // delay and the request do not queue another getData.
                    mThemeRecommendIsLoading = true;
                    mThemeRecommendHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 1000);

                }
            }
        });
    }


    private void getData(){

        // The same name, start and limit values are sent both as POST parameters and through the
        // URL that TableApi builds.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "vip");
        params.put("start", ""+mStart);
        params.put("limit", ""+mLimit);

        String themeRecommendLatestDetailUrl = TableApi.themeRecommendLatestDetailUrl("vip", mStart, mLimit);
        //get themes by url
        AtApiUtils.postString(themeRecommendLatestDetailUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The flag is cleared before the response is checked, so another
                        // scroll-triggered load can start even after a failed or empty reply.
                        mThemeRecommendIsLoading = false;
                        ApiResponse apiResponse =
                                new ApiResponse<ThemeOnlineNewTotal>(jsonObject, new TypeToken<ThemeOnlineNewTotal>() {});
                        // When the response is not ok, only a timeout toast is shown, and only
                        // when the fragment is still attached to an activity. The refresh
                        // indicator and list are left unchanged.
                        if (!apiResponse.ok) {
                            if (getActivity() != null) {
                                ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                            }
                        } else {
                            Log.i(TAG, " get data from server result:" + apiResponse);
                            ThemeOnlineNewTotal themeOnlineNewTotal = (ThemeOnlineNewTotal) (apiResponse.getData());
                            List<ThemeOnlineNew> themeOnlineNewArrayList = themeOnlineNewTotal.getList();

                            if (themeOnlineNewArrayList.size() != 0) {
                                // A short page means the server has no more data. For example, 2
                                // items against mLimit 4 shows the "already latest" toast, but the
                                // items are still added below.
                                if (themeOnlineNewArrayList.size() < mLimit) {
                                    if (mThemeRecommendAdapter != null) {
                                        mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                                    }
                                    ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                                }

                                // While a pull-to-refresh is active, the page is inserted at index
                                // 0. Otherwise it is appended after the existing entries.
                                if (mSwipeRefreshLayoutThemeRecommend.isRefreshing()) {
                                    mThemeOnlineNewList.addAll(0, themeOnlineNewArrayList);
                                } else {
                                    mThemeOnlineNewList.addAll(themeOnlineNewArrayList);
                                }

                                // The list is padded to at least three entries with empty
                                // ThemeOnlineNew objects. For example, a first page of 1 item
                                // gains 2 placeholders, so the adapter reports 4 rows including
                                // the footer.
                                if(mThemeOnlineNewList.size()<3){
                                    int i = mThemeOnlineNewList.size();
                                    while(i<3){
                                        ThemeOnlineNew themeOnlineNew = new ThemeOnlineNew();
                                        mThemeOnlineNewList.add(themeOnlineNew);
                                        i++;
                                    }
                                }

                                // The adapter is built only while mStart is still 0, which means
                                // the first non-empty page. Later pages rely on
                                // notifyDataSetChanged over the shared list.
                                if (mStart == 0) {
                                    mThemeRecommendAdapter = new ThemeRecommendAdapter(mThemeOnlineNewList);
                                    mRecyclerViewThemeRecommend.setAdapter(mThemeRecommendAdapter);
                                }
                                if (mThemeRecommendAdapter != null) {
                                    mThemeRecommendAdapter.notifyDataSetChanged();
                                }
                                // mStart grows by mLimit even when fewer than mLimit items came
                                // back.
                                mStart = mStart + mLimit;
                            } else {
                                // An empty page leaves mStart and the list unchanged, so the next
                                // request asks for the same offset again.
                                ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                            }
                            // Stopping the refresh indicator here covers both the empty and
                            // non-empty branches. The footer row, at index getItemCount() - 1, is
                            // then rebound.
                            mSwipeRefreshLayoutThemeRecommend.setRefreshing(false);
                            if (mThemeRecommendAdapter != null) {
                                mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i(TAG, "volleyError:" + volleyError);
                        mThemeRecommendIsLoading = false;
                        // Any exception from showing the toast is caught and printed, so the
                        // refresh indicator and footer are still reset after it.
                        try {
                            ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        //here you need to set the refresh status false otherwise it will refresh always
                        mSwipeRefreshLayoutThemeRecommend.setRefreshing(false);
                        if (mThemeRecommendAdapter != null) {
                            mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                        }
                    }
                },this);
    }

    /**
     * Binds one theme row. Only the cover image listens for clicks, and a click opens
     * ThemeDetailActivity for the theme at the holder's current adapter position.
     */
    private class ThemeResourceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout mFlytTotalThemeRecommend;
        private TextView mTvTitleThemeRecommend;
        private TableNetworkImageViewForRecyclerView  mNwivThemeRecommend;
        private View mViewZenbiThemeRecommend;
        private TextView mTvZenbiThemeRecommend;
        private TextView mTvZenbiFreeThemeRecommend;
        private View mVipImg;

        public ThemeResourceHolder(View itemView) {
            super(itemView);

            mFlytTotalThemeRecommend = (LinearLayout) itemView.findViewById(R.id.flyt_list_item_theme_recommend_total);
            mTvTitleThemeRecommend = (TextView) itemView.findViewById(R.id.tv_list_item_theme_title);
            mNwivThemeRecommend = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.nwiv_list_item_theme_recommend_picture);

            mViewZenbiThemeRecommend = itemView.findViewById(R.id.view_list_item_theme_recommend_zenbi);
            mTvZenbiThemeRecommend = (TextView) itemView.findViewById(R.id.tv_list_item_theme_recommend_zenbi);
            mTvZenbiFreeThemeRecommend = (TextView) itemView.findViewById(R.id.tv_list_item_theme_recommend_zenbi_free);

            mNwivThemeRecommend.setOnClickListener(this);

            mVipImg = itemView.findViewById(R.id.tv_list_item_theme_recommend_vip);

        }

        /**
         * Every alpha value is set on each bind because holders are recycled, and a reused view
         * would otherwise keep the visibility of its previous theme. Alpha changes keep each
         * view's layout space, unlike changing visibility.
         */
        public void bindThemeResource(ThemeOnlineNew themeOnlineNew){

            mTvTitleThemeRecommend.setText(themeOnlineNew.getName());

            String themeCoverUrl = themeOnlineNew.getImageSpecificTypeUrl("show");
            mNwivThemeRecommend.setImageUrl(themeCoverUrl, ImageCacheManager.getInstance().getImageLoader(true));

            long zenPriceLong = themeOnlineNew.getZenPrice();
            mFlytTotalThemeRecommend.setAlpha(1);

            // A price of 0 hides the price icon and text and shows the free label. Any other price
            // shows its decimal text, so 150 displays "150".
            if(zenPriceLong == 0){

                mViewZenbiThemeRecommend.setAlpha(0);
                mTvZenbiThemeRecommend.setAlpha(0);
                mTvZenbiFreeThemeRecommend.setAlpha(1);
                if(themeCoverUrl == null){
                    //placeholder item without cover: make the whole item fully transparent
                    mFlytTotalThemeRecommend.setAlpha(0);
                }
            }
            else {
                String zenPriceStr = Long.toString(zenPriceLong);
                mTvZenbiThemeRecommend.setText(zenPriceStr);
                mViewZenbiThemeRecommend.setAlpha(1);
                mTvZenbiThemeRecommend.setAlpha(1);
                mTvZenbiFreeThemeRecommend.setAlpha(0);
            }

            // The VIP badge is hidden when isFree() is true and shown otherwise, independent of
            // the price check above.
            if(themeOnlineNew.isFree()){
                mVipImg.setAlpha(0);
            }
            else{
                mVipImg.setAlpha(1);

            }
        }

        @Override
        public void onClick(View v) {

            // The network check comes first, so no position lookup or navigation happens while
            // offline.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {

                NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));

            } else if (getAdapterPosition() != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(getAdapterPosition()).getId() != 0) {

                // Entries with id 0 are skipped by the condition above, as is a holder with no
                // adapter position, so only real themes open the detail screen with isVip set to
                // true.
                Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                intent.putExtra("isVip", true);
                startActivity(intent);
            }

        }
    }

    /**
     * Holds the tlt_item_foot layout and binds no data. The fragment refreshes it through
     * notifyItemChanged on the last position.
     */
    private class FooterHolder extends RecyclerView.ViewHolder{

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View types are the ordinals of these constants, TYPE_ITEM 0 and TYPE_FOOTER 1, so reordering
     * them changes which int means which row type.
     */
    private enum ItemType{
        TYPE_ITEM,
        TYPE_FOOTER,

    }

    private class ThemeRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<ThemeOnlineNew> mThemeOnlineNewArrayList;

        /**
         * Keeps the reference it is given. The fragment passes mThemeOnlineNewList, so later
         * changes to that list are what the adapter reads.
         */
        public ThemeRecommendAdapter(List<ThemeOnlineNew> themeOnlineNewArrayList){
            mThemeOnlineNewArrayList = themeOnlineNewArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            RecyclerView.ViewHolder holder = null;

            if (viewType==ItemType.TYPE_ITEM.ordinal()) {
                View view = layoutInflater.inflate(R.layout.tlt_list_item_theme_recommend, parent, false);
                holder = new ThemeResourceHolder(view);

            }else if (viewType==ItemType.TYPE_FOOTER.ordinal()){
                View view = layoutInflater.inflate(R.layout.tlt_item_foot, parent, false);
                holder = new FooterHolder(view);
            }

            // Returns null for any view type other than the two ordinals, which getItemViewType
            // never produces.
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ThemeResourceHolder) {
                ThemeOnlineNew themeOnlineNew = mThemeOnlineNewArrayList.get(position);
                ((ThemeResourceHolder) holder).bindThemeResource(themeOnlineNew);
            }
        }

        @Override
        public int getItemCount() {
           // The extra slot is the footer. With 5 themes the count is 6 and position 5 is the
           // footer.
           return mThemeOnlineNewArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Only the last position is the footer, so list index and adapter position match for
            // every theme row.
            if(position + 1 == getItemCount()){
                return ItemType.TYPE_FOOTER.ordinal();

            }else {
                return ItemType.TYPE_ITEM.ordinal();
            }

        }
    }
}
