/*
 * Builds the top page: an app list card whose header holds a banner and four navigation buttons,
 * filled by three parallel server requests. mHotDataGetting counts the outstanding requests.
 * startGetHotPageAgain starts all three only when the count is 0 and sets it to 3, and each
 * request's onGetDataOver or onGetDataError decrements it, so a refresh from onCreateView or from
 * a network change is skipped while one is still running. The app list is shown through
 * clearInstallApp, which hides installed apps until the card reports the end of the data and
 * requests more pages while too few remain visible. Scroll state reported by the card toggles
 * banner auto-swapping and the activity's status bar.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.common.download.d.BaseModel;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.BannerData;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.NavigationBtn;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.appcenter.view.banner.BannerView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class TopFragment extends BaseNamedFragment implements AppListCard.OnStateListener{

    private Context mContext;
    private View mHeaderView;
    private BannerView mBannerView;
    private NavigationBtn mNavigationBtn1, mNavigationBtn2, mNavigationBtn3, mNavigationBtn4;
    private AppListCard mCardListLay;
    private ArrayList<BannerData> mBannerDataList = new ArrayList<>();
    /**
     * Every app fetched so far, with pages appended in order; the card is shown mAppDataShowList,
     * the filtered list that clearInstallApp rebuilds from this one.
     */
    private ArrayList<BaseModel> mAppDataList = new ArrayList<>();
    private ArrayList<BaseModel> mAppDataShowList = new ArrayList<>();
    private ArrayList<SubPageData> mNavDataList = new ArrayList<>();
    /**
     * Number of the three page requests still outstanding, where 0 means idle; onGetDataSuccess
     * alone does not decrement it.
     */
    private int mHotDataGetting = 0;
    private final Handler H = new Handler();


    public TopFragment() {
        LogL.d("MainTopFragment MainTopFragment >>");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogL.d("MainTopFragment onCreateView>>");
        mContext = getContext();
        initView(inflater, container);
        startGetHotPageAgain();
        LogL.d("MainTopFragment onCreateView>>" + this.mRootView);
        return mRootView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        LogL.d("MainTopFragment initView>> mRootView>>" + this.mRootView);
        // The header and the card are wired once; later onCreateView calls reuse mRootView.
        if (this.mRootView == null) {
            LogL.d("MainTopFragment initView>> inflater.inflate");
            mRootView = inflater.inflate(R.layout.fragment_main_top, container, false);
            mCardListLay = (AppListCard) mRootView.findViewById(R.id.AppListCardLay);
            mCardListLay.setGetMore(null);
            mCardListLay.setOnStateLister(this);
            // Inflated without a parent and added to the card as a header, so it scrolls with the
            // list; onStateChanged reads its top to tell whether it has scrolled past.
            mHeaderView = inflater.inflate(R.layout.view_top_app_list_header, null,false);
            mBannerView = (BannerView) mHeaderView.findViewById(R.id.TopBanner);
            mBannerView.setIfSwap(true);
            mBannerView.setIfShowInfo(false);
            mNavigationBtn1 = (NavigationBtn) mHeaderView.findViewById(R.id.NavigationBtn1);
            mNavigationBtn2 = (NavigationBtn) mHeaderView.findViewById(R.id.NavigationBtn2);
            mNavigationBtn3 = (NavigationBtn) mHeaderView.findViewById(R.id.NavigationBtn3);
            mNavigationBtn4 = (NavigationBtn) mHeaderView.findViewById(R.id.NavigationBtn4);

            // The default images and names at DataServer indices 0 to 3 stay on the buttons until
            // startGetNavBtn succeeds.
            mNavigationBtn1.setDefaultContent(DataServer.mNavDefaultImg[0], DataServer.mNavDefaultName[0]);
            mNavigationBtn2.setDefaultContent(DataServer.mNavDefaultImg[1], DataServer.mNavDefaultName[1]);
            mNavigationBtn3.setDefaultContent(DataServer.mNavDefaultImg[2], DataServer.mNavDefaultName[2]);
            mNavigationBtn4.setDefaultContent(DataServer.mNavDefaultImg[3], DataServer.mNavDefaultName[3]);

            mCardListLay.addHeaderView(mHeaderView);
        }
        return this.mRootView;
    }

    private void startGetHotPage() {
        mBannerDataList = new ArrayList<>();
        mAppDataList = new ArrayList<>();
        mNavDataList = new ArrayList<>();
        mHotDataGetting = 3;
        DataServer.getHotPageDataAf(mBannerDataList, mAppDataList, mNavDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                mBannerView.bindBannerData(mBannerDataList);

                mNavigationBtn1.setData(mNavDataList.get(0));
                mNavigationBtn2.setData(mNavDataList.get(1));
                mNavigationBtn3.setData(mNavDataList.get(2));
                mNavigationBtn4.setData(mNavDataList.get(3));

                mCardListLay.setData(mAppDataList);
                mHotDataGetting = 0;
            }

            @Override
            public void onGetDataOver() {
                mHotDataGetting = 0;
            }

            @Override
            public void onGetDataError(String errMsg) {
                if (getActivity() != null) {
                    if (errMsg.equals("com.android.volley.NetworkError")) {
                        ToastUtils.showToast(mContext, getString(R.string.no_network));
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.service_err));
                    }
                }
                mHotDataGetting = 0;
            }
        });
    }

    private void startGetBanner() {
        // Fills mBannerDataList in place; it is the same list that startGetHotPageAgain cleared.
        DataServer.getHotPageBannerReal(mContext, mBannerDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("startGetBanner onGetDataSuccess>>>>");
                mBannerView.bindBannerData(mBannerDataList);
            }

            @Override
            public void onGetDataOver() {
                mHotDataGetting--;
            }

            @Override
            public void onGetDataError(String errMsg) {
                mHotDataGetting--;
            }
        });
    }

    private void startGetNavBtn() {
        DataServer.getHotPageNavReal(mContext, mNavDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("startGetNavBtn onGetDataSuccess>>>>");
                // mNavDataList needs at least four entries, since each button takes the item at
                // its own index.
                mNavigationBtn1.setData(mNavDataList.get(0));
                mNavigationBtn2.setData(mNavDataList.get(1));
                mNavigationBtn3.setData(mNavDataList.get(2));
                mNavigationBtn4.setData(mNavDataList.get(3));
            }

            @Override
            public void onGetDataOver() {
                mHotDataGetting--;
            }

            @Override
            public void onGetDataError(String errMsg) {
                mHotDataGetting--;
            }
        });
    }

    private void startGetAppList() {
        DataServer.getHotPageAppReal(mContext, mAppDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("startGetAppList onGetDataSuccess>>>>");
                // Rebuilds mAppDataShowList from mAppDataList before handing it to the card.
                clearInstallApp();
                mCardListLay.setData(mAppDataShowList);
            }

            @Override
            public void onGetDataOver() {
                mHotDataGetting--;
            }

            @Override
            public void onGetDataError(String errMsg) {
                if (getActivity() != null) {
                    if (errMsg.equals("com.android.volley.NetworkError")) {
                        ToastUtils.showToast(mContext, getString(R.string.no_network));
                        ((MainPageActivity) (TopFragment.this.getActivity())).showNoNetwork();
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.service_err));
                    }
                }
                mHotDataGetting--;
            }
        });
    }

    private void startGetHotPageAgain(){
        LogL.d("MainTopFragment startGetHotPageAgain >>>>" + mHotDataGetting);
        // For example, with three requests started and two finished the count is 1, so a network
        // change now does nothing; only at 0 are the lists cleared and all three requests
        // restarted.
        if(mHotDataGetting == 0){
            // The lists are cleared rather than replaced, so the objects passed to DataServer and
            // bound to the views stay the same instances.
            mBannerDataList.clear();
            mNavDataList.clear();
            mAppDataList.clear();
            mHotDataGetting = 3;
            startGetBanner();
            startGetNavBtn();
            startGetAppList();
        }
    }

    @Override
    public void onGetMore(AppListCard cardList, MiniPageData pageData) {
        LogL.d("MainTopFragment onGetMore>>");
        // Appends the next page to mAppDataList; the card is only refreshed, because
        // clearInstallApp refills mAppDataShowList in place.
        DataServer.getHotPageAppData(mContext, mAppDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("MainTopFragment onGetMore onGetDataSuccess>>");
                clearInstallApp();
                mCardListLay.refreshList();
            }

            @Override
            public void onGetDataOver() {
                // Reached when there is no more data; beginLoadMore is also called when the error
                // text equals the GetDataOver string.
                mCardListLay.beginLoadMore();
            }

            @Override
            public void onGetDataError(String errMsg) {
                if (getActivity() != null) {
                    if (errMsg.equals("com.android.volley.NetworkError")) {
                        ToastUtils.showToast(mContext, getString(R.string.no_network));
                    } else if(errMsg.equals(mContext.getString(R.string.GetDataOver))){
                        mCardListLay.beginLoadMore();
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.service_err));
                    }
                }
                LogL.d("MainTopFragment onGetMore onGetDataError>>" + errMsg);
            }
        });
    }

    @Override
    public void onRefresh(AppListCard cardList, MiniPageData pageData) {
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 stops the banner swapping and 0 resumes it, while other values leave it alone;
        // the status bar changes once the header's top has scrolled above 0.
        if(state == 1){
            mBannerView.setIfSwap(false);
        }else if(state == 0){
            mBannerView.setIfSwap(true);
        }
        ((MainPageActivity) getActivity()).changedStatusBar(mHeaderView.getTop() < 0);
    }

    public void clearInstallApp(){
        // nonInst collects installed apps that are current (no update info and an installed
        // version at least the server's), and hasInstAndUpdate collects installed apps that are
        // older or have an update.
        ArrayList<BaseModel> nonInst = new ArrayList<>();
        ArrayList<BaseModel> hasInstAndUpdate = new ArrayList<>();
        mAppDataShowList.clear();
        // Items that are not AppData and apps that are not installed keep their original order at
        // the front.
        for(BaseModel item : mAppDataList){
            if(item instanceof AppData){
                if(((AppData) item).mInstallInfo == null){//没安装的app
                    mAppDataShowList.add(item);
                }else{
                    if(((AppData) item).mUpdateInfo == null && ((AppData) item).mInstallInfo.mVersion >= ((AppData) item).mNetInfo.mVersion){ //安装了并且没有更新的app
                        nonInst.add(item);
                    }else{
                        hasInstAndUpdate.add(item);
                    }
                }
            }else{
                mAppDataShowList.add(item);
            }
        }
        // Installed apps are shown only after the last page, updatable ones before current ones.
        // For example, with A not installed, B installed at v3 with server v3, and C installed at
        // v2 with server v3, the list is [A] before the end and [A, C, B] at the end.
        if(mCardListLay.getEnd()){
            mAppDataShowList.addAll(hasInstAndUpdate);
            mAppDataShowList.addAll(nonInst);
        }
        // Too few visible items trigger another page. For example, a page of 20 with 6 installed
        // leaves 14, so onGetMore runs. Its success calls this again, so loading repeats until
        // more than 15 show or the card reports the data's end.
        if(mAppDataShowList.size() <= 15 && !mCardListLay.getEnd()){
            onGetMore(mCardListLay, null);
        }
    }

    @Override
    public void proNetWorkChanged() {
        startGetHotPageAgain();
    }
}
