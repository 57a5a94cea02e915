/*
 * Shows a user's app-usage record: a header of totals and a list of per-app details, both drawn by
 * one CollectListView. onCreate gives the view an empty UseDetailTotal and an empty detail list,
 * then starts both network requests. The view keeps those same objects, so the activity updates
 * them and asks the view to redraw rather than handing it new data. A network change reruns both
 * requests, and onDestroy drops each item's usage detail.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.UseDetailTotal;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.collect.CollectListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;
import java.util.Iterator;

public class AppUseDetailActivity extends BaseActivity2 implements View.OnClickListener {
    private final Handler H = new Handler();
    private Context mContext;

    private ImageView mBackIcon;
    private UseDetailTotal mCollectDataList;
    private ArrayList<AppData> mDetailDataList;
    private CollectListView mCycleView;

    @Override
    public String getActivityName() {
        return "用户轨迹";
    }

    @Override
    public void proNetWorkChanged() {
        getCollectTotalDataFromNet();
        getCollectDetailDataFromNet();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogL.d("AppUseDetailActivity onCreate>>>>>>");
        mContext = this;
        setContentView(R.layout.activity_app_use_detail);
        NetworkUtils.setStatusBarColor(this, R.color.colorTitleBg);
        mBackIcon = (ImageView) findViewById(R.id.TtileBackIcon);
        mBackIcon.setOnClickListener(this);
        mCycleView = (CollectListView) findViewById(R.id.CollectListView);
        mCollectDataList = new UseDetailTotal();
        mDetailDataList = new ArrayList<>();
        // These references are never replaced later, since the view reads from the same objects
        // the requests update.
        mCycleView.setUseTotalData(mCollectDataList);
        mCycleView.setUseDetailData(mDetailDataList);
        getCollectTotalDataFromNet();
        getCollectDetailDataFromNet();
    }

    private void getCollectDetailDataFromNet() {
        // Results land in a local list first and are copied into the shared list only on success,
        // so a failed request leaves the rows already shown.
        final ArrayList<AppData> detailList = new ArrayList<>();
        DataServer.getAppUseDetail(this, detailList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("AppUseDetailActivity getCollectDetailDataFromNet onGetDataSuccess>>");
                // Replaces rather than appends, so a retry after a network change does not
                // duplicate rows.
                mDetailDataList.clear();
                mDetailDataList.addAll(detailList);
                mCycleView.notifyDetailDataChanged();
            }

            @Override
            public void onGetDataOver() {
                LogL.d("AppUseDetailActivity getCollectDetailDataFromNet onGetDataOver>>");
            }

            @Override
            public void onGetDataError(String s) {
                LogL.d("AppUseDetailActivity getCollectDetailDataFromNet onGetDataError>>" + s);
                // The error arrives as a string; a case-insensitive match on Volley's NetworkError
                // class name shows the no-network view, while any other error is only logged.
                if(s.equalsIgnoreCase("com.android.volley.NetworkError")) {
                    showNoNetwork();
                }
            }
        });
    }

    private void getCollectTotalDataFromNet() {
        // The totals object itself is passed to DataServer, so on success only the header needs a
        // redraw.
        DataServer.getAppUseTotal(this, mCollectDataList, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("AppUseDetailActivity getCollectTotalDataFromNet onGetDataSuccess>>");
                mCycleView.refreshCycleHeader();
            }

            @Override
            public void onGetDataOver() {
                LogL.d("AppUseDetailActivity getCollectTotalDataFromNet onGetDataOver>>");
            }

            @Override
            public void onGetDataError(String s) {
                LogL.d("AppUseDetailActivity getCollectTotalDataFromNet onGetDataError>>" + s);
                if(s.equalsIgnoreCase("com.android.volley.NetworkError")) {
                    showNoNetwork();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        LogL.d("ClearApkFileActivity onClick>>" + v);
        if (v.equals(mBackIcon)) {
            finish();
        }
    }

    private void clearUerInfoData() {
        if (mDetailDataList == null) {
            return;
        }
        Iterator<AppData> iterator = mDetailDataList.iterator();
        while (iterator.hasNext()) {
            AppData data = iterator.next();
            // Clears each item's usage detail while keeping the items themselves in the list.
            data.mUseDetailData = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearUerInfoData();
    }
}
