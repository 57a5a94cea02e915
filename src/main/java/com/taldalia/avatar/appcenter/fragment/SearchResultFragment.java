/*
 * Searches for the current keyword and shows the results in one AppListCard. The card's list is a
 * flat mix: a "recommended" header, the recommended apps, a "related apps" header, then the
 * related apps. Each search starts from empty lists, queries DataServer and rebuilds the mix on
 * success. Asking for more results queries again into the related list only. setKeyWord sets the
 * term. doSearch runs the query again for a fragment whose view already exists.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.common.download.d.BaseModel;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.TypeData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * @description:搜索结果fragment
 */
public class SearchResultFragment extends BaseNamedFragment {
    /**
     * The card gets a new listener and a new data list every time the view is created.
     */
    private AppListCard mResultList;

    private Context mContext;
    private String mKeyWord;
    private ArrayList<BaseModel> mRecomList;
    private ArrayList<BaseModel> mRelateList;
    /**
     * The flat list shown by the card. updateResultData clears and refills this same list.
     */
    private ArrayList<BaseModel> mResultData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogL.d("SearchResultFragment", "onCreateView>>");
        mContext = getContext();
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        LogL.d("SearchResultFragment", "initView>> mRootView>>" + mRootView);
        LogL.d("SearchResultFragment", "initView>> inflater.inflate");
        // Unlike the sibling fragments, this one always inflates a new view, so each view creation
        // rebuilds the card and searches again.
        mRootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        mResultList = (AppListCard) mRootView.findViewById(R.id.SearchResultList);

        mResultList.setGetMore(null);
        mResultList.finishLoad();
        mResultList.setOnStateLister(new AppListCard.OnStateListener() {
            @Override
            public void onRefresh(AppListCard cardView, MiniPageData item) {

            }

            @Override
            public void onGetMore(AppListCard cardView, MiniPageData cardData) {
                // Load-more queries with the same keyword but passes no recommended list, so only
                // mRelateList can grow. The whole mix is then rebuilt.
                DataServer.getSearchData(mContext, mKeyWord, null, mRelateList, new DataGetListener() {
                    @Override
                    public void onGetDataSuccess() {
                        updateResultData();
                        mResultList.refreshList();
                    }

                    @Override
                    public void onGetDataOver() {
                        // When the server reports no more data, the card goes into its load-more
                        // state.
                        mResultList.beginLoadMore();
                    }

                    @Override
                    public void onGetDataError(String aError) {
                        if (getActivity() != null) {
                            // An error string equal to Volley's network error class name means no
                            // connection. An error equal to the GetDataOver text is treated like
                            // the end of the data.
                            if (aError.equals("com.android.volley.NetworkError")) {
                                ToastUtils.showToast(mContext,
                                        getString(R.string.no_network));
                            } else if (aError.equals(mContext.getString(R.string.GetDataOver))) {
                                mResultList.beginLoadMore();
                            } else {
                                ToastUtils.showToast(mContext, getString(R.string.service_err));
                            }
                        }
                    }
                });
            }

            @Override
            public void onStateChanged(int aState) {

            }
        });
        // The first search runs as soon as the view exists, using whatever keyword was set before.
        getAppResultData();
        return mRootView;
    }

    /**
     * Used when the fragment is already on screen and the keyword has changed, since onCreateView
     * will not run again.
     */
    public void doSearch() {
        getAppResultData();
    }
    private void initData() {
        mResultList.setData(mResultData);
        mResultList.refreshList();
    }

    public void setKeyWord(String aKeyword) {
        mKeyWord = aKeyword;
    }

    private void getAppResultData() {
        // Fresh lists for each search, so results from the previous keyword are not mixed in.
        mRecomList = new ArrayList<>();
        mRelateList = new ArrayList<>();
        mResultData = new ArrayList<>();

        // Shows the new, empty list straight away. Old results disappear while the query runs.
        initData();

        DataServer.getSearchData(mContext, mKeyWord, mRecomList, mRelateList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                updateResultData();
                mResultList.refreshList();
            }

            @Override
            public void onGetDataOver() {
                mResultList.beginLoadMore();
            }

            @Override
            public void onGetDataError(String aError) {
                // Skips the toast and the state change if the fragment is no longer attached to an
                // activity by the time the reply arrives.
                if (getActivity() != null) {
                    if (aError.equals("com.android.volley.NetworkError")) {
                        ToastUtils.showToast(mContext,
                                getString(R.string.no_network));
                    } else if (aError.equals(mContext.getString(R.string.GetDataOver))) {
                        mResultList.beginLoadMore();
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.service_err));
                    }
                }
            }
        });
    }

    private void updateResultData() {
        mResultData.clear();
        TypeData recommendType = new TypeData();
        TypeData relateType = new TypeData();
        // getString needs an attached fragment. When detached, the headers keep their default
        // names instead of throwing.
        if (isAdded()) {
            recommendType.mTypeName = getString(R.string.search_recommend_dl);
            relateType.mTypeName = getString(R.string.related_apps);
        }

        // An empty recommended section still keeps its header, which then shows the GetDataOver
        // text.
        if (mRecomList == null || mRecomList.size() == 0){
            recommendType.showOverView(mContext.getString(R.string.GetDataOver));
        }
        // Order is header, recommended apps, header, related apps. With 2 recommended and 3
        // related apps, mResultData holds 7 entries.
        mResultData.add(recommendType);
        mResultData.addAll(mRecomList);
        relateType.showDriver();
        mResultData.add(relateType);
        mResultData.addAll(mRelateList);
    }

    @Override
    public void proNetWorkChanged() {

    }
}
