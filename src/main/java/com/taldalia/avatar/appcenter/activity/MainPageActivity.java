/*
 * Store home screen that hosts five tab fragments in the RootView container and switches them when
 * the BottomView reports a page change. On first launch, marked by the "first" preference, it
 * loads pop-up data and stacks an AppRecommendView over the content before it installs the default
 * tab. On later launches it installs the default tab directly. It also reports the current page
 * name to CollectUtils, sets the status bar style for each tab, quits on a double back press and
 * forwards every touch event to registered listeners.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.fragment.BaseNamedFragment;
import com.taldalia.avatar.appcenter.fragment.MainCategoryFragment;
import com.taldalia.avatar.appcenter.fragment.MainManagerFragment;
import com.taldalia.avatar.appcenter.fragment.RankingFragment;
import com.taldalia.avatar.appcenter.fragment.SearchFragment;
import com.taldalia.avatar.appcenter.fragment.TopFragment;
import com.taldalia.avatar.appcenter.model.PopAppData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.view.AppRecommendView;
import com.taldalia.avatar.appcenter.view.BottomView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用商店首页
 */
public class MainPageActivity extends BaseActivity2 implements BottomView.OnPageChangedListener {

    private Context mContext;
    private FrameLayout mMainPageView;    //包含首页和弹窗
    private FrameLayout mRootView;
    private BottomView mBottomView;
    /**
     * This stays null until a fragment is installed, so during a first-launch load, onResume and
     * onPause report a null page name.
     */
    private String mCurPageName;

    private TopFragment mTopFragment;
    private MainCategoryFragment mCatFragment;
    private RankingFragment mRankFragment;
    private SearchFragment mSearchFragment;
    private MainManagerFragment mManagerFragment;
    /**
     * A null value means no fragment has been installed yet. The pop-data callbacks and
     * proNetWorkChanged test for this.
     */
    private BaseNamedFragment mCurFragment;
    private FragmentManager mFragMgr;

    private PopAppData mPopAppData;

    /**
     * Counts back presses within the three-second window opened by the first press.
     */
    private int mKeyBackCount = 0;
    /**
     * Holds the mode last given to changedStatusBar, so onPageChanged can apply it again when the
     * top tab returns.
     */
    private boolean mIsLightMode = false;

    /**
     * The Handler is created with the activity, on the main thread, so the delayed back-press
     * runnables run there.
     */
    Handler mHandler = new Handler();

    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public void onStop() {
        LogL.d("MainPageActivity onStop>>");
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LogL.d("MainPageActivity CREATE>>>>>");

        setContentView(R.layout.activity_main_page);
        NetworkUtils.initWindow(getWindow());

        // The fragment manager must exist before startMainPage, which may install a fragment at
        // once.
        initManagers();
        initViews();
        startMainPage();
    }

    private void initManagers() {
        mFragMgr = getSupportFragmentManager();
    }

    private void initViews() {
        LogL.d("MainPageActivity initViews>>>>>");
        mMainPageView = (FrameLayout) findViewById(R.id.MainPageView);
        mTopFragment = new TopFragment();
        mRankFragment = new RankingFragment();
        mCatFragment = new MainCategoryFragment();
        mSearchFragment = new SearchFragment();
        mManagerFragment = new MainManagerFragment();

        // These names serve as fragment tags when each fragment is added to RootView.
        mTopFragment.setName("mTopFragment");
        mRankFragment.setName("mRankFragment");
        mCatFragment.setName("mCatFragment");
        mSearchFragment.setName("mSearchFragment");
        mManagerFragment.setName("mManagerFragment");
    }

    /**
     * This also attaches the bottom bar listener, so tabs cannot be switched until it has run,
     * either directly or after the first-launch pop data loads or fails with a service error.
     */
    private void setDefaultFragment() {
        mBottomView = (BottomView) findViewById(R.id.BottomView);
        mBottomView.setListener(this);

        // The top fragment is added, not replaced. Later switches hide and show fragments, so each
        // one keeps its instance once added.
        FragmentTransaction ft = mFragMgr.beginTransaction();
        ft.add(R.id.RootView, mTopFragment, mTopFragment.getName());
        ft.commit();
        mCurFragment = mTopFragment;
        // This name matches the one onPageChanged gives the top tab.
        mCurPageName = "推荐";
    }

