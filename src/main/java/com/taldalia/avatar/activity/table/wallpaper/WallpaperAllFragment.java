/*
 * Shows four wallpaper lists (recommend, latest, ranking, classification) as pages of a ViewPager,
 * each with a tab made of a label and an underline. Tab taps and page swipes both go through
 * onTabClicked. onTabClicked uses mTabId to un-highlight the old tab, highlights the new one and
 * moves the pager, so the highlight, the field and the page stay in step. onCreateView must run
 * inflateAndSetupView first, because building the pager and wiring the listeners use the views and
 * FragmentManager it stores.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.os.Bundle;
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

/**
 * A fragment for the tab All in table
 */
public class WallpaperAllFragment extends Fragment {
    /**
     * Taken from the host activity and handed to FragAdapter, which supplies the pager's page
     * fragments.
     */
    private FragmentManager mFragmentManager;
    private TextView mTvRecommend;
    private View mLineRecommend;
    private View mTabRecommend;
    private TextView mTvLatest;
    private View mLineLatest;
    private View mTabLatest;
    private TextView mTvRanking;
    private View mLineRanking;
    private View mTabRanking;
    private TextView mTvClassification;
    private View mLineClassification;
    private View mTabClassification;

    /**
     * Id of the tab view currently highlighted. It starts at the recommend tab to match page 0,
     * which the pager shows first, so the first onTabClicked call resets the recommend tab.
     */
    private int mTabId = R.id.tab_wallpaper_recommend;
    private ViewPager mViewPagerWallpaper;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Keeps this fragment object and its fields, such as mTabId, when the activity is
        // recreated. onCreateView still runs again and rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the next two calls, which use the pager and tab fields this fills.
        View fragView = inflateAndSetupView(inflater, container, R.layout.tlt_fragment_wallpaper_all);

        initViewPagerForWallpaper();
        initEvent();

        return fragView;
    }

    /**
     * inflate fragment ViewPagerLayout and set up it.
     */
    public View inflateAndSetupView(LayoutInflater inflater, ViewGroup containerView, int layoutResId) {

        View fragView = inflater.inflate(layoutResId, containerView, false);

        mFragmentManager = getActivity().getSupportFragmentManager();

        mViewPagerWallpaper = (ViewPager) fragView.findViewById(R.id.frag_viewpager_wallpaper);
        mTabRecommend = fragView.findViewById(R.id.tab_wallpaper_recommend);
        mTabLatest = fragView.findViewById(R.id.tab_wallpaper_latest);
        mTabRanking = fragView.findViewById(R.id.tab_wallpaper_ranking);
        mTabClassification = fragView.findViewById(R.id.tab_wallpaper_classification);

        mTvRecommend = (TextView) fragView.findViewById(R.id.tv_wallpaper_recommend);
        mTvLatest = (TextView) fragView.findViewById(R.id.tv_wallpaper_latest);
        mTvRanking = (TextView) fragView.findViewById(R.id.tv_wallpaper_ranking);
        mTvClassification = (TextView) fragView.findViewById(R.id.tv_wallpaper_classification);
        mLineRecommend = fragView.findViewById(R.id.line_wallpaper_recommend);
        mLineLatest = fragView.findViewById(R.id.line_wallpaper_latest);
        mLineRanking = fragView.findViewById(R.id.line_wallpaper_ranking);
        mLineClassification = fragView.findViewById(R.id.line_wallpaper_classification);

        return fragView;
    }

    public void initViewPagerForWallpaper() {

        // The order of this list fixes the page indexes 0 to 3 that onPageSelected and
        // onTabClicked map to tabs, so all three must be kept in the same order.
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(new WallpaperRecommendFragment());
        fragmentList.add(new WallpaperLatestFragment());
        fragmentList.add(new WallpaperRankingFragment());
        fragmentList.add(new WallpaperClassificationFragment());

        FragAdapter adapter = new FragAdapter(mFragmentManager, fragmentList);
        mViewPagerWallpaper.setAdapter(adapter);

        // Keeps the tab highlight correct when the user swipes instead of tapping a tab.
        mViewPagerWallpaper.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    // select the tab matching the shown page.
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions follow the fragmentList order; any position above 3 changes nothing.
            if (position == 0) {
                // Swiping reuses the tap path, which also calls setCurrentItem with the page that
                // is already shown.
                onTabClicked(mTabRecommend);
            } else if (position == 1) {
                onTabClicked(mTabLatest);
            } else if (position == 2) {
                onTabClicked(mTabRanking);
            } else if (position == 3) {
                onTabClicked(mTabClassification);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * on click listener in tab all
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view itself is passed on, and onTabClicked uses its id to choose the tab.
            onTabClicked(view);
        }
    };

    /**
     * init event
     */
    private void initEvent() {
        // All four tabs share one listener; only the view id tells them apart.
        mTabRecommend.setOnClickListener(mOnClickListener);
        mTabLatest.setOnClickListener(mOnClickListener);
        mTabRanking.setOnClickListener(mOnClickListener);
        mTabClassification.setOnClickListener(mOnClickListener);
    }

    /**
     * Works in two phases: reset the tab recorded in mTabId, then highlight the tab whose id is
     * passed and show its page. Example: on Latest, tapping Ranking greys the Latest label and
     * hides its underline, sets mTabId to the ranking id, colours the Ranking label, shows its
     * underline and moves to page 2. An id that matches no tab leaves nothing highlighted and the
     * page unchanged.
     */
    public void onTabClicked(View tab) {

        // unfocus previous selected tab
        if (mTabId - R.id.tab_wallpaper_recommend == 0) {
            mTvRecommend.setTextColor(getResources().getColor(R.color.color_tab_normal));
            // Hiding the underline with alpha instead of visibility keeps its layout space, so the
            // tab row does not shift.
            mLineRecommend.setAlpha(0.0f);
        } else if (mTabId == R.id.tab_wallpaper_latest) {
            mTvLatest.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineLatest.setAlpha(0.0f);
        } else if (mTabId == R.id.tab_wallpaper_ranking) {
            mTvRanking.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineRanking.setAlpha(0.0f);
        } else if (mTabId == R.id.tab_wallpaper_classification) {
            mTvClassification.setTextColor(getResources().getColor(R.color.color_tab_normal));
            mLineClassification.setAlpha(0.0f);
        }

        // change tab selected id
        mTabId = tab.getId();

        // focus now selected tab,and set viewPager data source
        if (mTabId == R.id.tab_wallpaper_recommend) {
            mTvRecommend.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineRecommend.setAlpha(1.0f);
            mViewPagerWallpaper.setCurrentItem(0);
        } else if (mTabId == R.id.tab_wallpaper_latest) {
            mTvLatest.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineLatest.setAlpha(1.0f);
            mViewPagerWallpaper.setCurrentItem(1);
        } else if (mTabId == R.id.tab_wallpaper_ranking) {
            mTvRanking.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineRanking.setAlpha(1.0f);
            mViewPagerWallpaper.setCurrentItem(2);
        } else if (mTabId == R.id.tab_wallpaper_classification) {
            mTvClassification.setTextColor(getResources().getColor(R.color.color_tab_selected));
            mLineClassification.setAlpha(1.0f);
            mViewPagerWallpaper.setCurrentItem(3);
        }
    }


}
