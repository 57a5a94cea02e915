/*
 * Shows the search screen, with a search bar above a child container that switches between the
 * search history/recommendation page and the search results page. Typed searches, suggestions and
 * tapped history words all go through searchApp. searchApp puts the word in the bar, adds it to
 * the saved history and shows the results page for that word. Clearing the bar's text switches
 * back to the recommendation page. Call setKeyWord and setShowKeyboard before the view is created,
 * because setDefaultFragment reads both while building the view.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.view.SearchBarView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * @description: 搜索fragment.
 * 内部管理历史词搜索、搜索结果显示页面之间的切换
 */
public class MainSearchFragment extends BaseNamedFragment {

    private Context mContext;
    private FragmentManager mFragMgr;
    private Fragment mCurFragment;
    private String mKeyWord;
    private SearchBarView mSearchBar;
    private SearchAssoFragment mSearchAssoFragment;
    private SearchRecommendFragment mSearchRecommendFragment;
    private SearchResultFragment mSearchResultFragment;

    /**
     * Set only by setShowKeyboard and never reset. Once true, the keyboard pops up on the first
     * page and every later time the recommendation page is shown.
     */
    boolean mShowKeyboard = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogL.d("MainSearchFragment", "initView>> onCreate>>");
        mContext = getContext();
        // The child manager ties the search sub-pages to this fragment's lifecycle rather than the
        // activity's.
        mFragMgr = this.getChildFragmentManager();
        return initView(inflater, container);
    }

    public void setKeyWord(final String aKeyword) {
        mKeyWord = aKeyword;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // The root view and both sub-fragments are created once and kept across view recreation.
        // Because of this, their state (keyword, history) survives when the fragment returns from
        // the back stack.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_search, container, false);
            mSearchBar = (SearchBarView) mRootView.findViewById(R.id.searchTopView);
            mSearchRecommendFragment = new SearchRecommendFragment();
            mSearchResultFragment = new SearchResultFragment();
        }

        // Listeners are set again on every view creation. The setters replace the previous
        // listener, so handlers do not pile up.
        mSearchBar.setOnSearchListener(new SearchBarView.SearchListener() {
            @Override
            public void onSearchCancelled() {
            }

            @Override
            public void onSearch(String keyword) {
                searchApp(keyword);
            }

            @Override
            public void onSuggest(String keyword) {
                searchApp(keyword);
            }

            @Override
            public void onFocusChanged(boolean focusChanged) {
            }

            @Override
            public void onTextEmptied() {
                // An empty search box means there is nothing to show results for, so the user goes
                // back to history and recommendations.
                replaceFragment(mSearchRecommendFragment);
            }

            @Override
            public void onInputCleared() {
            }
        });

        mSearchRecommendFragment.setOnSearchListener(new SearchRecommendFragment.SearchRecommendListener() {
            @Override
            public void onWordClick(String word) {
                searchApp(word);
            }

            /**
             * 下拉不收起键盘
             */
            @Override
            public void onSwipeDown() {
                showKeyboardNoDelay();
            }
        });

        setDefaultFragment();

        return mRootView;
    }

    // 进入页面时，使用的是搜索结果Fragment，而不是推荐搜索Fragment
    private void setDefaultFragment() {
        // Turns a missing keyword into an empty one, so the bar and the results page never get
        // null.
        mKeyWord = mKeyWord != null ? mKeyWord : "";
        mSearchBar.setKeyWord(mKeyWord);
        mSearchResultFragment.setKeyWord(mKeyWord);

        FragmentTransaction ft = mFragMgr.beginTransaction();
        // The results page is the first page even with an empty keyword. Its own onCreateView
        // starts the query.
        ft.replace(R.id.searchView, mSearchResultFragment);
        ft.commit();
        mCurFragment = mSearchResultFragment;

        if (mShowKeyboard) {
            showKeyboard();
        }
    }

    private void searchApp(final String keyword) {
        mSearchBar.setKeyWord(keyword);

        // 存到搜索历史列表中
        ArrayList<String> historyList = new ArrayList<>();
        AppSharedPrefs.loadSearchHistory(mContext, historyList);
        // The history is loaded first and then passed back together with the new keyword, so the
        // save sees the existing entries.
        AppSharedPrefs.saveSearchHistory(mContext, historyList, keyword);
        // Refreshes the recommendation page's history grid, so the new word is already there when
        // the user goes back to it.
        mSearchRecommendFragment.bindHistoryWord();

        // 准备展示搜索结果页面
        mSearchResultFragment.setKeyWord(keyword);
        replaceFragment(mSearchResultFragment);
    }

    private void replaceFragment(Fragment aFragment) {
        FragmentTransaction ft = mFragMgr.beginTransaction();
        // Each replace removes whatever fragment the container held. So a fragment is normally
        // found already added only when it is the one on screen, for example during a second
        // search from the results page.
        if (!aFragment.isAdded()) {
            ft.replace(R.id.searchView, aFragment);
            ft.commit();
        } else {
            ft.show(aFragment);
            ft.commit();
            // A results page that is already added does not run onCreateView again, so the new
            // keyword must be queried here. On the replace path, its view creation runs the query
            // instead.
            if (aFragment instanceof SearchResultFragment){
                ((SearchResultFragment) aFragment).doSearch();
            }
        }
        mCurFragment = aFragment;

        // 打开搜索推荐界面时，按需自动显示键盘
        if ((aFragment instanceof SearchRecommendFragment) && mShowKeyboard) {
            showKeyboard();
        }
    }

    /**
     * 设置需要弹出软键盘
     */
    public void setShowKeyboard() {
        // Has effect only when called before the view is built, or before the next switch to the
        // recommendation page.
        mShowKeyboard = true;
    }

    private void showKeyboard() {
        mSearchBar.showKeyboardDelayed();
    }

    private void showKeyboardNoDelay() {
        // Used for a downward swipe on the recommendation page, where the keyboard should appear
        // at once instead of after the bar's delay.
        mSearchBar.showKeyboard();
    }

    @Override
    public void proNetWorkChanged() {
    }
}
