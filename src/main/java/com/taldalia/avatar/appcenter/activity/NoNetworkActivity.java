/*
 * Full-screen no-network notice that closes itself once connectivity returns. A
 * CONNECTIVITY_ACTION receiver is registered for the activity's lifetime. Both broadcasts and the
 * view's retry button check NetworkUtils.isNetworkAvailable and finish when a network is present.
 * A retry without a network shows the no-network toast instead.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.view.NoNetworkView;
import com.taldalia.avatar.models.LogL;

public class NoNetworkActivity extends BaseActivity2 implements NoNetworkView.RetryListener{

    private Context mContext;
    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public void proNetWorkChanged() {
        LogL.d("NoNetworkActivity proNetWorkChanged>>>>>");
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            LogL.d("NoNetworkActivity proNetWorkChanged isNetworkAvailable>>>>>");
            finish();
        }

    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean needCatchNetworkState() {
        // Reports false. Connectivity is watched instead by the receiver registered in onCreate.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogL.d("NoNetworkActivity onCreate>>>>>");

        mContext = this;
        // The receiver is registered once here and unregistered in onDestroy, so the two calls
        // pair over the activity's life.
        registerReceiver();
        NoNetworkView view = new NoNetworkView(this);
        setContentView(view);
        view.setOnRetryListener(this);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the superclass teardown.
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        LogL.d("NoNetworkActivity registerReceiver>>");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivityContext().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LogL.d("NoNetworkActivity unregisterReceiver>>");
        getActivityContext().unregisterReceiver(receiver);
    }

    /**
     * As a field initializer, the receiver exists before onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogL.d("NoNetworkActivity BroadcastReceiver>>" + intent);
            // The filter holds only this action, so the check is a guard before the shared
            // availability test.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                proNetWorkChanged();
            }
        }
    };

    @Override
    public void retry() {
        LogL.d("NoNetworkActivity proNetWorkChanged retry>>>>>");

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            finish();
        } else {
            ToastUtils.showToast(mContext, R.string.no_network);
        }

    }
}
