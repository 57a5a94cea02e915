/*
 * Shows the user's prizes as two pages, an AwardListView for coupons and one for draw prizes, in a
 * ViewPager under a two-tab TextListView. Tab ids 0 and 1 match the pager positions. Swiping moves
 * the tab flag and selection, and tapping a tab sets the pager item.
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
import com.taldalia.avatar.appcenter.view.AwardListView;
import com.taldalia.avatar.appcenter.view.PageTitleView;
import com.taldalia.avatar.appcenter.view.tabtitle.TextListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/*我的奖品页面*/
public class MyRewardActivity extends BaseActivity2 implements
        PageTitleView.OnTitleActionListener,
        TextListView.OnTabSelectedListener {

    private TextListView mTabView;
    private ViewPager mViewPager;
    /**
     * Type codes given to AwardListView. Page order differs from numeric order: page 0 uses the
     * coupon code 2 and page 1 uses the draw code 1.
     */
    public static final int sAward_DRAW = 1;  //抽奖奖品
    public static final int sAward_COUPON = 2; //代金券
    @Override
    public String getActivityName() {
        return "我的奖品";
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
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);
        initViews();
    }

    private void initViews() {
        mTabView = (TextListView)findViewById(R.id.rewardTopView);
        mViewPager = (ViewPager)findViewById(R.id.rewardView);
        // The tab listener is attached before the tabs are populated in initData.
        mTabView.setOnTabSelectedListener(this);
        PageTitleView titleView = (PageTitleView)findViewById(R.id.view_my_reward_title);
        // The title is made focusable in touch mode and takes focus, so the title holds the first
        // focus on this screen.
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
        titleView.hideSearch();
        titleView.setTitleName(getString(R.string.manager_MyReward));
        titleView.setActionListener(this);
        initData();
    }

    private void initData(){
        ArrayList<MiniPageData> list = new ArrayList<>();
        MiniPageData data1 = new MiniPageData();
        // These ids equal the pager positions that OnSelected receives.
        data1.mPageID = 0;
        data1.mPageName = getString(R.string.manager_MyRewardPackage);
        MiniPageData data2 = new MiniPageData();
        data2.mPageID = 1;
        data2.mPageName = getString(R.string.manager_MyRealReward);

        list.add(data1);
        list.add(data2);

        mTabView.setType(TextListView.DisplayMode.FLAG);
        mTabView.setData(list);
        mTabView.populateTabs();

        //第一页 代金券
        ArrayList<AwardListView> mViewList = new ArrayList<>();
        AwardListView couponView = new AwardListView(this, sAward_COUPON);
        //第二页 抽奖奖品
        AwardListView drawView = new AwardListView(this, sAward_DRAW);

        // Add order fixes the page positions: coupons at 0 and draw prizes at 1, matching the
        // first and second tabs.
        mViewList.add(couponView);
        mViewList.add(drawView);

        //viewPager适配器
        RewardPagerAdapter adapter = new RewardPagerAdapter(mViewList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        //viewPager页面切换
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogL.d("MyRewardActivity onPageScrolled " + position + "-->" + positionOffset + ":" + positionOffsetPixels);
                // The position and offset let the flag track the swipe between the two tabs.
                mTabView.moveCheckFlag(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mTabView.setCurSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {

    }

    @Override
    public void OnSelected(int Index, String name) {
        LogL.d("MyRewardActivity", "initView>> onCreate>>" + Index);
        // The tab index maps directly to the pager position, and the pager's onPageSelected then
        // marks that tab as selected.
        mViewPager.setCurrentItem(Index);
    }

    /**
     * The adapter is built over two fixed views, and each view serves as its own page key.
     */
    private class RewardPagerAdapter extends PagerAdapter {
        ArrayList<AwardListView> mViewList;

        RewardPagerAdapter(ArrayList<AwardListView> lists) {
            super();
            this.mViewList = lists;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.mViewList.get(position));
            return this.mViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed whenever the data set is
            // refreshed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
