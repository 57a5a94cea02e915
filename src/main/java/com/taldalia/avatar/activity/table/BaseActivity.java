/*
 * Base for the table activities: it hides the action bar, sets the window mode and closes its
 * activities together when screen density changes. Density is saved to the "data" preferences on
 * pause and reset to 0 on destroy. On create, a nonzero saved value that differs from the current
 * density finishes the activity and broadcasts a finish action. Each registered instance answers
 * that broadcast by finishing and rebroadcasting it.
 */
package com.taldalia.avatar.activity.table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import base.utils.NetworkUtils;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    private SharedPreferences mSharedPreferencesForTable;
    private SharedPreferences.Editor mEditor;
    private float mDensity = 0;
    private float mLastDensity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        // Must run before onPause or onDestroy use mEditor, since this is the only place the
        // editor is created.
        checkIfScreenDensityIsChanged();
        
	    IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intent.addAction("com.taldalia.avatar.activity.table.finishApps");
        registerReceiver(mReceiver, intent);
        NetworkUtils.initWindow(getWindow());
        NetworkUtils.setWindowMode(getWindow(), true);
    }

    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mEditor.putFloat("densityForTable", mDensity);
		mEditor.commit();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Zero marks that no density is saved, so the next onCreate skips the comparison.
    	mEditor.putFloat("densityForTable", 0);
    	mEditor.commit();
        unregisterReceiver(mReceiver);
    }
    
    private void checkIfScreenDensityIsChanged() {
    	mDensity = getResources().getDisplayMetrics().density;
		mSharedPreferencesForTable = getSharedPreferences("data", MODE_PRIVATE);
		mEditor = mSharedPreferencesForTable.edit();
		mLastDensity = mSharedPreferencesForTable.getFloat("densityForTable",
				0);
		// Example: a saved 2.0 against a current 3.0 finishes and broadcasts. A saved 0, as on
		// first start or after onDestroy, changes nothing.
		if (mDensity != mLastDensity && mLastDensity != 0) {
        	finish();
        	Intent broadcastfinish = new Intent();
        	broadcastfinish.setAction("com.taldalia.avatar.activity.table.finishApps");
        	sendBroadcast(broadcastfinish);
        }
    }

    private BroadcastReceiver mReceiver=new BroadcastReceiver(){
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED) || intent.getAction().equals("com.taldalia.avatar.activity.table.finishApps")) {
            	// An instance that is already finishing returns here without rebroadcasting, so
            	// the chain of broadcasts ends once each instance has finished.
            	if (isFinishing()) {
            		return;
            	}
            	finish();
            	Intent broadcastfinish = new Intent();
            	broadcastfinish.setAction("com.taldalia.avatar.activity.table.finishApps");
            	context.sendBroadcast(broadcastfinish);
            }
        }
    	
    };
}
