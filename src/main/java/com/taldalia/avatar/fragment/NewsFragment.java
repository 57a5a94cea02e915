/*
 * Shows one news channel as a pull-to-refresh list with an auto-rotating three-item banner as the
 * list header, and loads more items as the user scrolls to the bottom. onCreateView restores the
 * channel and shows any cached banner and list first, then always requests page one. That response
 * puts its first three items in the banner and the rest in the list, and re-caches both. Scrolling
 * to the bottom calls loadMoreNewsFromServer, which advances the page and merges the next batch
 * into the list by id. The page, atLast and loading fields coordinate these requests, and
 * callApiGetNewsList resets all three.
 */
package com.taldalia.avatar.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;
import base.utils.widget.viewPager.LoopViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.cardpool.BannerPagerAdapter;
import com.taldalia.avatar.models.AtNews;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.NewsByCategoryResult;
import com.taldalia.avatar.models.NewsCategoryM;
import com.taldalia.avatar.search.NewsAdapter;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.TencentNewsUrls;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * Channel being shown; null until newInstance sets it or onCreateView restores it. Both
     * request methods return early while it is null.
     */
    private NewsCategoryM channel;
    private ListView newsLv;
    private NewsAdapter newsAdapter;
    private LoopViewPager bannerVp;
    private BannerPagerAdapter bannerVpAdatper;
    private TextView bannerTitleTv;
    private LinearLayout indicatorLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of leading items in a first-page response that go to the banner instead of the list.
     */
    private final int bannerShowCount = 3;
    private final int swapInterval = 4000; // 4s自动切换一次Banner
    /**
     * Set once a load-more response returns fewer than 10 items; after that, further bottom
     * scrolls only show a toast.
     */
    private boolean atLast = false;
    /**
     * Page number of the last requested batch. A refresh resets it to 1, each load-more raises it
     * before the request, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * True while a load-more request is in flight, so repeated bottom scrolls don't stack
     * requests.
     */
    private boolean loading = false;
    private LinearLayout footer;
    private LinearLayout loadingFooter;
    private View header;
    /**
     * Cache keys for the list and the banner; both are built from the channel name and rebuilt
     * whenever the channel is restored.
     */
    private String dbCacheKey;
    private String bannerCacheKey;
    /**
     * Channel and cache keys are set on fields; the channel is also kept in the arguments bundle so
     * they can be restored when the fragment is recreated. The keys include the
     * channel name, e.g. "newsList-Sports" and "moreBannerNews-Sports".
     */
    public static NewsFragment newInstance(Context context, NewsCategoryM channel) {
        NewsFragment fragment = (NewsFragment) NewsFragment.instantiate(context, NewsFragment.class.getName());
        Bundle args = new Bundle();
        args.putString("channel", new Gson().toJson(channel));
        fragment.setArguments(args);
        fragment.channel = channel;
        fragment.dbCacheKey = String.format("%s-%s", "newsList", channel.getChannelName());
        fragment.bannerCacheKey = String.format("%s-%s", "moreBannerNews", channel.getChannelName());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated by the system has none of these fields set, so the channel is
        // parsed back from the JSON in its arguments and both cache keys are rebuilt.
        if (channel == null && getArguments() != null && getArguments().getString("channel") != null) {
            channel = new Gson().fromJson(getArguments().getString("channel"), NewsCategoryM.class);
            dbCacheKey = String.format("%s-%s", "newsList", channel.getChannelName());
            bannerCacheKey = String.format("%s-%s", "moreBannerNews", channel.getChannelName());
        }
        View rootView = inflater.inflate(R.layout.at_news_lv, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        newsAdapter = new NewsAdapter(getActivity());
        newsLv = (ListView) rootView.findViewById(R.id.newsLv);

        // Header and footer are added before setAdapter, which older ListView versions require.
        loadingFooter = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.at_cardpool_news_loading_footer, null);
        newsLv.addFooterView(loadingFooter);
        footer = (LinearLayout)loadingFooter.findViewById(R.id.footer);

        addNewsBanner(newsLv);

        newsLv.setAdapter(newsAdapter);

        ArrayList<AtNews> bannerNewses = getBannerNewsFromCache();
        if (bannerNewses != null) {
            bindBannerNewsesData(bannerNewses);
        }

        // The cached list is shown before the network answers. Content of 4 characters or fewer is
        // skipped. Otherwise it is parsed first as a plain item list, the form callApiGetNewsList
        // writes, and if that fails, as a full result object. Any further parse error leaves the
        // list empty.
        Cache cache = CacheManager.getCache(dbCacheKey);
        if (cache != null) {
            if (cache.content != null && cache.content.length() > 4) {
                try {
                    Gson gson = new Gson();
                    ArrayList<AtNews> list = gson.fromJson(cache.content, new TypeToken<ArrayList<AtNews>>() {
                    }.getType());
                    if (list.size() > 0) {
                        newsAdapter.setItems(list);
                    }
                } catch (Exception ex) {
                    try {
                        Gson gson = new Gson();
                        NewsByCategoryResult result = gson.fromJson(cache.content, new TypeToken<NewsByCategoryResult>() {
                        }.getType());
                        if (result.getList().size() > 0) {
                            newsAdapter.setItems(new ArrayList<>(result.getList()));
                        }
                    } catch (Exception ex2) {
                    }
                }
            }
        }

        // Page one is always requested, even when cached items are showing, so fresh data replaces
        // the cache.
        callApiGetNewsList(newsAdapter.getCount() == 0);

        newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the banner header (its pages open their own items), so list item n
                // arrives as position n+1; the footer comes after the items.
                if (position == 0 || position > newsAdapter.getCount()) {
                    return;
                }
                position -= 1;
                Log.d("FTT+onItemClick",
                        newsAdapter.getItems().get(position).getId());
                AtActivityManager.openNewsMoreBrowser(getActivity(), newsAdapter.getItems().get(position).getUrl());
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApiGetNewsList(newsAdapter.getCount() == 0);
            }
        });


        //滑动加载：
        newsLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the header and footer, so the last position is the footer;
                    // reaching it while scrolling is idle triggers the next page.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadingFooter.setVisibility(View.VISIBLE);
                        footer.setVisibility(View.VISIBLE);
                        loadMoreNewsFromServer();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return rootView;
    }

    public ArrayList<AtNews> getBannerNewsFromCache() {
        Cache cache = CacheManager.getCache(bannerCacheKey);
        if (cache != null) {
            if (cache.content != null) {
                Type listType = new TypeToken<ArrayList<AtNews>>() {
                }.getType();
                ArrayList<AtNews> bannerNews = new Gson().fromJson(cache.content, listType);
                return bannerNews;
            }
        }
        return null;
    }

    //滑动加载：
    private void loadMoreNewsFromServer() {
        // Ignored while a page is in flight; loading is cleared by both load-more callbacks and by
        // a refresh.
        if (loading) {
            return;
        }
        if (!atLast) {
            // page is raised before the request so callApiGetmoreNews asks for the next batch; its
            // failure paths lower it again.
            page++;
            callApiGetmoreNews();
        } else {
            NetworkUtils.showToast(getActivity(), getString(R.string.at_scroll_at_last));
            footer.setVisibility(View.GONE);
        }
    }

    private void addNewsBanner(ListView listView) {
        header = LayoutInflater.from(getActivity())
                .inflate(R.layout.at_news_banner, null);
        listView.addHeaderView(header);

        bannerVp = (LoopViewPager) header.findViewById(R.id.bannerVp);
        bannerTitleTv = (TextView) header.findViewById(R.id.titleTv);
        indicatorLayout = (LinearLayout) header.findViewById(R.id.indicator);
        bannerVpAdatper = new BannerPagerAdapter(getActivity());

        bannerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                String title = AppUtils.formatText(bannerVpAdatper.getItem(position).getTitle());
                bannerTitleTv.setText(title);
                // Only the dot at the selected position gets the selected drawable.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    indicatorLayout.getChildAt(i).setBackgroundResource(
                            i == position ? R.drawable.page_indicator_news_selected : R.drawable.page_indicator_normal);
                }
                // Rescheduling here restarts the 4-second timer after a manual swipe. It also
                // keeps the rotation going, because each page change made by swapTask lands here
                // again.
                header.removeCallbacks(swapTask);
                header.postDelayed(swapTask, swapInterval);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Moves the banner forward one page, wrapping from the last page back to 0; with 3 items,
     * pages run 0, 1, 2, 0.
     */
    Runnable swapTask = new Runnable() {

        @Override
        public void run() {
            int pos = bannerVp.getCurrentItem();
            if (pos < bannerVpAdatper.getCount() - 1) {
                bannerVp.setCurrentItem(pos + 1);
            } else {
                bannerVp.setCurrentItem(0);
            }
        }
    };

    private void bindBannerNewsesData(List<AtNews> data) {
        // Only the first bannerShowCount items are used. One 10x10 dot is rebuilt per item, and
        // the dot for the pager's current item is marked selected.
        ArrayList<AtNews> nonduplicatesNewses = new ArrayList<AtNews>(data.subList(0, bannerShowCount));

        indicatorLayout.removeAllViews();
        for (int i = 0; i < nonduplicatesNewses.size(); i++) {
            View indicatorIcon = new View(getActivity());
            LinearLayout.LayoutParams indicatorIconLp = new LinearLayout.LayoutParams(10, 10);
            indicatorIconLp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.at_default_margin_small);
            indicatorIconLp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.at_default_margin_small);
            indicatorIcon.setLayoutParams(indicatorIconLp);
            indicatorIcon.setBackgroundResource(i == bannerVp.getCurrentItem() ?
                    R.drawable.page_indicator_news_selected : R.drawable.page_indicator_normal);
            indicatorLayout.addView(indicatorIcon);
        }
        bannerVpAdatper.setItems(nonduplicatesNewses);
        bannerVp.setAdapter(bannerVpAdatper);
        // Starts the rotation; every later step is scheduled from onPageSelected.
        header.postDelayed(swapTask, swapInterval);
    }


    /**
     * Appends to oldCccounts each non-null new item whose id is not already in it, and returns
     * that same list. For example, old ids a,b and new ids b,c give a,b,c.
     */
    private ArrayList<AtNews> removeDuplication(ArrayList<AtNews> oldCccounts, ArrayList<AtNews> newAccounts) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < oldCccounts.size(); i++) {
            ids.add(i, oldCccounts.get(i).getId());
        }

        for (int i = 0; i < newAccounts.size(); i++) {
            if (newAccounts.get(i) != null) {
                if (!ids.contains(newAccounts.get(i).getId())) {
                    oldCccounts.add(newAccounts.get(i));
                }
            }
        }
        return oldCccounts;
    }

    /**
     * 第一页新闻列表（一开始、刷新.. ）
     */
    private void callApiGetNewsList(boolean showLoading) {
        if (channel == null) {
            return;
        }

        // A refresh starts over: the page goes back to 1, the end flag is cleared, and this
        // fragment's pending requests are dropped.
        page = 1;
        atLast = false;
        AtApiUtils.dequeue(this);
        // A dequeued page request never runs its callbacks, so loading is cleared here.
        loading = false;
        String newsByCategoryUrl = TencentNewsUrls.getNewsByCategoryUrlDefault();
        Map<String, String> params = new HashMap<String, String>();
        // The first page always uses start 0 and limit 10.
        params.put("start", "0");
        params.put("limit", "10");
        params.put("category", channel.getCategory());

        AtApiUtils.postString(newsByCategoryUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                ApiResponse<NewsByCategoryResult> resp = new ApiResponse<NewsByCategoryResult>(result,
                        new TypeToken<NewsByCategoryResult>() {
                        });
                if (resp.ok) {
                    NewsByCategoryResult responseData = resp.getData();
                    ArrayList<AtNews> newses = new ArrayList<>(responseData.getList());
                    // A response with bannerShowCount items or fewer changes nothing. For example,
                    // 10 items put items 0 to 2 in the banner and 3 to 9 in the list, and each
                    // part is cached with the current time.
                    if (newses != null && newses.size() > bannerShowCount) {
                        int lastIndex = newses.size();

                        ArrayList<AtNews> bannerNewses = new ArrayList<AtNews>(newses.subList(0,
                                bannerShowCount));
                        bindBannerNewsesData(bannerNewses);

                        // 缓存 bannerNews
                        CacheManager.putCache(bannerCacheKey, null,
                                new Gson().toJson(bannerNewses),
                                System.currentTimeMillis());

                        ArrayList<AtNews> modelNewses = new ArrayList<AtNews>(
                                newses.subList(bannerShowCount, lastIndex));

                        // 缓存 modelNews
                        CacheManager.putCache(dbCacheKey, null,
                                new Gson().toJson(modelNewses),
                                System.currentTimeMillis());

                        // setItems replaces any items that load-more had merged in.
                        newsAdapter.setItems(modelNewses);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
                // The spinner stops whether or not the response was usable.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        }, this, 2);
    }


    private void callApiGetmoreNews() {
        if (channel == null) {
            return;
        }

        loadingFooter.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        loading = true;
        Log.d("FTT+newsFragment:", "start:" + AppUtils.getStartIndex(page)  + ":limit:" + 10);
        String newsByCategoryUrl = TencentNewsUrls.getNewsByCategoryUrlDefault();
        Map<String, String> params = new HashMap<String, String>();
        // start comes from AppUtils.getStartIndex(page). limit stays 10, which is also the batch
        // size below which the end is assumed.
        params.put("start", "" + AppUtils.getStartIndex(page));
        params.put("limit", "" + 10);
        params.put("category", channel.getCategory());
        AtApiUtils.postString(newsByCategoryUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("NewsFragment",result.toString());
                // loading is cleared first, whatever this response holds, so a later bottom scroll
                // may request again.
                loading = false;
                newsLv.smoothScrollToPosition(newsLv.getLastVisiblePosition());


                ApiResponse<NewsByCategoryResult> resp = new ApiResponse<NewsByCategoryResult>(result,
                        new TypeToken<NewsByCategoryResult>() {
                        });

                if (resp.ok) {
                    NewsByCategoryResult responseData = resp.getData();
                    ArrayList<AtNews> newses = new ArrayList<>(responseData.getList());
                    if (newses != null) {
                        Log.d("FTT+ZlNewsfragment", "" + newses.size());
                    } else {
                        Log.d("FTT+ZlNewsfragment", "newses is null");
                    }
                    if (newses != null && newses.size() > 0) {
                        // A short batch marks the end; for example, 6 items out of a limit of 10
                        // sets atLast.
                        if (newses.size() < 10) {
                            atLast = true;
                        }
                        ArrayList<AtNews> modelNewses = new ArrayList<AtNews>();
                        for (int i = 0; i < newses.size(); i++) {
                            modelNewses.add(newses.get(i));
                        }

                        ArrayList<AtNews> newdatas = newsAdapter.getItems();

                        // If the adapter is empty, the batch is used as is. Otherwise it is merged
                        // by id into the adapter's own list, and a copy of the result is set.
                        ArrayList<AtNews> alldatas = newsAdapter.getCount() > 0
                                ? removeDuplication(newdatas, modelNewses) : modelNewses;
                        newsAdapter.setItems(new ArrayList<AtNews>(alldatas));
                        loadingFooter.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                } else {
                    // A rejected response undoes the page increment, so the next scroll retries
                    // the same page.
                    if (page > 0) {
                        page--;
                    }
                    loadingFooter.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading =false;
                loadingFooter.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);

                // As with a rejected response, the page is lowered so the same batch is retried.
                if (page > 0) {
                    page--;
                }

                NetworkUtils.showToast(getActivity(), getString(R.string.error_network_timeout));
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests and the banner timer are dropped along with the views, so no callback
        // touches views that no longer exist.
        AtApiUtils.dequeue(this);
        header.removeCallbacks(swapTask);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts and ends in pairs with the fragment's visible lifetime.
        MobclickAgent.onPageStart(AppGlobals.newsPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AppGlobals.newsPageName);
    }
}
