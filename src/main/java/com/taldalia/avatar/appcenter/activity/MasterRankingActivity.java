/*
 * Shows three ranking lists in a ViewPager under a TextListView tab strip. The tabs are built for
 * indices 0 to 2, and each page is a MasterRankingView built with the same index, so tab i and
 * page i line up. Swiping moves the tab flag and selection, and tapping a tab sets the pager item.
 * A static field points to the most recently created instance.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.view.MasterRankingView;
import com.taldalia.avatar.appcenter.view.PageTitleView;
import com.taldalia.avatar.appcenter.view.tabtitle.TextListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/*达人排行榜页面*/
public class MasterRankingActivity extends BaseActivity2 implements PageTitleView.OnTitleActionListener, TextListView.OnTabSelectedListener {

    private Context mContext;
    private TextListView mTabTitle;
    private ViewPager mPager;
    /**
     * This is set in onCreate and cleared in onDestroy only by the same instance while it is
     * finishing.
     */
    public static MasterRankingActivity instance;

    @Override
    public String getActivityName() {
        return "达人榜";
    }

    @Override
    public void proNetWorkChanged() {
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean needCatchNetworkState() {
        // Reports false, and proNetWorkChanged is empty, so this page ignores connectivity
        // changes.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_master_ranking);
        instance = this;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Comparing with this keeps an older instance from clearing a newer one's reference. On a
        // destroy that is not finishing, the reference stays until a new onCreate overwrites it.
        if (instance == this && isFinishing()) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initViews(){
        PageTitleView titleView = (PageTitleView) findViewById(R.id.pageTitleView_master);
        mTabTitle = (TextListView) findViewById(R.id.textListView_master);
        titleView.setTitleName(getString(R.string.manager_UseRank));
        titleView.hideSearch();
        titleView.setActionListener(this);

        // Tabs are set up before the pager, and their order fixes the index that each tab passes
        // to OnSelected.
        final ArrayList<MiniPageData> tabList = initTabData();
        mTabTitle.setType(TextListView.DisplayMode.FLAG);
        mTabTitle.setData(tabList);
        mTabTitle.populateTabs();
        mTabTitle.setOnTabSelectedListener(this);

        mPager = (ViewPager) findViewById(R.id.masterRankingView);
        // initData needs mPager to be assigned first.
        initData();
    }

    private void initData(){
        mViewList = new ArrayList<>();
        // The constructor indices 0, 1 and 2 match the tab ids from initTabData, keeping pages and
        // tabs aligned.
        mViewList.add(new MasterRankingView(mContext, 0));
        mViewList.add(new MasterRankingView(mContext, 1));
        mViewList.add(new MasterRankingView(mContext, 2));

        RankingPagerAdapter adapter = new RankingPagerAdapter(mViewList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogL.d("MasterRankingActivity onPageScrolled " + position + "-->" + positionOffset + ":" + positionOffsetPixels);
                // The flag follows the swipe. For example, halfway from page 0 to page 1 gives
                // position 0 and offset 0.5, so the flag sits between the first two tabs.
                mTabTitle.moveCheckFlag(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mTabTitle.setCurSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The adapter holds this same list, so the list's order is the page order.
     */
    ArrayList<MasterRankingView> mViewList; //排行榜类型列表 装载不同类型的排行榜页面
    @Override
    public void OnSelected(int Index, String name) {
        LogL.d("MasterRankingActivity", "initView>> onCreate>>" + Index);
        // Setting the pager item triggers onPageSelected, which marks the same index on the tab
        // strip.
        mPager.setCurrentItem(Index);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {

    }

    private ArrayList<MiniPageData> initTabData() {
        ArrayList<MiniPageData> list = new ArrayList<>();
        MiniPageData item = null;
        // The count of three must match the three views built in initData.
        for (int i = 0; i < 3; i++) {
            item = new MiniPageData();
            item.mPageID = i;
            item.mPageName = getTabName(i);
            list.add(item);
        }
        return list;
    }

    private String getTabName(int index) {
        // An index outside 0 to 2 yields an empty name.
        String name = "";
        switch (index) {
            case 0:
                name = getString(R.string.master_ranking_install);
                break;
            case 1:
                name = getString(R.string.master_ranking_active);
                break;
            case 2:
                name = getString(R.string.master_ranking_interaction);
                break;
        }
        return name;
    }

    /**
     * Pages are fixed views. Each view is its own key, so isViewFromObject compares by identity.
     */
    private class RankingPagerAdapter extends PagerAdapter {

        ArrayList<MasterRankingView> mViewList;

        public RankingPagerAdapter(ArrayList<MasterRankingView> lists) {
            super();
            this.mViewList = lists;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. It stays in the list, so instantiateItem can attach it
            // again.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed whenever the data set is
            // refreshed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
