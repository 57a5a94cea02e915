/*
 * Shows one app-list card for a mini page and fills it from the network on demand. The card is
 * built around the page's mDataList, which is passed to DataServer as the list to fill, so the
 * success callback only tells the card to redraw. The first load, a load-more from the card and a
 * retry after a network change all go through getSimpleCardData, which records the card and page
 * it was last called with.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.view.ViewGroup;

import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.models.LogL;

public class AppSingleCardActivity extends SubPageActivity implements AppListCard.OnStateListener {
    private MiniPageData mMiniPageData;
    private AppListCard mAppListCard;

    @Override
    protected ViewGroup getMiniPageView(MiniPageData miniPageData) {
        AppListCard appListCard = new AppListCard(this);
        appListCard.setData(miniPageData.mDataList);
        appListCard.setGetMore(miniPageData);
        appListCard.setOnStateLister(this);
        return appListCard;
    }

    @Override
    protected void showMiniPageView(ViewGroup appItemView, MiniPageData miniPageData) {
        if (!(appItemView instanceof AppListCard)) {
            LogL.d("AppSimpleCardActivity 获取的VIEW 有错误");
            return;
        }
        // Fetches only when the list is still empty, so showing a page that already has items
        // reuses them without a request.
        if (miniPageData.mDataList.size() <= 0) {
            getSimpleCardData((AppListCard) appItemView, miniPageData, true);
        }
    }

    private void getSimpleCardData(AppListCard appListCard, MiniPageData miniPageData, final boolean needShowNoNetwork) {
        // Kept in fields because the callbacks and proNetWorkChanged read these rather than the
        // arguments; if a second request starts before the first answers, both callbacks act on
        // the latest card and page.
        mAppListCard = appListCard;
        mMiniPageData = miniPageData;
        DataServer.getSingleMiniPageData(this, miniPageData, miniPageData.mDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("AppSimpleCardActivity onGetDataSuccess>>" + mMiniPageData.mDataList.size());
                // Pages with the alias "award" are told loading has finished before the list is
                // refreshed.
                if (mMiniPageData.mAlias != null && mMiniPageData.mAlias.equals("award")) {
                    mAppListCard.finishLoad();
                }
                mAppListCard.refreshList();
            }

            @Override
            public void onGetDataOver() {
                mAppListCard.beginLoadMore();
            }

            @Override
            public void onGetDataError(String s) {
                // Errors arrive as strings, and only an exact match on Volley's NetworkError class
                // name counts as lost connectivity; the no-network view appears only when the
                // caller asked for it, so a failed load-more shows just a toast.
                if(s.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(mContext, getString(R.string.no_network));
                    if(needShowNoNetwork) {
                        showNoNetwork();
                    }
                } else {
                    ToastUtils.show(mContext, getString(R.string.service_err));
                }
            }
        });
    }

    @Override
    protected void updatePageData(SubPageData subPageData) {

    }

    @Override
    public void proNetWorkChanged() {
        // Retries with the card and page stored by the last request, allowing the no-network view.
        getSimpleCardData(mAppListCard, mMiniPageData, true);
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
    public void onGetMore(AppListCard card, MiniPageData miniPageData) {
        getSimpleCardData(card, miniPageData, false);
    }

    @Override
    public void onRefresh(AppListCard card, MiniPageData miniPageData) {

    }

    @Override
    public void onStateChanged(int newState) {

    }
}
