/*
 * Builds the view for each mini page by its card type and fills it from the server.
 * getMiniPageView picks the view: a list card for types 0, 1 and any unlisted type, a grid for 2,
 * a category layout for 3 and a ranking view for 4. showMiniPageView records that view and page as
 * current and, when the page's list is empty, starts the DataServer fetch for that type. Each
 * fetch's listener redraws the view on success and shows a toast on error. onGetMore from a list
 * card points the current fields at that card and fetches again without the no-network view, and
 * proNetWorkChanged repeats showMiniPageView for the current page.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.RankingPageView;
import com.taldalia.avatar.appcenter.view.applist.AppGridView;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.appcenter.view.card.CategoryCardList;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * Registers itself as each type 0 or 1 list card's state listener, so load-more requests from any
 * such card come back through onGetMore.
 */
public class AppComplexCardActivity extends SubPageActivity implements AppListCard.OnStateListener {

    /**
     * Both start null and are set together; the fetch helpers cast mCurView to the view class that
     * matches mPageData's card type.
     */
    private ViewGroup mCurView = null;
    private MiniPageData mPageData = null;

    @Override
    protected ViewGroup getMiniPageView(MiniPageData data) {

        LogL.d("AppComplexCardActivity getMiniPageView>>" + data
                .mPageName);
        LogL.d("AppComplexCardActivity getMiniPageView>>" + data
                .mCardType);

        ViewGroup v = null;

        // Types 0 and 1 share a list card with load-more wired to this activity; an unlisted type
        // also gets a list card, but without load-more or a listener.
        switch (data.mCardType) {
            case 0:
            case 1:
                v = new AppListCard(this);
                ((AppListCard) v).setData(data.mDataList);
                ((AppListCard) v).setGetMore(data);
                ((AppListCard) v).setOnStateLister(this);
                break;
            case 2:
                // Inflated with a null parent, so the layout's root parameters are not applied
                // until the caller attaches the view.
                v = (AppGridView) LayoutInflater.from(this).inflate(R.layout.view_app_gridview, null);
                ((AppGridView) v).setData(data.mDataList);
                break;
            case 3:
                // Type 3 returns the inflated container; the CategoryCardList inside it, found by
                // AppCateListLay, holds the data, and getCateData looks it up again the same way.
                v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_catefory_lay, null);
                ((CategoryCardList)v.findViewById(R.id.AppCateListLay)).setData(data.mDataList);
                break;
            case 4:
                // The ranking view is given the whole page data rather than only its list.
                v = new RankingPageView(this, data);
                break;
            default:
                v = new AppListCard(this);
                ((AppListCard) v).setData(data.mDataList);
                break;
        }

        return v;
    }

    @Override
    protected void showMiniPageView(ViewGroup v, MiniPageData data) {

        LogL.d("AppComplexCardActivity showMiniPageView>>" + v);
        LogL.d("AppComplexCardActivity showMiniPageView>>" + data
                .mPageName);
        LogL.d("AppComplexCardActivity showMiniPageView>>" + data
                .mCardType);
        // Kept so that each fetch started here and proNetWorkChanged act on the page shown last.
        mCurView = v;
        mPageData = data;

        //根据数据类型决定获取数据的接口
        switch (data.mCardType) {
            case 0:
            case 1:
                // Fetching only for an empty list keeps a page that already holds items from
                // reloading each time it is shown, and lets a repeat call retry only pages whose
                // fetch left nothing.
                if (data.mDataList.size() <= 0) {
                    getAppCardData(true);
                }
                break;
            case 2:
                if (data.mDataList.size() <= 0) {
                    getGridViewData();
                }
                break;
            case 3:
                if (data.mDataList.size() <= 0) {
                    getCateData(v, data);
                }
                break;
            case 4:
                if (data.mDataList.size() <= 0) {
                    getRankingData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * showNoNetworkView is true on a first load and false for load-more from onGetMore, so a
     * failed next-page request only shows a toast.
     */
    private void getAppCardData(final boolean showNoNetworkView) {

        // The page's own mDataList is handed over here, unlike the category and ranking fetches,
        // which collect into a temporary list. The answer goes to the card it was asked for, even
        // when another page is shown by then.
        final AppListCard card = (AppListCard) mCurView;
        DataServer.getComplexMiniPageData(this, mPageData, mPageData.mDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                // Success redraws the card from the list DataServer filled; onGetDataOver calls
                // the card's beginLoadMore, a callback the other fetches ignore.
                card.refreshList();
            }

            @Override
            public void onGetDataOver() {
                card.beginLoadMore();
            }

            @Override
            public void onGetDataError(String err) {
                // Errors are told apart by comparing the message with the Volley NetworkError
                // class name; any other text, including other Volley errors, is reported as a
                // service error.
                if (err.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(mContext, getString(R.string.no_network));
                    if (showNoNetworkView) showNoNetwork();
                } else {
                    ToastUtils.show(mContext, getString(R.string.service_err));
                }
            }
        });
    }

    private void getGridViewData() {

        // Captured now, so the refresh reaches this grid even if mCurView changes before the
        // answer arrives.
        final AppGridView grid = (AppGridView) mCurView;
        DataServer.getSingleMiniPageData(this, mPageData, mPageData.mDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                grid.refresh();
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String err) {
                if (err.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(mContext, getString(R.string.no_network));
                    showNoNetwork();
                } else {
                    ToastUtils.show(mContext, getString(R.string.service_err));
                }
            }
        });
    }

    @Override
    protected void updatePageData(SubPageData data) {

    }

    private void getCateData(final ViewGroup cardView, final MiniPageData pageData) {

        // Results land in a temporary list and are appended to the page's list only on success, so
        // a failed fetch leaves mDataList empty and the next showMiniPageView tries again.
        final ArrayList cateList = new ArrayList<>();
        DataServer.getCateType(this, pageData, cateList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                pageData.mDataList.addAll(cateList);
                ((CategoryCardList)cardView.findViewById(R.id.AppCateListLay)).refresh();
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String err) {
                if (err.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(mContext, getString(R.string.no_network));
                    showNoNetwork();
                } else {
                    ToastUtils.show(mContext, getString(R.string.service_err));
                }
            }
        });
    }

    private void getRankingData() {

        final ArrayList rankList = new ArrayList<>();
        // Copied into finals so that a later page switch cannot redirect this answer; on success
        // rankList is appended and the captured view binds it.
        final MiniPageData pageData = mPageData;
        final RankingPageView rankView = (RankingPageView) mCurView;
        DataServer.getRankData(this, mPageData, rankList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                pageData.mDataList.addAll(rankList);
                rankView.bindRankData();
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String err) {
                if (err.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(mContext, getString(R.string.no_network));
                    showNoNetwork();
                } else {
                    ToastUtils.show(mContext, getString(R.string.service_err));
                }
            }
        });
    }

    @Override
    public void onGetMore(AppListCard v, MiniPageData data) {

        // Pointing the shared fields at the calling card lets getAppCardData, which reads them,
        // serve whichever card asked.
        mPageData = data;
        mCurView = v;
        getAppCardData(false);
    }

    @Override
    public void onRefresh(AppListCard v, MiniPageData data) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void proNetWorkChanged() {
        // Repeats the last show for the current page, so a page whose list is still empty gets its
        // fetch again after the network changes.
        showMiniPageView(mCurView, mPageData);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean needCatchNetworkState() {
        return true;
    }
}
