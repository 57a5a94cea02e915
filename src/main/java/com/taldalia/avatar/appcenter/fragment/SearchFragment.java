/*
 * Hosts a search bar above one of three child fragments in R.id.searchView: recommendations (the
 * default), word suggestions and results. Typing asks the server for suggestions. A search from
 * the bar, from a suggestion or from a recommended word records history and shows results, and
 * emptying the bar returns to recommendations. mAssoSeq counts searches, so suggestion replies
 * requested before the latest search are discarded. mShowKeyboard decides whether showing
 * recommendations pops up the keyboard or instead registers the recommendation fragment's touch
 * listener with MainPageActivity, and mContext must be a MainPageActivity because it is cast to
 * one.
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
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.jason.AppHotWordM;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.view.SearchBarView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class SearchFragment extends BaseNamedFragment {

    /**
     * The child fragment manager nests the three pages inside this fragment, so they follow its
     * lifecycle.
     */
    private FragmentManager mFragMgr;
    private Fragment mCurFragment;
    private SearchRecommendFragment mSearchRecommendFragment;
    private SearchAssoFragment mSearchAssoFragment;
    private SearchResultFragment mSearchResultFragment;
    /**
     * Only setShowKeyboard assigns it, and nothing here resets it; it must be set before the view
     * is created to affect setDefaultFragment.
     */
    boolean mShowKeyboard = false;

    private Context mContext;//组件需要context
    private SearchBarView mSearchBar;
    /**
     * Bumped by every searchApp; getAssoWord compares a snapshot of it when its reply arrives.
     */
    private int mAssoSeq = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogL.d("MainSearchFragment", "initView>> onCreate>>");
        mContext = getContext();
        mFragMgr = getChildFragmentManager();
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // The bar and the child fragments are created once, with the root view; the listeners
        // below, the hot-word request and the default page are redone on every onCreateView.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_main_search, container, false);
            mSearchBar = (SearchBarView) mRootView.findViewById(R.id.searchTopView);
            mSearchRecommendFragment = new SearchRecommendFragment();
            mSearchAssoFragment = new SearchAssoFragment();
            mSearchResultFragment = new SearchResultFragment();
        }

        getHotWord();
        mSearchBar.setOnSearchListener(new SearchBarView.SearchListener() {
            @Override
            public void onSearchCancelled() {

            }

            @Override
            public void onSearch(String word) {
                searchApp(word);
            }

            @Override
            public void onSuggest(String word) {
                getAssoWord(word);
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onInputCleared() {

            }

            @Override
            public void onTextEmptied() {
                replaceFragment(mSearchRecommendFragment);
            }
        });
        mSearchRecommendFragment.setOnSearchListener(new SearchRecommendFragment.SearchRecommendListener() {
            @Override
            public void onWordClick(String word) {
                searchApp(word);
            }

            @Override
            public void onSwipeDown() {
                showKeyboardNoDelay();
            }
        });
        mSearchAssoFragment.setOnSearchListener(new SearchAssoFragment.OnAssoWordClickListener() {
            @Override
            public void onWordClick(String word) {
                searchApp(word);
            }
        });
        // Every onCreateView starts again on the recommendation page, whatever was shown before.
        setDefaultFragment();
        return mRootView;
    }

    private void setDefaultFragment() {
        FragmentTransaction transaction = mFragMgr.beginTransaction();
        // replace removes whatever is already in the container, so the recommendation page is the
        // only child after this commit.
        transaction.replace(R.id.searchView, mSearchRecommendFragment);
        transaction.commit();
        mCurFragment = mSearchRecommendFragment;
        if(mShowKeyboard){
            showKeyboard();
        }else{
            ((MainPageActivity) mContext).registerOnTouchListener(mSearchRecommendFragment.mOnTouchListener);
        }
    }

    private void replaceFragment(Fragment toFragment) {
        FragmentTransaction transaction = mFragMgr.beginTransaction();
        // A fragment already added is only shown; replace runs only the first time.
        if (!toFragment.isAdded()) {
            transaction.replace(R.id.searchView, toFragment);
            transaction.commit();
        } else {
            transaction.show(toFragment);
            transaction.commit();
        }
        mCurFragment = toFragment;
        // The recommendation page gets either the keyboard or the touch listener; any other page
        // drops the activity's touch listener, except in keyboard mode.
        if(toFragment instanceof SearchRecommendFragment){
            if(mShowKeyboard){
                showKeyboard();
            }else{
                ((MainPageActivity) mContext).registerOnTouchListener(mSearchRecommendFragment.mOnTouchListener);
            }
        }else{
            if(!mShowKeyboard){
                ((MainPageActivity) mContext).unRegisterOnTouchListener();
            }
        }
    }

    private void replaceFragmentAsso(String[] assoWord, String reqWord) {
        FragmentTransaction transaction = mFragMgr.beginTransaction();
        if(!mShowKeyboard){
            ((MainPageActivity) mContext).unRegisterOnTouchListener();
        }
        // The first time, the words are handed over with setAssoWords before the fragment is
        // attached; once it is added, it is shown and rebound with bindAssoWords.
        if (!mSearchAssoFragment.isAdded()) {
            mSearchAssoFragment.setAssoWords(assoWord, reqWord);
            transaction.replace(R.id.searchView, mSearchAssoFragment);
            transaction.commit();
        } else {
            transaction.show(mSearchAssoFragment);
            transaction.commit();
            mSearchAssoFragment.bindAssoWords(assoWord, reqWord);
        }
        mCurFragment = mSearchAssoFragment;
    }

    private void searchApp(String word) {
        mSearchBar.setKeyWord(word);
        // Invalidates suggestion requests still in flight, so a late reply cannot cover the
        // results page.
        mAssoSeq++;
        ArrayList<String> hisWordList = new ArrayList<>();
        // History is loaded first so saveSearchHistory gets the current list together with the new
        // word.
        AppSharedPrefs.loadSearchHistory(mContext, hisWordList);
        AppSharedPrefs.saveSearchHistory(mContext, hisWordList, word);//保存历史搜索
        mSearchRecommendFragment.bindHistoryWord();//刷新历史搜索
        mSearchResultFragment.setKeyWord(word);//发送搜索请求
        replaceFragment(mSearchResultFragment);
    }

    private void getAssoWord(final String reqWord) {
        final ArrayList<String> assoWord = new ArrayList<>();
        final int seq = mAssoSeq;
        DataServer.getAssoWordData(mContext, reqWord, assoWord, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                // Suggestions arrive asynchronously. If the bar was emptied or a search was made
                // meanwhile, the page already shown stays.
                if(seq == mAssoSeq && !mSearchBar.getKeyWord().equals("")){
                    // toArray fills the presized array; for example, 3 suggestions give a
                    // 3-element String[].
                    String[] words = new String[assoWord.size()];
                    words = assoWord.toArray(words);
                    replaceFragmentAsso(words, reqWord);
                }
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String errMsg) {

            }
        });
    }

    private void getHotWord() {
        final AppHotWordM hotWord = new AppHotWordM();
        DataServer.getHotWordData(mContext, hotWord, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                // Only success changes the hint; on error the bar keeps its existing hint.
                mSearchBar.setHint(hotWord.word);
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String errMsg) {

            }
        });
    }


    public void setShowKeyboard() {
        mShowKeyboard = true;
    }

    private void showKeyboard(){
        mSearchBar.showKeyboardDelayed();
    }

    private void showKeyboardNoDelay(){
        mSearchBar.showKeyboard();
    }

    public void checkOnTouchListener(){
        // Re-registers the listener only when recommendations are the current page;
        // setDefaultFragment must have run first, since mCurFragment starts as null.
        if(mCurFragment.equals(mSearchRecommendFragment)){
            ((MainPageActivity) mContext).registerOnTouchListener(mSearchRecommendFragment.mOnTouchListener);
        }
    }

    @Override
    public void proNetWorkChanged() {

    }
}
