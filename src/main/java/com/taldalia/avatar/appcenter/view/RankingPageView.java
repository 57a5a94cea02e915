/*
 * Shows one ranking tab: a header with the first three apps above an AppListCard with the rest.
 * setupViews inflates the card, builds and adds the header and registers a get-more listener. When
 * the card type is 4, it binds the data already in pageData. Otherwise it gives pageData an empty
 * list to be filled on demand. Requests from loadRankData and onGetMore fill pageData.mDataList.
 * bindRankData then routes each app by its ranking at the tab's index: ranks 1 to 3 go to the
 * header slots and all others go to the card.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import base.common.download.d.BaseModel;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.fragment.RankingFragment;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;

import java.util.ArrayList;

/**
 * One ranking page. Its data lives in pageData, which both the requests and bindRankData use.
 */
public class RankingPageView extends LinearLayout {

    private Context context;
    private AppListCard listCard;
    private MiniPageData pageData;
    /**
     * Holds this page so the anonymous request listener can pass it to OnNetErrorListener.
     */
    private RankingPageView self;
    private RankingTopThreeView firstRankView;
    private RankingTopThreeView secondRankView;
    private RankingTopThreeView thirdRankView;
    private AppActionSmallBtn firstButton;
    private AppActionSmallBtn secondButton;
    private AppActionSmallBtn thirdButton;
    private OnNetErrorListener listener;

    public void setOnNetErrorListener(OnNetErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Called only when loadRankData fails with a network error, so the owner can react.
     */
    public interface OnNetErrorListener {
        void onNetError(RankingPageView view);
    }

    /**
     * pageData is set before setupViews because setupViews reads it to choose the load state and
     * the first bind.
     */
    public RankingPageView(Context context, MiniPageData pageData) {
        super(context);
        this.pageData = pageData;
        this.self = this;
        setupViews(context);
    }

    public RankingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public RankingPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {

        this.context = context;
        inflate(context, R.layout.fragment_ranking_content, this);
        listCard = (AppListCard) findViewById(R.id.appListCard_ranking);

        // Inflated with this as the parent only to get layout params, not attached. The view is
        // added to the card as a list header further down.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_ranking_header, this, false);
        firstRankView = (RankingTopThreeView) view.findViewById(R.id.view_rank_first);
        secondRankView = (RankingTopThreeView) view.findViewById(R.id.view_rank_second);
        thirdRankView = (RankingTopThreeView) view.findViewById(R.id.view_rank_third);
        firstButton = (AppActionSmallBtn) view.findViewById(R.id.btn_ranking_first);
        secondButton = (AppActionSmallBtn) view.findViewById(R.id.btn_ranking_second);
        thirdButton = (AppActionSmallBtn) view.findViewById(R.id.btn_ranking_third);
        firstRankView.setCrown(R.drawable.icon_gold);
        secondRankView.setCrown(R.drawable.icon_silver);
        thirdRankView.setCrown(R.drawable.icon_copper);

        // Each header button gets a larger touch area, by the click-area dimen on all four sides.
        AppActionBtn.expandTouchArea(firstButton,
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area));
        AppActionBtn.expandTouchArea(secondButton,
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area));
        AppActionBtn.expandTouchArea(thirdButton,
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area));

        if (pageData != null) {
            // The ranking index is RANK_TAB_COUNT for card type 4 and the page ID otherwise.
            // bindRankData uses the same rule.
            listCard.setLoadState(pageData.mCardType == 4 ? RankingFragment.RANK_TAB_COUNT : pageData.mPageID);
        }

        listCard.setGetMore(null);
        listCard.addHeaderView(view);

        listCard.setOnStateLister(new AppListCard.OnStateListener() {

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onGetMore(AppListCard card, MiniPageData mMiniPageData) {
                // Each further page goes into the same pageData list, and the whole list is bound
                // again.
                DataServer.getRankData(context, pageData, pageData.mDataList, new DataGetListener() {

                    @Override
                    public void onGetDataSuccess() {
                        //数据请求成功,绑定UI数据
                        bindRankData();
                    }

                    @Override
                    public void onGetDataOver() {
                        //没有数据了
                        listCard.beginLoadMore();
                    }

                    @Override
                    public void onGetDataError(String error) {
                        // A network error gives a no-network toast. The GetDataOver text calls
                        // beginLoadMore, and any other error gives a service-error toast.
                        if (error.equals("com.android.volley.NetworkError")) {
                            ToastUtils.show(context, context.getString(R.string.no_network));
                        } else if (error.equals(context.getString(R.string.GetDataOver))) {
                            //没有数据了
                            listCard.beginLoadMore();
                        } else {
                            ToastUtils.show(context, context.getString(R.string.service_err));
                        }
                    }
                });
            }

            @Override
            public void onRefresh(AppListCard card, MiniPageData mMiniPageData) {

            }

        });

        // Card type 4 arrives with its data and is bound at once. Other types start with an empty
        // list, which loadDataIfEmpty later fills.
        if (pageData != null && pageData.mCardType == 4) {
            bindRankData();
        } else if (pageData != null) {
            pageData.mDataList = new ArrayList<>();
        }

    }

    /**
     * Requests the page again. The list is not cleared here.
     */
    public void refresh() {
        loadRankData();
    }

    public void loadDataIfEmpty() {
        // Requires pageData and its list to be set. Both hold after the MiniPageData constructor.
        if (pageData.mDataList.size() <= 0) {
            loadRankData();
        }
    }

    private void loadRankData() {
        DataServer.getRankData(context, pageData, pageData.mDataList, new DataGetListener() {

            @Override
            public void onGetDataSuccess() {
                //数据请求成功,绑定UI数据
                bindRankData();
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String error) {
                if (error.equals("com.android.volley.NetworkError")) {
                    ToastUtils.show(context, context.getString(R.string.no_network));
                    // Only network errors reach the listener. Other failures just show a toast.
                    if (listener != null) {
                        listener.onNetError(self);
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.service_err));
                }
            }
        });
    }

    /**
     * Goes through the apps in order and reads mRanking at the tab's index. For example, an app
     * whose entry is 2 fills the second slot. If two apps share a rank, the later one replaces the
     * earlier. A slot with no match keeps whatever it showed before.
     */
    public void bindRankData() {

        ArrayList<BaseModel> resultDataList = new ArrayList<>();
        int mRankingType = (pageData.mCardType == 4 ? RankingFragment.RANK_TAB_COUNT : pageData.mPageID);

        for (int i = 0; i < pageData.mDataList.size(); i++) {

            final AppData appData = (AppData) pageData.mDataList.get(i);
            // Every app in the list must be an AppData with mNetInfo set, or the cast or array
            // lookup fails.
            switch (appData.mNetInfo.mRanking[mRankingType]) {
                case 1:
                    //第一
                    firstRankView.setData(appData);
                    firstButton.setAppData(appData);
                    appData.setView(firstButton);
                    break;

                case 2:
                    //第二
                    secondRankView.setData(appData);
                    secondButton.setAppData(appData);
                    appData.setView(secondButton);
                    break;

                case 3:
                    //第三
                    thirdRankView.setData(appData);
                    thirdButton.setAppData(appData);
                    appData.setView(thirdButton);
                    break;

                default:
                    // Apps outside the top three keep their list order in the card.
                    resultDataList.add(appData);
                    break;
            }
        }

        // The card is given the new list and then redrawn.
        listCard.setData(resultDataList);
        listCard.refreshList();
    }

}
