/*
 * Hosts a theme tab and a wallpaper tab, switched by bottom radio buttons or by swiping a pager.
 * Both fragments are added once to the pager's container under fixed tags and found again by tag
 * after recreation. The custom pager adapter then only shows, hides and marks them visible rather
 * than creating them. The starting tab comes from the "type" intent extra, can be overridden by
 * saved state, and is applied on the first onResume. A "come_from" value of "from_center" instead
 * forces the theme tab with its item at VIP_THEME_INDEX.
 */
package com.taldalia.avatar.activity.table;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import base.utils.NetworkUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.theme.ThemeAllFragment;
import com.taldalia.avatar.activity.table.wallpaper.WallpaperAllFragment;
import com.taldalia.avatar.activity.table.widget.TaldaliaViewPager;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    private TabPagerAdapter mSectionsPagerAdapter;
    private TaldaliaViewPager mTaldaliaViewPager;
    /**
     * mFirst makes onResume apply the starting tab only once. mPagingEnabled controls both swiping
     * and whether the page listener is attached.
     */
    boolean mFirst, mPagingEnabled;
    private RadioGroup mTabGroup;
    private ThemeAllFragment mThemeAllFragment;
    private WallpaperAllFragment mWallpaperAllFragment;
    private final String TAB_THEME_TAG ="tab_theme_tag";
    private final String TAB_WALLPAPER_TAG ="tab_wallpaper_tab";
    public static final int VIP_THEME_INDEX = 2;

    private RadioButton mTabTheme, mTabWallpaper;
    /**
     * Only its length, 2, is used: it sizes the tab button array and sets the pager's offscreen
     * limit.
     */
    private Class<?>[] mFragmentArray ={
      ThemeAllFragment.class,
      WallpaperAllFragment.class,
    };

    private FragmentManager mFragmentManager;
    private String mKeyFrom;
    private int mSelectedTab = TabState.THEME;
    private RadioButton[] mTabViews;


    /**
     * Tab indices double as pager positions and as indices into mTabViews.
     */
    private interface TabState {
        static final int THEME = 0;
        static final int WALLPAPER = 1;
        static final int COUNT = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.tlt_activity_main);

        mPagingEnabled = true;
        mKeyFrom = getIntent().getStringExtra("come_from");
        // A missing extra defaults to 0, the theme tab; initView may then replace this with the
        // saved tab.
        mSelectedTab= getIntent().getIntExtra("type", 0);

        mFirst = true;
        initView(savedInstanceState);
        initEvent();
        // A limit of 2 with only two pages keeps the off-screen page, so switching tabs destroys
        // neither page.
        mTaldaliaViewPager.setOffscreenPageLimit(mFragmentArray.length);
        mTaldaliaViewPager.setAdapter(mSectionsPagerAdapter);
        setViewPagerPagingEnabled(mPagingEnabled);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        mThemeAllFragment = (ThemeAllFragment)fm.findFragmentByTag(TAB_THEME_TAG);
        mWallpaperAllFragment = (WallpaperAllFragment)fm.findFragmentByTag(TAB_WALLPAPER_TAG);

        // Both fragments are created together, so finding the theme fragment by tag is taken to
        // mean the wallpaper fragment exists too.
        if (mThemeAllFragment == null) {
            mThemeAllFragment = new ThemeAllFragment();
            mWallpaperAllFragment = new WallpaperAllFragment();
            ft.add(R.id.taldalia_view_paper, mThemeAllFragment, TAB_THEME_TAG);
            ft.add(R.id.taldalia_view_paper, mWallpaperAllFragment, TAB_WALLPAPER_TAG);
        }
        // Executing pending transactions at once makes the added fragments available before the
        // first onResume selects a tab.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mSelectedTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the reads below pick up the new extras rather than those that
        // first started the activity.
        setIntent(intent);

        mKeyFrom = getIntent().getStringExtra("come_from");
        mSelectedTab = getIntent().getIntExtra("type", 0);

        if (isFromCenter()) {
            mThemeAllFragment.setCurrentItem(VIP_THEME_INDEX);
            changeTab(TabState.THEME);
        } else {
            changeTab(mSelectedTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume rather than in onCreate, after the fragments have been added.
        // Later resumes keep whatever tab is selected.
        if (mFirst) {
            mFirst = false;
            if (isFromCenter()) {
                mThemeAllFragment.setCurrentItem(VIP_THEME_INDEX);
                changeTab(TabState.THEME);
            }else {
                changeTab(mSelectedTab);
            }
        }
		MobclickAgent.onResume(this);
    }

    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    private boolean isFromCenter() {
        if (mKeyFrom!= null && mKeyFrom.equals("from_center")) {
            return true;
        }else {
            return false;
        }
    }

    private void initEvent() {
        mTabGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Any unlisted id falls back to the theme tab.
            int checkTab = TabState.THEME;
            switch (checkedId) {
                case R.id.rbtn_tab_bottom_theme:
                    checkTab = TabState.THEME;
                    break;
                case R.id.rbtn_tab_bottom_wallpaper:
                    checkTab = TabState.WALLPAPER;
                    break;
            }
            changeTab(checkTab);
        }
    };
    private void initView(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        mSectionsPagerAdapter = new TabPagerAdapter();
        // A saved tab takes priority over the "type" extra read before this call.
        if (savedInstanceState != null) {
            mSelectedTab = savedInstanceState.getInt("tab");
        }
        mTabGroup = (RadioGroup) findViewById(R.id.rgroup_tab_bottom);
        mTabTheme = (RadioButton) findViewById(R.id.rbtn_tab_bottom_theme);
        mTabWallpaper = (RadioButton) findViewById(R.id.rbtn_tab_bottom_wallpaper);

        mTabViews = new RadioButton[mFragmentArray.length];
        mTabViews[0] = mTabTheme;
        mTabViews[1] = mTabWallpaper;

        mTaldaliaViewPager = (TaldaliaViewPager) findViewById(R.id.taldalia_view_paper);
    }

    /**
     * The radio buttons and pager are updated before the early return, so a call with the current
     * tab still brings them back in step. Only a different tab updates mSelectedTab and the view
     * configuration.
     */
    public void changeTab(int tab) {
        updateTabState(tab);
        if(mSelectedTab==tab){
            return;
	    }
        mSelectedTab = tab;
        updateViewConfiguration();
    }

    private void updateViewConfiguration() {
        if (mSelectedTab == TabState.THEME) {
            if (mTaldaliaViewPager != null) {
                mTaldaliaViewPager.setVisibility(View.VISIBLE);
            }
        }
    }
    private void updateTabState(int tabState) {
         for (int i =0; i < mFragmentArray.length; i++) {
             mTabViews[i].setChecked(tabState == i);
         }
         // Moves the pager only when it holds more child views than the index, e.g. tab 1 needs at
         // least two. The jump is made without animation.
         if (mTaldaliaViewPager.getChildCount() > tabState) {
             mTaldaliaViewPager.setCurrentItem(tabState, false);
         }
    }

    private ViewPager.OnPageChangeListener mTabPagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once a swipe starts settling, the page it lands on is passed through changeTab so
            // the radio buttons follow the swipe.
            if (state == ViewPager.SCROLL_STATE_SETTLING){
                changeTab(mTaldaliaViewPager.getCurrentItem());
            }
        }
    };

    private void setViewPagerPagingEnabled(boolean enabled) {
       mPagingEnabled = enabled;
       setContentVp();
    }

    /**
     * Adapter over the two fixed fragments. It never adds or removes them; it batches show and
     * hide calls into one transaction per update pass, which finishUpdate commits.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem;
        private final FragmentManager mFragmentManager;


        public TabPagerAdapter() {
            mFragmentManager = getSupportFragmentManager();
        }
        @Override
        public int getCount() {
            return  TabState.COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == mThemeAllFragment) {
                return TabState.THEME;
            }else if (object == mWallpaperAllFragment) {
                return TabState.WALLPAPER;
            }
            // Any other object is reported as gone, so the pager drops it.
            return POSITION_NONE;
        }
        @Override
        public void startUpdate(ViewGroup container) {

        }

        private Fragment getFragment(int position) {
            Fragment f;
            if (position == TabState.THEME) {
                f = mThemeAllFragment;
            }else if (position == TabState.WALLPAPER) {
                f = mWallpaperAllFragment;
            } else {
                // Only positions 0 and 1 are valid, matching getCount.
                throw new IllegalArgumentException("position: " + position);
            }
            return f;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            Fragment f = getFragment(pos);
            mCurTransaction.show(f);
            // A fragment shown here counts as visible to the user only if it is already the
            // primary item; setPrimaryItem sets the hint afterwards.
            f.setUserVisibleHint(f == mCurrentPrimaryItem);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment)object);
        }
        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                // Executed at once so the shown and hidden states take effect before the pager
                // continues.
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page view belongs to a fragment when it is that fragment's root view.
            return ((Fragment)o).getView() == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int pos, Object object) {
            Fragment fragment = (Fragment)object;
            // The old fragment loses its visible hint and the new one gains it only when the
            // primary item actually changes.
            if (mCurrentPrimaryItem != fragment) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }
        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the fragments are recovered by tag in onCreate instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }
    }

    private void setContentVp() {
        if (mTaldaliaViewPager != null) {
            mTaldaliaViewPager.setPagingEnabled(mPagingEnabled);
            if (mPagingEnabled){
                // The page listener is attached only with paging enabled, so without swiping the
                // pager never drives changeTab.
                mTaldaliaViewPager.setOnPageChangeListener(mTabPagerListener);
            }
        }
    }
}
