/*
 * Shows a paged list of recommended themes in a RecyclerView with pull-to-refresh and load-more.
 * getData posts the current offset and page size. Its response listener appends the page, or
 * prepends it while a swipe refresh is showing, pads the list to three entries, creates the
 * adapter on the first page and advances mStart by mLimit. Scrolling until the footer row is
 * visible schedules the next getData call, guarded by mThemeRecommendIsLoading, which both the
 * response and error listeners clear. The adapter and item holders share the fragment's own
 * mThemeOnlineNewList, so adding to it and notifying shows new rows, and tapping a row's picture
 * opens ThemeDetailActivity with that theme's id.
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
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThemeRecommendFragment extends Fragment
{
    private RecyclerView                  mRecyclerViewThemeRecommend;
    private SwipeRefreshLayout            mSwipeRefreshLayoutThemeRecommend;
    /**
     * Set when a load-more is scheduled and cleared when its reply or error arrives;
     * pull-to-refresh does not set it.
     */
    private boolean                               mThemeRecommendIsLoading;
    private ThemeRecommendAdapter         mThemeRecommendAdapter;
    /**
     * Backing list shared by reference with the adapter and read by ThemeResourceHolder.onClick;
     * each theme row is a position in this list, and the footer sits one past its end.
     */
    private List<ThemeOnlineNew>          mThemeOnlineNewList     = new ArrayList<ThemeOnlineNew>();
    /**
     * Handler created on the thread that constructs the fragment; it delays the refresh and
     * load-more requests.
     */
    private Handler                               mThemeRecommendHandler = new Handler();
    /**
     * Offset of the next page to request; it grows by mLimit after each non-empty reply, e.g. 0,
     * 4, 8.
     */
    private int                                   mStart          = 0;
    /**
     * Page size; a reply with fewer items than this is treated as the last page.
     */
    private int                                   mLimit          = 4;
    private String                                TAG             = "ThemeRecommendFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so its fields outlive the view that
        // created them.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tlt_fragment_theme_recommend, container, false);
        mRecyclerViewThemeRecommend = (RecyclerView)view.findViewById(R.id.recycler_view_theme_recommend);
        mSwipeRefreshLayoutThemeRecommend = (SwipeRefreshLayout)view.findViewById(R.id.srlyt_fragment_theme_recommend);
        
        // Resetting both the list and the offset makes every new view start again from the first
        // page instead of appending to data kept by the retained instance.
        mThemeOnlineNewList.clear();
        mStart = 0;
        // The request goes out before updateUi attaches the layout manager; the adapter itself is
        // only set when the first reply arrives.
        getData();
        updateUi();
        return view;
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        
        Field childFragmentManager;
        try
        {
            // Sets the support Fragment's private child fragment manager field to null after
            // detaching, so a later attach does not reuse the old manager; if no field has this
            // name, the error is rethrown unchecked and crashes the app.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
        mSwipeRefreshLayoutThemeRecommend.setColorSchemeResources(R.color.color_tab_selected);
        mSwipeRefreshLayoutThemeRecommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                                               {
                                                                   @Override
                                                                   public void onRefresh()
                                                                   {
                                                                       // After two seconds the refresh fetches the page at
                                                                       // the current mStart; its reply is prepended because
                                                                       // the refresh indicator is still showing when it
                                                                       // arrives.
                                                                       mThemeRecommendHandler.postDelayed(new Runnable()
                                                                       {
                                                                           public void run()
                                                                           {
                                                                               getData();
                                                                           }
                                                                       }, 2000);
                                                                   }
                                                               });
        // The scroll listener captures this layout manager to find the last visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewThemeRecommend.setLayoutManager(layoutManager);
        mRecyclerViewThemeRecommend.addOnScrollListener(new RecyclerView.OnScrollListener()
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
                                                                // Fires when the footer row is the last visible
                                                                // item: with four themes the count is five and the
                                                                // footer sits at position 4, so 4 + 1 == 5. Skipped
                                                                // while a refresh is showing or a load is already
                                                                // pending.
                                                                if (layoutManager.findLastVisibleItemPosition() + 1 == mThemeRecommendAdapter.getItemCount() && !mSwipeRefreshLayoutThemeRecommend.isRefreshing()
                                                                        && !mThemeRecommendIsLoading)
                                                                {
                                                                    // The flag is cleared when the reply or error
                                                                    // arrives, so it blocks repeat triggers until the
                                                                    // pending request has finished.
                                                                    mThemeRecommendIsLoading = true;
                                                                    // Waits one second before requesting the next page.
                                                                    mThemeRecommendHandler.postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            getData();
                                                                        }
                                                                    }, 1000);
                                                                }
                                                            }
                                                        });
    }
    
    private void getData()
    {
        // Offset and limit travel in both the URL and the body, both naming the "hot" list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("name","hot");
        map.put("start",""+mStart);
        map.put("limit",""+mLimit);
        AtApiUtils.postString(TableApi.themeRecommendLatestDetailUrl("hot",mStart,mLimit),map,new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cleared before the result is checked, so even a reply that is not ok
                        // unblocks the next load-more.
                        mThemeRecommendIsLoading = false;
                        ApiResponse res = new ApiResponse<>(response, new TypeToken<ThemeOnlineNewTotal>(){});
                        // A reply that is not ok only shows a timeout toast and returns early,
                        // leaving mStart, the list and the refresh indicator as they were.
                        if (!res.ok) {
                            if (getActivity() != null) {
                                ToastUtils.showToast( getActivity(), R.string.tlt_error_network_timeout);
                            }
                            return;
                        }
                        Log.i(TAG, " get data from server result:" + res);
                        List<ThemeOnlineNew>  themeOnlineNewList=((ThemeOnlineNewTotal)res.getData()).getList();
                        // An empty page leaves mStart unchanged and only shows the already-latest
                        // toast.
                        if(themeOnlineNewList.size()!=0)
                        {
                            if (themeOnlineNewList.size() < mLimit)
                            {
                                // 已到达最后一页
                                if (mThemeRecommendAdapter != null)
                                {
                                    // Notifies the footer row, whose position is always
                                    // getItemCount() - 1.
                                    mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                                }
                                ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                            }
                            // While a swipe refresh is showing, the new page goes to the top;
                            // otherwise it goes after the rows already shown.
                            if (mSwipeRefreshLayoutThemeRecommend.isRefreshing())
                            {
                                mThemeOnlineNewList.addAll(0, themeOnlineNewList);
                            }
                            else
                            {
                                mThemeOnlineNewList.addAll(themeOnlineNewList);
                            }
                            
                            // Pads the list with default-constructed entries up to three rows;
                            // e.g. a first page of 2 themes gets one blank entry, giving 3 theme
                            // rows plus the footer.
                            if(mThemeOnlineNewList.size() < 3){
                                for(int index = mThemeOnlineNewList.size();index < 3;index++){
                                    ThemeOnlineNew themeOnlineNew = new ThemeOnlineNew();
                                    mThemeOnlineNewList.add(themeOnlineNew);
                                }
                            }
                            
                            // 若是首次获取数据就设置Adapter
                            if (mStart == 0)
                            {
                                // The adapter keeps a reference to mThemeOnlineNewList, not a
                                // copy, so later addAll calls show up after notifyDataSetChanged.
                                mThemeRecommendAdapter = new ThemeRecommendAdapter(mThemeOnlineNewList);
                                mRecyclerViewThemeRecommend.setAdapter(mThemeRecommendAdapter);
                            }
                            if (mThemeRecommendAdapter != null)
                            {
                                mThemeRecommendAdapter.notifyDataSetChanged();
                            }
                            // Advances by the full page size even for a short page, e.g. a reply
                            // of 2 items at start 4 still moves start to 8.
                            mStart = mStart + mLimit;
                        }
                        else
                        {
                            ToastUtils.showToast(getActivity(), R.string.tlt_already_latest_data);
                        }
                        // Runs after both non-empty and empty pages, stopping the indicator and
                        // notifying the footer once more.
                        mSwipeRefreshLayoutThemeRecommend.setRefreshing(false);
                        if (mThemeRecommendAdapter != null)
                        {
                            mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                        }
                    }
                },new Response.ErrorListener()
                {
                    
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        mThemeRecommendIsLoading = false;
                        Log.i(TAG, "volleyError:" + volleyError);
                        // Any exception raised while showing the toast is caught and printed, so
                        // the indicator below is still stopped.
                        try{
                            ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        mSwipeRefreshLayoutThemeRecommend.setRefreshing(false);
                        if (mThemeRecommendAdapter != null)
                        {
                            mThemeRecommendAdapter.notifyItemChanged(mThemeRecommendAdapter.getItemCount() - 1);
                        }
                    }
                },this);
    }
    
    /**
     * Shows one row per theme plus one trailing footer row.
     */
    private class ThemeRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<ThemeOnlineNew> mThemeOnlineNewArrayList;
        
        public ThemeRecommendAdapter(List<ThemeOnlineNew> themeOnlineNewArrayList)
        {
            mThemeOnlineNewArrayList = themeOnlineNewArrayList;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = null;
            // View types are ItemType ordinals; any other value leaves the holder null.
            if (viewType == ItemType.TYPE_ITEM.ordinal())
            {
                view = layoutInflater.inflate(R.layout.tlt_list_item_theme_recommend, parent, false);
                viewHolder = new ThemeResourceHolder(view);
            }
            else if (viewType == ItemType.TYPE_FOOTER.ordinal())
            {
                view = layoutInflater.inflate(R.layout.tlt_item_foot, parent, false);
                viewHolder = new FooterHolder(view);
            }
            return viewHolder;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Footer holders have nothing to bind.
            if (holder instanceof ThemeResourceHolder)
            {
                ThemeOnlineNew themeOnlineNew = mThemeOnlineNewArrayList.get(position);
                ((ThemeResourceHolder)holder).bindThemeResource(themeOnlineNew);
            }
        }
        
        @Override
        public int getItemCount()
        {
            // One extra row for the footer, so an empty list still yields one row.
            return mThemeOnlineNewArrayList.size() + 1;
        }
        
        @Override
        public int getItemViewType(int position)
        {
            // Only the last position is the footer; e.g. with a count of 5, position 4 is the
            // footer and 0 to 3 are themes.
            return (position + 1 == getItemCount()) ? ItemType.TYPE_FOOTER.ordinal() : ItemType.TYPE_ITEM.ordinal();
        }
        
    }
    
    private class ThemeResourceHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private LinearLayout                         mFlytTotalThemeRecommend;
        private TextView                             mTvTitleThemeRecommend;
        private TableNetworkImageViewForRecyclerView mNwivThemeRecommend;
        private View                                 mViewZenbiThemeRecommend;
        private TextView                             mTvZenbiThemeRecommend;
        private TextView                             mTvZenbiFreeThemeRecommend;
        private View                                 mVipImg;
        
        public ThemeResourceHolder(View view)
        {
            super(view);
            mFlytTotalThemeRecommend = (LinearLayout)view.findViewById(R.id.flyt_list_item_theme_recommend_total);
            mTvTitleThemeRecommend = (TextView)view.findViewById(R.id.tv_list_item_theme_title);
            mNwivThemeRecommend = (TableNetworkImageViewForRecyclerView)view.findViewById(R.id.nwiv_list_item_theme_recommend_picture);
            mViewZenbiThemeRecommend = view.findViewById(R.id.view_list_item_theme_recommend_zenbi);
            mTvZenbiThemeRecommend = (TextView)view.findViewById(R.id.tv_list_item_theme_recommend_zenbi);
            mTvZenbiFreeThemeRecommend = (TextView)view.findViewById(R.id.tv_list_item_theme_recommend_zenbi_free);
            // Only the picture reacts to taps, not the whole row.
            mNwivThemeRecommend.setOnClickListener(this);
            
            mVipImg = view.findViewById(R.id.tv_list_item_theme_recommend_vip);
        }
        
        /**
         * Every alpha is set on each bind in both branches, because a recycled holder keeps the
         * values from the theme it showed before.
         */
        public void bindThemeResource(ThemeOnlineNew themeOnlineNew)
        {
            mTvTitleThemeRecommend.setText(themeOnlineNew.getName());
            String imageUrl = themeOnlineNew.getImageSpecificTypeUrl("show");
            mNwivThemeRecommend.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
            
            // Restores a row that an earlier free theme without an image made invisible.
            mFlytTotalThemeRecommend.setAlpha(1);
            long zenPrice = themeOnlineNew.getZenPrice();
            // A price of zero hides the coin icon and amount and shows the free label. Alpha is
            // used rather than visibility, so the views keep their space in the layout.
            if (zenPrice == 0)
            {
                mViewZenbiThemeRecommend.setAlpha(0);
                mTvZenbiThemeRecommend.setAlpha(0);
                mTvZenbiFreeThemeRecommend.setAlpha(1);
                // without an image url, the default background image is not shown
                if (imageUrl == null)
                {
                    mFlytTotalThemeRecommend.setAlpha(0);
                }
            }
            else
            {
                String zenPriceStr = Long.toString(zenPrice);
                mTvZenbiThemeRecommend.setText(zenPriceStr);
                mViewZenbiThemeRecommend.setAlpha(1);
                mTvZenbiThemeRecommend.setAlpha(1);
                mTvZenbiFreeThemeRecommend.setAlpha(0);
            }
            
            // The VIP badge follows isFree, independently of the price checked above.
            if(!themeOnlineNew.isFree())
            {
                mVipImg.setAlpha(1);
            }
            else
            {
                mVipImg.setAlpha(0);
            }
        }
        
        @Override
        public void onClick(View v)
        {
            // Without a network connection only a toast is shown.
            if(!NetworkUtils.isNetworkAvailable(getActivity()))
            {
                NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
            }
            else
            {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the holder has no adapter position; the id check keeps
                // entries with id 0 from opening the detail screen.
                if (position != RecyclerView.NO_POSITION && mThemeOnlineNewList.get(position).getId() != 0)
                {
                    Intent i = new Intent(getActivity(), ThemeDetailActivity.class);
                    i.putExtra("themeId", mThemeOnlineNewList.get(position).getId());
                    startActivity(i);
                }
            }
        }
        
    }
    
    /**
     * Ordinals serve as the view type ids in getItemViewType and onCreateViewHolder.
     */
    private enum ItemType
    {
        TYPE_ITEM, TYPE_FOOTER
    }
    
    /**
     * Holder for the footer row; it has no fields and nothing is bound to it.
     */
    private class FooterHolder extends RecyclerView.ViewHolder
    {
        public FooterHolder(View view)
        {
            super(view);
        }
    }
}
