/*
 * Abstract base activity that, on creation, starts app initialization when AppDataManager is not
 * ready yet and then sets up the window and status bar. On resume and pause it reports analytics
 * and page entry or exit under the name the subclass returns, skipping the page report when that
 * name is empty. Subclasses supply the name, a context and a network-change hook. showNoNetwork
 * opens NoNetworkActivity and sets a flag, so the next onResume calls proNetWorkChanged once.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import base.utils.NetworkUtils;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.untils.AppInitializer;
import com.taldalia.avatar.appcenter.untils.AnalyticsHelper;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.models.LogL;

public abstract class BaseActivity2 extends FragmentActivity{
	public static String NETWORK_CHANGED="BaseActivityNetworkChaned";
	private Handler handler=new Handler();
	private boolean showNoNetworkFlag=false;

	public abstract String getActivityName();
	public abstract void proNetWorkChanged();
	public abstract Context getActivityContext();
	public abstract boolean needCatchNetworkState();

	public void showNoNetwork(){
		Intent nn=new Intent(getActivityContext(),NoNetworkActivity.class);
		getActivityContext().startActivity(nn);
		// The onResume that follows the return from NoNetworkActivity sees this flag, calls
		// proNetWorkChanged once and clears it.
		showNoNetworkFlag=true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		LogL.d("BaseActivity onKeyDown>>"+keyCode);
		switch (keyCode) {
		// Back finishes the activity and consumes the event. Every other key falls through to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result=true;
			break;
		}
		if(result){
			return result;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogL.d("BaseActivity onCreate savedInstanceState>>>" + savedInstanceState);
		// Initialization starts from whichever activity is created first while the shared data is
		// still not ready.
		if(AppDataManager.getInstance().ready==false){
			AppInitializer.startInit(this, null);
		}
		NetworkUtils.initWindow(getWindow());
		NetworkUtils.setStatusBarMode(this,true,false);
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.trackResume(this);
		// getActivityName must not return null, since equals is called on it. Returning an empty
		// string opts a page out of page collection.
		if(!getActivityName().equals("")){
			CollectUtils.setNewPage(this, getActivityName());
		}
	    if(showNoNetworkFlag){
	    	proNetWorkChanged();
	    	showNoNetworkFlag=false;
	    }
	}
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.trackPause(this);
		// Pairs with the setNewPage call in onResume under the same name.
		if(!getActivityName().equals("")){
			CollectUtils.quitPage(this, getActivityName());
		}
	}
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	
	}

	private void showMessage(final BaseActivity2 activity, final String title) {
		if (!TextUtils.isEmpty(title)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity.getBaseContext(), title,
							Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogL.d("BaseActivity onSaveInstanceState>>");
	}
}
