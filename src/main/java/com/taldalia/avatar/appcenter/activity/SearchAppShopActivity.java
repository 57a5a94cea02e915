/*
 * Opens a search page with a keyword already filled in. onCreate reads the keyword from the
 * launching intent, then initViews passes it to a new MainSearchFragment and adds that fragment to
 * the RootView container.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.fragment.MainSearchFragment;

public class SearchAppShopActivity extends BaseActivity2 {

    private String mKeyWord;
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

        // Callers must put the keyword under this exact key. If the extra is missing, mKeyWord is
        // null and that null is passed on to the fragment.
        mKeyWord = getIntent().getStringExtra("KEYWOED");

        initViews();
    }

    private void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainSearchFragment fragment = new MainSearchFragment();
        // The keyword is handed over before the transaction is created, so the fragment has it by
        // the time it is attached.
        fragment.setKeyWord(mKeyWord);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.RootView,fragment);

        transaction.commit();

    }
}
