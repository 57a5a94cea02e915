/*
 * Shows ranking lists as a swipeable pager with a matching tab strip, with one page for each
 * ranking tab fetched from the server. initTabData requests the tabs and builds a MiniPageData and
 * a RankingPageView for each one. It then posts a message to RankHandler, whose handleMessage
 * calls initData to bind the tab strip and a RankPagerAdapter to those lists. Tab taps and pager
 * swipes keep each other in step, and each page loads its data only when it is first selected. A
 * page that reports a network error is remembered, so a later network change refreshes just that
 * page; until one does, a network change refetches the whole tab list.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.jason.AppStoreRank4Show;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.RankingPageView;
import com.taldalia.avatar.appcenter.view.tabtitle.TextListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class RankingFragment extends BaseNamedFragment implements TextListView.OnTabSelectedListener {

    /**
     * Static, so shared by every instance; starts at 0 and is set to the number of tabs in the
     * latest successful tab fetch.
     */
    public static int RANK_TAB_COUNT = 0;
    private final static int sMSG_TAB_DATA_DOWNLOAD = 100;
    private Context mContext;
    private TextListView mTextListView;
    ArrayList<MiniPageData> mRankingData;
    ArrayList<RankingPageView> mViewList;
    /**
     * Set by the last page whose OnNetErrorListener fired, and nothing here resets it to null, so
     * after the first such error proNetWorkChanged refreshes that page instead of refetching the
     * tabs.
     */
    private RankingPageView mCurErrorPage = null;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, so initData runs on that thread.
     */
    private RankHandler mHandler = new RankHandler();

    ViewPager mPager;

    public RankingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogL.d("MainRankingFragment", "initView>> onCreate>>");
        mContext = getContext();
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Views are inflated and wired only the first time; a later onCreateView reuses mRootView
        // and only refetches the tabs.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_ranking, container, false);
            mTextListView = (TextListView) mRootView.findViewById(R.id.rankingTopView);
            mTextListView.setOnTabSelectedListener(this);
            mPager = (ViewPager) mRootView.findViewById(R.id.rankingView);
        }
        // Once the tabs arrive, this replaces mRankingData and mViewList with new lists, and
        // initData builds the tabs and adapter from them. Until then the pager keeps the old ones.
        initTabData();
        return mRootView;
    }

    private void initData() {
        mTextListView.setType(TextListView.DisplayMode.FLAG);
        mTextListView.setData(mRankingData);
        mTextListView.populateTabs();

        // The page objects are the RankingPageView instances themselves, held in the same list
        // that onPageSelected indexes.
        RankPagerAdapter mRankPagerAdapter = new RankPagerAdapter(mViewList);
        mPager.setAdapter(mRankPagerAdapter);
        mPager.setCurrentItem(0);
        // An empty tab list leaves the pager empty. Only the first page loads now; the others load
        // when they are selected.
        if (!mViewList.isEmpty()) {
            mViewList.get(0).loadDataIfEmpty();
        }
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                LogL.d("MainRankingFragment onPageScrolled " + i + "-->" + v + ":" + i1);
                // Passes the page index and the scroll offset (0.0 to 1.0), so the tab marker
                // slides along with the drag.
                mTextListView.moveCheckFlag(i, v);
            }

            @Override
            public void onPageSelected(int i) {
                mTextListView.setCurSelect(i);
                // Also reached when a tab is tapped, since OnSelected moves the pager; this is
                // where each page's lazy load starts.
                mViewList.get(i).loadDataIfEmpty();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initTabData() {
        final ArrayList<AppStoreRank4Show> tabDataList = new ArrayList<>();
        // DataServer fills tabDataList, and the listener reads it only in onGetDataSuccess. For
        // example, 5 tabs give 5 MiniPageData, 5 pages and RANK_TAB_COUNT 5.
        DataServer.getRankingTabData(mContext, tabDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                mRankingData = new ArrayList<>();
                mViewList = new ArrayList<>();
                RANK_TAB_COUNT = tabDataList.size();
                for (AppStoreRank4Show item : tabDataList) {
                    /**
                     * 新建model
                     */
                    MiniPageData rankData = new MiniPageData();
                    rankData.mPageID = item.id;
                    rankData.mPageName = item.name;
                    mRankingData.add(rankData);
                    /**
                     * 新建view
                     */
                    RankingPageView rankingView = new RankingPageView(mContext, rankData);
                    rankingView.setOnNetErrorListener(new RankingPageView.OnNetErrorListener() {
                        @Override
                        public void onNetError(RankingPageView curPage) {
                            mCurErrorPage = curPage;
                            // showNoNetwork is called only while the fragment is attached, since
                            // getActivity returns null otherwise.
                            if (getActivity() != null) {
                                ((MainPageActivity) (RankingFragment.this.getActivity())).showNoNetwork();
                            }
                        }
                    });
                    mViewList.add(rankingView);
                }

                // The lists are built in the callback but bound to views through RankHandler, so
                // initData runs on the handler's looper rather than on whichever thread delivered
                // the result.
                Message msg = Message.obtain();
                msg.what = sMSG_TAB_DATA_DOWNLOAD;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onGetDataOver() {
            }

            @Override
            public void onGetDataError(String errMsg) {
                if (getActivity() != null) {
                    // The error text is matched against the Volley NetworkError class name; only
                    // that case shows the no-network screen, and any other error only shows a
                    // service-error toast.
                    if (errMsg.equals("com.android.volley.NetworkError")) {
                        ToastUtils.showToast(mContext, getString(R.string.no_network));
                        ((MainPageActivity) (RankingFragment.this.getActivity())).showNoNetwork();
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.service_err));
                    }
                }
            }
        });
    }

    @Override
    public void OnSelected(int i, String text) {
        LogL.d("MainRankingFragment", "initView>> onCreate>>" + i);
        // Moving the pager fires onPageSelected, which updates the tab strip and loads the page.
        mPager.setCurrentItem(i);
    }

    private class RankPagerAdapter extends PagerAdapter {
        ArrayList<RankingPageView> mViewList;

        public RankPagerAdapter(ArrayList<RankingPageView> viewList) {
            mViewList = viewList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged,
            // so all pages are instantiated again from the current list.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity test works because instantiateItem returns the same view it added to
            // the container.
            return view == object;
        }
    }

    private class RankHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sMSG_TAB_DATA_DOWNLOAD: {
                    initData();
                }
                break;
            }
        }
    }

    @Override
    public void proNetWorkChanged() {
        if(mCurErrorPage == null){
            initTabData();
        }else{
            mCurErrorPage.refresh();
        }
    }
}
