/*
 * Usage statistics screen built on AppListCard2: a ring chart header and a column header above a
 * list of per-app usage rows. Total data goes to the ring header and per-app data goes to the list
 * adapter. Each needs its own call, refreshCycleHeader or notifyDetailDataChanged, before it
 * shows. The paging, refresh, scroll and click hooks of the base class do no work here.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.UseDetailTotal;
import com.taldalia.avatar.appcenter.view.applist.AppListCard2;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * 使用统计预览界面
 */
public class CollectListView extends AppListCard2 {
    /**
     * This is only assigned in createAdapter, so setUseDetailData and notifyDetailDataChanged
     * depend on that having run.
     */
    private CollectListAdapter listAdapter;
    private CollectCycleView cycleHeader;

    public CollectListView(Context context) {
        this(context, null);
    }

    public CollectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        cycleHeader = new CollectCycleView(context);
        // Headers appear in the order they are added, so the ring chart sits above the column
        // header.
        this.addHeaderView(cycleHeader);
        this.addHeaderView(new CollectListHeader(context));
    }

    public void setUseTotalData(UseDetailTotal data) {
        cycleHeader.setCycleViewData(data);
    }

    public void setUseDetailData(ArrayList<AppData> data) {
        listAdapter.setApps(data);
    }

    public void refreshCycleHeader() {
        cycleHeader.refresh();
    }

    public void notifyDetailDataChanged() {
        LogL.d("CollectListView notifyDetailDataChanged>>");
        listAdapter.notifyDataSetChanged();
        setGettingMode(false);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollIdle() {

    }

    @Override
    public BaseAdapter createAdapter(Context context) {
        // The adapter is created once and returned again on later calls.
        if (listAdapter == null) {
            listAdapter = new CollectListAdapter(context);
        }
        return listAdapter;
    }

    @Override
    public boolean onRefresh2() {
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean handleScrollState(int lastItem) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
