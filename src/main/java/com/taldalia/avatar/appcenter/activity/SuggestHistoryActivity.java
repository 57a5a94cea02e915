/*
 * Shows the suggestion history screen, which here consists only of a title bar from
 * activity_suggest_record. initViews sets the title text, hides the search action and registers
 * the activity as the title listener. As a result, the back action finishes the page and onSearch
 * has nothing to do.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.view.PageTitleView;

public class SuggestHistoryActivity extends BaseActivity2 implements PageTitleView.OnTitleActionListener {
    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public boolean needCatchNetworkState() {
        return false;
    }

    @Override
    public void proNetWorkChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_record);

        initViews();
    }

    private void initViews() {
        PageTitleView mTitleView = (PageTitleView) findViewById(R.id.view_suggest_record_title);

        mTitleView.setTitleName(getString(R.string.master_ranking_suggest_history));
        mTitleView.hideSearch();
        // Registering this activity is what routes the title bar's back action to onBack.
        mTitleView.setActionListener(this);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {

    }
}
