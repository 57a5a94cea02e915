/*
 * Hosts a search fragment inside the activity_search_app layout. On creation it adds the fragment
 * to the RootView container and asks it to show the keyboard. It opts out of network-state
 * tracking, so its network-change hook does nothing.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.fragment.SearchFragment;

public class SearchAppActivity extends BaseActivity2 {

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "搜索";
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
        setContentView(R.layout.activity_search_app);

        initViews();
    }

    private void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchFragment fragment = new SearchFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.RootView,fragment);

        transaction.commit();

        // commit() only schedules the transaction, so this call reaches the fragment before it is
        // attached and before its views exist.
        fragment.setShowKeyboard();

    }
}
