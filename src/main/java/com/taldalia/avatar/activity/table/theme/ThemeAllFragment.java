/*
 * Shows the theme pages as a five-page ViewPager under a row of five tabs, each tab made of a
 * clickable view, a label and an underline. Tab clicks and page swipes both end in onTabClicked.
 * That method dims the tab recorded in mTabId, highlights the new one and moves the pager, keeping
 * mTabId, the highlighted views and the current page in step. An index requested before the pager
 * exists is parked in mSetCurIndex and applied once initViewPagerForTheme builds the pager. The
 * fragment is retained, so its fields outlive its views while onCreateView rebuilds the views.
 */
package com.taldalia.avatar.activity.table.theme;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.FragAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeAllFragment extends Fragment {
    /**
     * Taken from the hosting activity, so the page fragments are managed by the activity's
     * FragmentManager; getActivity must be non-null when inflateAndSetupView runs.
     */
    private FragmentManager mFragmentManager;

    /**
     * Binds the pager and the fifteen tab views to fields. It must run before
     * initViewPagerForTheme and initEvent, which dereference those fields. The layout passed in
     * needs every id looked up here.
     */
    public View inflateAndSetupView(LayoutInflater inflater, @Nullable ViewGroup container, int contentLayoutId) {
        View view = inflater.inflate(contentLayoutId, container,false);

        mFragmentManager = getActivity().getSupportFragmentManager();

        mViewPagerThemeAll = (ViewPager) view.findViewById(R.id.frag_viewpager_theme);

        mTabRecommend = view.findViewById(R.id.tab_recommend);
        mTabLatest = view.findViewById(R.id.tab_latest);
        mTabVip = view.findViewById(R.id.tab_vip);
        mTabRanking = view.findViewById(R.id.tab_ranking);
        mTabClassification = view.findViewById(R.id.tab_classification);

        mTvRecommend = (TextView) view.findViewById(R.id.tv_recommend);
        mTvLatest = (TextView) view.findViewById(R.id.tv_latest);
        mTvVip = (TextView) view.findViewById(R.id.tv_vip);
        mTvRanking = (TextView) view.findViewById(R.id.tv_ranking);
        mTvClassification = (TextView) view.findViewById(R.id.tv_classification);

        mLineRecommend = view.findViewById(R.id.line_recommend);
        mLineLatest = view.findViewById(R.id.line_latest);
        mLineVip = view.findViewById(R.id.line_vip);
        mLineRanking = view.findViewById(R.id.line_ranking);
        mLineClassification = view.findViewById(R.id.line_classification);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so mSetCurIndex and mTabId survive while
        // onCreateView still runs again for the new views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateAndSetupView(inflater, container, R.layout.tlt_fragment_theme_all);

        initViewPagerForTheme();
        initEvent();

        return view;
    }

    /**
     * Page order must match the indices in onTabClicked and onPageSelected, and the VIP page
     * StartActivity.VIP_THEME_INDEX.
     */
    public void initViewPagerForTheme() {
        List<Fragment> fragmentsThemeAll = new ArrayList<>();
        fragmentsThemeAll.add(new ThemeRecommendFragment());
        fragmentsThemeAll.add(new ThemeLatestFragment());
        fragmentsThemeAll.add(new ThemeVipFragment());
        fragmentsThemeAll.add(new ThemeRankingFragment());
        fragmentsThemeAll.add(new ThemeClassificationFragment());
        FragAdapter adapterThemeAll = new FragAdapter(mFragmentManager, fragmentsThemeAll);
        mViewPagerThemeAll.setAdapter(adapterThemeAll);
        mViewPagerThemeAll.addOnPageChangeListener(new MyOnPageChangeListener());
        // The new layout starts with the first tab highlighted; applies the stored index, passed to
        // setCurrentItem before the pager existed or recorded as the last page shown.
        mTabId = R.id.tab_recommend;
        // With a stored index of 2, the pager selects page 2. onPageSelected then calls
        // onTabClicked with the VIP tab, which dims the recommend tab and highlights the VIP one.
        // A stored 0 triggers no selection change and leaves the first tab as laid out.
        mViewPagerThemeAll.setCurrentItem(mSetCurIndex);
    }
    private ViewPager mViewPagerThemeAll;

    private View mTabRecommend;
    private View mTabLatest;
    private View mTabVip;
    private View mTabRanking;
    private View mTabClassification;
    /**
     * Id of the tab currently drawn as selected; onTabClicked reads it to know which tab to dim
     * before switching.
     */
    private int mTabId = R.id.tab_recommend;

    private TextView mTvRecommend;
    private TextView mTvLatest;
    private TextView mTvVip;
    private TextView mTvRanking;
    private TextView mTvClassification;

    private View mLineRecommend;
    private View mLineLatest;
    private View mLineVip;
    private View mLineRanking;
    private View mLineClassification;

    /**
     * Holds the page index waiting for the pager to be built, and afterwards the last page
     * selected, so a retained instance reopens on that page.
     */
    private int mSetCurIndex = 0;

    /**
     * With a pager, moves it directly, and the resulting onPageSelected updates the tab highlight.
     * Before the pager exists, the index is only stored for initViewPagerForTheme.
     */
    public void setCurrentItem(int index){
        if (mViewPagerThemeAll != null) {
            mViewPagerThemeAll.setCurrentItem(index);
        }else{
            mSetCurIndex = index;
        }
    }

    /**
     * All five tabs share one listener, so onTabClicked tells them apart by view id.
     */
    private void initEvent(){
        mTabRecommend.setOnClickListener(mOnClickListener);
        mTabLatest.setOnClickListener(mOnClickListener);
        mTabVip.setOnClickListener(mOnClickListener);
        mTabRanking.setOnClickListener(mOnClickListener);
        mTabClassification.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onTabClicked(view);
        }
    };

    /**
     * Works in two passes. First it resets the label colour and hides the underline of the tab in
     * mTabId. Then it records the clicked view's id and gives that tab the selected colour, an
     * opaque underline and its page, from recommend 0 to classification 4. A view matching no tab
     * leaves every tab dimmed and the page unchanged. Clicking the selected tab again dims and
     * re-highlights it, ending in the same state.
     */
    public void onTabClicked(View view){
        if (mTabId == R.id.tab_recommend){
            mTvRecommend.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineRecommend.setAlpha(0.0F);
        }else if (mTabId == R.id.tab_latest){
            mTvLatest.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineLatest.setAlpha(0.0F);
        }else if (mTabId == R.id.tab_vip){
            mTvVip.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineVip.setAlpha(0.0F);
        }else if (mTabId == R.id.tab_ranking){
            mTvRanking.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineRanking.setAlpha(0.0F);
        }else if (mTabId == R.id.tab_classification){
            mTvClassification.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineClassification.setAlpha(0.0F);
        }

        mTabId = view.getId();

        if (mTabId == R.id.tab_recommend){
            mTvRecommend.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineRecommend.setAlpha(1.0F);
            mViewPagerThemeAll.setCurrentItem(0);
        }else if (mTabId == R.id.tab_latest){
            mTvLatest.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineLatest.setAlpha(1.0F);
            mViewPagerThemeAll.setCurrentItem(1);
        }else if (mTabId == R.id.tab_vip){
            mTvVip.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineVip.setAlpha(1.0F);
            mViewPagerThemeAll.setCurrentItem(2);
        }else if (mTabId == R.id.tab_ranking){
            mTvRanking.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineRanking.setAlpha(1.0F);
            mViewPagerThemeAll.setCurrentItem(3);
        }else if (mTabId == R.id.tab_classification){
            mTvClassification.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineClassification.setAlpha(1.0F);
            mViewPagerThemeAll.setCurrentItem(4);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recorded before the highlight moves, so a retained instance returns to the page last
            // shown.
            mSetCurIndex = position;
            // Maps each page back to its tab, using the same indices as onTabClicked. The
            // setCurrentItem inside onTabClicked then targets the page already current, so
            // selection does not fire again.
            if (position == 0){
                onTabClicked(mTabRecommend);
            }else if (position == 1){
                onTabClicked(mTabLatest);
            }else if (position == 2){
                onTabClicked(mTabVip);
            }else if (position == 3){
                onTabClicked(mTabRanking);
            }else if (position == 4){
                onTabClicked(mTabClassification);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
