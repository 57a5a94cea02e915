/*
 * Shows the details of one app. onCreate reads the package name from the intent, gets its AppData
 * from AppDataManager, binds the views and starts the detail fetch. On success, initData fills the
 * name, size, award, version and description, icon, screenshots, related apps, category label and
 * install button from the fetched AppDetailData. A network error shows a toast and the no-network
 * view, and proNetWorkChanged runs the fetch again. Tapping the category label opens that
 * category's sub-page, tapping a screenshot opens the preview, and each pause logs an event for
 * the package.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.jason.AppCate4AppDetail;
import com.taldalia.avatar.appcenter.jason.AppCate4Show;
import com.taldalia.avatar.appcenter.jason.AppIcon4AppDetail;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppDetailData;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.appcenter.view.AppActionBigBtn;
import com.taldalia.avatar.appcenter.view.AppDetailExpandView;
import com.taldalia.avatar.appcenter.view.AwardDetailView;
import com.taldalia.avatar.appcenter.view.CategoryLabelView;
import com.taldalia.avatar.appcenter.view.PageTitleView;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the title bar's listener: onBack closes the page and onSearch does nothing, and the
 * search control is hidden in initViews.
 */
public class AppDetailPageActivity extends BaseActivity2 implements PageTitleView
        .OnTitleActionListener {

    private String mPackageName;
    private AppData mAppData;
    /**
     * Replaced by a new object at the start of each fetch and filled by DataServer before initData
     * reads it.
     */
    private AppDetailData mDetailData;
    private Context mContext;

    private NetworkImageView mAppIconLarge;
    private LinearLayout mAppImgLayout;
    private TextView mAppName;
    private TextView mAppSize;

    private LinearLayout mAppDetailCategoryLabel;
    private LinearLayout mRewardLayout;

    private AppListCard mRelatedAppList;
    private AppDetailExpandView mAppDetailExpand;
    private AppActionBigBtn mInstallBtn;

    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public void proNetWorkChanged() {

        getDetailData();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // The InBanner extra, false when absent, switches CollectUtils on or off before onPause
        // logs anything.
        CollectUtils.setEnabled(getIntent().getBooleanExtra("InBanner",false));

        setContentView(R.layout.activity_app_detail_page);

        mPackageName = getIntent().getStringExtra("PackageName");
        // initData and the install button use mAppData and its mNetInfo without checks, so the
        // lookup must return an object with both set.
        mAppData = AppDataManager.getInstance().obtainAppData(getIntent().getStringExtra
                ("PackageName"));
        initViews();
    }

    private void initViews() {

        mAppDetailCategoryLabel = (LinearLayout) findViewById(R.id
                .view_app_detail_category_label_layout);

        mAppImgLayout = (LinearLayout) findViewById(R.id.appImgLayout);
        mRelatedAppList = (AppListCard) findViewById(R.id.appListCard_relatedApp);
        mAppIconLarge = (NetworkImageView) findViewById(R.id.icon_app_detail);
        mAppDetailExpand = (AppDetailExpandView) findViewById(R.id
                .view_app_detail_expand_layout);
        mInstallBtn = (AppActionBigBtn) findViewById(R.id.btn_install);
        mAppName = (TextView) findViewById(R.id.tv_detail_app_name);
        mAppSize = (TextView) findViewById(R.id.tv_detail_app_size);
        mRewardLayout = (LinearLayout) findViewById(R.id.rewardViewLayout);

        PageTitleView title = (PageTitleView) findViewById(R.id.view_app_detail_title);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();
        title.hideSearch();
        title.setTitleName(getString(R.string.app_detail));
        title.setActionListener(this);

        // Views are only bound here; their content arrives in initData once the fetch succeeds.
        getDetailData();
    }

    private void initData() {

        setAppData(mAppData.mApkName, mAppData.mNetInfo.mApkSize);

        // An award view is added only when the award point or the award type is nonzero.
        if (mDetailData.mAwardPoint != 0 || mDetailData.mAwardType != 0) {

            AwardDetailView award = new AwardDetailView(AppDetailPageActivity.this, mDetailData);
            mRewardLayout.addView(award);

        }

        // Only the part of mUpdateTime before the first space is shown; with no space the whole
        // string passes through.
        String[] subStr = mDetailData.mUpdateTime.split(" ");
        mAppDetailExpand.setDetailInfo(mDetailData.mVersionName, subStr[0], mDetailData
                .mDescription);

        ArrayList<String> previewUrls = new ArrayList<>();
        AppIcon4AppDetail icon = null;
        // Images of type icon set the large icon, so with several the last one wins; screenshots
        // keep their order; other types are skipped.
        if(mDetailData.mImages != null) {
            for (Iterator<AppIcon4AppDetail> it = mDetailData.mImages.iterator(); it.hasNext(); ) {

                icon = it.next();

                if (icon.type.equals("icon")) {
                    setIcon(icon.url);
                } else if (icon.type.equals("screenshot")) {
                    previewUrls.add(icon.url);
                }
            }
        }
        setPreviewPicture(previewUrls);

        // The card's height is set to one appListCard_height per related app, e.g. three apps give
        // three times that dimension, so the card is as tall as its rows.
        if (mDetailData.mBoundApps != null && mDetailData.mBoundApps.size() > 0) {

            int height = getResources().getDimensionPixelOffset(R.dimen.appListCard_height);
            mRelatedAppList.getLayoutParams().height = height * mDetailData
                    .mBoundApps.size();
            mRelatedAppList.setData(mDetailData.mBoundApps);
            mRelatedAppList.refreshList();
        } else {

            // With no related apps, the card and its title, headline and divider are all hidden.
            mRelatedAppList.setVisibility(View.GONE);
            findViewById(R.id.tv_app_detail_relatedApp).setVisibility(View
                    .GONE);
            findViewById(R.id.appListCard_relatedApp_headline).setVisibility(View.GONE);
            findViewById(R.id.view_app_detail_divider).setVisibility(View.GONE);
        }

        // The same start dimension is used for both side margins of the label.
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, getResources()
                .getDimensionPixelOffset(R.dimen.detail_category_label_height));
        mLp.setMargins(getResources().getDimensionPixelOffset(R.dimen
                .detail_category_label_margin_start), 0, getResources().getDimensionPixelOffset(R
                .dimen.detail_category_label_margin_start), 0);

        if (mDetailData.mCate != null) {
            CategoryLabelView label = new CategoryLabelView(AppDetailPageActivity.this);
            label.setLayoutParams(mLp);
            label.setLabel(mDetailData.mCate.name, 0);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sub-page is built from the parent category, and the position picks this
                    // category's entry: convert2TypeData puts an extra entry at index 0, so the
                    // k-th subcategory, counted from 0, sits at k+1, which is the value
                    // countCatePosition returns.
                    StartActivity2.startSubPage(mContext, convert2TypeData(mDetailData.mCate
                            .parentCate), countCatePosition(mDetailData.mCate));
                }
            });
            mAppDetailCategoryLabel.addView(label);
        }

        // 初始化安装按钮
        mInstallBtn.setAppData(mAppData);
        // The button and the AppData are linked both ways: the button is given the data and the
        // data is given the button as its view.
        mAppData.setView(mInstallBtn);
    }

    /**
     * 根据URL设置应用预览截图
     *
     * @param previewUrls 截图URL数组
     */
    public void setPreviewPicture(final ArrayList<String> previewUrls) {

        // An empty list leaves the layout's existing children in place; otherwise they are removed
        // before the screenshots are added.
        if (previewUrls.size() > 0) {
            mAppImgLayout.removeAllViews();
            for (int i = 0; i < previewUrls.size(); i++) {
                NetworkImageView img = new NetworkImageView(this);
                LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(getResources()
                        .getDimensionPixelOffset(R.dimen.detail_preview_width), getResources()
                        .getDimensionPixelOffset(R.dimen.detail_preview_height));
                // The first image has the margin on both sides and the rest only on the end, so
                // the row opens with one gap and every image is followed by one.
                if (i == 0) {
                    mLp.setMargins(getResources().getDimensionPixelOffset(R.dimen
                            .detail_preview_margin_start), 0, getResources()
                            .getDimensionPixelOffset(R.dimen.detail_preview_margin_start), 0);
                } else {
                    mLp.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen
                            .detail_preview_margin_start), 0);
                }
                img.setLayoutParams(mLp);
                img.setImageUrl(previewUrls.get(i), ImageCacheManager.getInstance()
                        .getImageLoader(true));
                // Final copy of i for the click listener, which opens the preview at this
                // screenshot's index in the full list.
                final int b = i;
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StartActivity2.startAppScreenPreview(AppDetailPageActivity.this,
                                previewUrls, b);
                    }
                });
                mAppImgLayout.addView(img);
            }
        }
    }

    private void setAppData(String name, String type) {
        mAppName.setText(name);
        mAppSize.setText(type);
    }

    private void setIcon(String url) {

        mAppIconLarge.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader(true));

    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {

    }

    private void getDetailData() {
        // A new object per fetch, so a retry after a network change does not mix its results with
        // those of an earlier call.
        mDetailData = new AppDetailData();
        DataServer.getAppDetailData(this, mPackageName, mAppData, mDetailData,
                new DataGetListener() {
                    @Override
                    public void onGetDataSuccess() {
                        initData();
                    }

                    @Override
                    public void onGetDataOver() {

                    }

                    @Override
                    public void onGetDataError(String err) {
                        // Only an error whose message is the Volley NetworkError class name also
                        // brings up the no-network view.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getIntent().getBooleanExtra("InBanner",false)){

        }
        // Logs an event for this package each time the page pauses, not only when it closes.
        CollectUtils.logEvent(mContext,"",mPackageName);
    }

    /**
     * Builds a sub-page of card type 0 from a category. With subcategories, its mini-page list
     * starts with an entry named 全部 that has ID 0 and the category's own tag, followed by one
     * entry per subcategory. Every entry has card type 5 and the category's name as mSuperName.
     * With no subcategories the list stays empty.
     */
    private SubPageData convert2TypeData(AppCate4Show cate) {

        SubPageData data = new SubPageData();

        data.mMiniDataList = new ArrayList<>();
        data.mCardType = 0;
        data.mPageName = cate.name;
        data.mCardImgUrl = cate.icon;
        data.mTag = cate.tag;

        if(cate.subCates!= null && cate.subCates.size() > 0) {
            MiniPageData miniData = new MiniPageData();
            miniData.mCardType = 5;
            miniData.mPageID = 0;
            miniData.mPageName = "全部";
            miniData.mSuperName = data.mPageName;
            miniData.mTag = data.mTag;
            data.mMiniDataList.add(miniData);

            for (AppCate4Show subCate : cate.subCates) {

                miniData = new MiniPageData();
                miniData.mCardType = 5;
                miniData.mPageID = subCate.id;
                miniData.mPageName = subCate.name;
                miniData.mSuperName = data.mPageName;
                miniData.mTag = subCate.tag;
                data.mMiniDataList.add(miniData);
            }
        }

        return data;
    }

    /**
     * Returns the 1-based position, within its parent's subcategories, of the one whose name
     * matches cate's; e.g. names A, B, C and cate B give 2. With no match the loop runs out and
     * the result is the list's size.
     */
    private int countCatePosition(AppCate4AppDetail cate){

        int i = 0;
        for (AppCate4Show c :
                cate.parentCate.subCates) {

            i+=1;
            if(c.name.equals(cate.name)){
                break;
            }
        }
        return i;
    }

}