    @Override
    public void onPageChanged(int pageId) {
        LogL.d("MainPageActivity onPageChanged >>" + pageId);

        String newPageName;
        BaseNamedFragment newFragment;
        // Each button id maps to one fragment and one page name. An unknown id returns without any
        // change.
        if (pageId == R.id.BottomBtnTop) {
            newPageName = "推荐";
            newFragment = mTopFragment;
        } else if (pageId == R.id.BottomBtnRank) {
            newPageName = "排行榜";
            newFragment = mRankFragment;
        } else if (pageId == R.id.BottomBtnCategory) {
            newPageName = "分类";
            newFragment = mCatFragment;
        } else if (pageId == R.id.BottomBtnSearch) {
            newPageName = "搜索";
            newFragment = mSearchFragment;
        } else if (pageId == R.id.BottomBtnMane) {
            newPageName = "管理";
            newFragment = mManagerFragment;
        } else
            return;

        // Reselecting the current tab does nothing, not even a page report.
        if (mCurFragment != null && mCurFragment.equals(newFragment))
            return;

        mCurPageName = newPageName;
        CollectUtils.setNewPage(this, mCurPageName);

        FragmentTransaction ft = mFragMgr.beginTransaction();
        // Hiding instead of removing keeps the old fragment added, so showing it later needs no
        // new add.
        if (mCurFragment != null && mCurFragment.isAdded()) {
            ft.hide(mCurFragment);
        }
        mCurFragment = newFragment;
        if (!mCurFragment.isAdded()) {
            ft.add(R.id.RootView, mCurFragment, mCurFragment.getName());
        } else {
            ft.show(mCurFragment);
        }
        ft.commit();

        // For the search tab, checkOnTouchListener runs once, 500 ms later, on the Timer's own
        // thread, and the timer is then cancelled. Any other tab clears every registered touch
        // listener.
        if (mSearchFragment.equals(mCurFragment)) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mSearchFragment.checkOnTouchListener();
                    timer.cancel();
                }
            }, 500);
        } else {
            unRegisterOnTouchListener();
        }

        // The manager tab passes false, false, other non-top tabs pass true, false, and the top
        // tab passes the stored mode for both arguments.
        if(mManagerFragment.equals(mCurFragment)){
            NetworkUtils.setStatusBarMode(this, false, false);
        }else if(!mTopFragment.equals(mCurFragment)){
            NetworkUtils.setStatusBarMode(this, true, false);
        }else{
            NetworkUtils.setStatusBarMode(this, mIsLightMode, mIsLightMode);
        }
    }

    private void startMainPage() {
        // A missing preference defaults to 1, so an install that has never stored the flag counts
        // as a first launch.
        boolean isFirst = AppSharedPrefs.getInt2(this, "first", 1) == 1;
        if (isFirst) {
            getPopData();
        } else {
            setDefaultFragment();
        }
    }

    private void getPopData() {
        LogL.d("MainPageActivity getPopData>>");
        mPopAppData = new PopAppData();
        // On first launch no fragment and no bottom-bar listener exist until one of these
        // callbacks installs them.
        DataServer.getPopPageAppData(this, mPopAppData, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("MainPageActivity getPopData onGetDataSuccess>>");
                final AppRecommendView popView = new AppRecommendView(MainPageActivity.this);
                popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                popView.setOnCloseListener(new AppRecommendView.OnCloseListener() {
                    @Override
                    public void onClose() {
                        LogL.d("MainPageActivity getPopData onGetDataSuccess removeView>>");
                        mMainPageView.removeView(popView);
                    }
                });

                // The pop view is stacked inside mMainPageView above the content, and its own
                // close listener removes it. The default fragment is set up underneath at the same
                // time, unless it already exists.
                mMainPageView.addView(popView);
                popView.setData(mPopAppData);
                popView.setVisibility(View.VISIBLE);
                // The flag is cleared only after a successful load, so a failed load is tried
                // again on a network change or the next launch.
                AppSharedPrefs.putInt(mContext, "first", 0);
                // This guard stops a second successful load, such as one started by a network
                // change, from adding the default fragment twice.
                if (mCurFragment == null)
                    setDefaultFragment();
            }

            @Override
            public void onGetDataOver() {
            }

            @Override
            public void onGetDataError(String error) {
                LogL.d("MainPageActivity getPopData onGetDataError>>" + error);
                // The error is matched by its exact text. A network error leaves the screen
                // without a fragment and calls showNoNetwork, and any other error installs the
                // default tab anyway.
                if (error.equals("com.android.volley.NetworkError")) {
                    ToastUtils.showToast(mContext, getString(R.string.no_network));
                    showNoNetwork();
                } else {
                    ToastUtils.showToast(mContext, getString(R.string.service_err));
                    if (mCurFragment == null)
                        setDefaultFragment();
                }
            }
        });
    }

    @Override
    public void proNetWorkChanged() {
        // While the first-launch pop data is still not loaded, a network change retries that load.
        // The current fragment, once set up, is notified too.
        int first = AppSharedPrefs.getInt2(this, "first", 1);
        LogL.d("MainPageActivity proNetWorkChanged first>>" + first);
        if (first == 1)
            getPopData();
        if (mCurFragment != null)
            mCurFragment.proNetWorkChanged();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean needCatchNetworkState() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogL.d("MainPageActivity onKeyDown>>" + keyCode);
        // Returning true for back consumes the key, so the default back handling never closes the
        // activity here.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mKeyBackCount++;
            // Example: the first press sets the count to 1, shows the quit tip and schedules a
            // reset to 0 after 3000 ms. A second press within that time makes the count 2 and
            // finishes the activity 500 ms later.
            if (mKeyBackCount == 2) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else {
                ToastUtils.showToast(this, getString(R.string.app_quit));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogL.d("MainPageActivity onKeyDown>> postDelayed");
                        mKeyBackCount = 0;
                    }
                }, 3000);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reported as entered on resume and as quit on pause, using the same current
        // name.
        CollectUtils.setNewPage(this, mCurPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        CollectUtils.quitPage(this, mCurPageName);
    }

    public void changedStatusBar(boolean isLightMode) {
        mIsLightMode = isLightMode;
        NetworkUtils.setStatusBarMode(this, mIsLightMode, mIsLightMode);
    }

    /**
     * This is the activity's own callback type. dispatchTouchEvent ignores its boolean result.
     */
    public interface OnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    private ArrayList<OnTouchListener> onTouchListenerArrayList = new ArrayList<>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every listener sees each event before normal dispatch. Their results are ignored, so a
        // listener cannot consume an event.
        for (OnTouchListener listener : onTouchListenerArrayList) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerOnTouchListener(OnTouchListener Listener) {
        onTouchListenerArrayList.add(Listener);
    }

    /**
     * This removes all listeners, not a single one.
     */
    public void unRegisterOnTouchListener(){
        onTouchListenerArrayList.clear();
    }
}
