/*
 * Activity listing apps that have updates, with one button that either starts or continues all
 * updates or pauses the running ones. updateList fetches the list from AppDataUtils.getUpdateList,
 * which also fills mUpdateResult with allChecked and totalSize. The button's label and its action
 * both follow that result. The list is rebuilt on each "DownloadManager" local broadcast and 2
 * seconds after each bulk action, and the activity closes with a toast once the list is empty. The
 * receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.common.download.d.BaseModel;
import base.common.download.e.DownloadUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class UpdateAppActivity extends BaseActivity2 implements View.OnClickListener {
	private Context mContext;
	private ImageView mBackIcon;
	private ArrayList<BaseModel> mAppDataList;
	private TextView mCountText;
	private AppListCard mUpdateAppList;
	private TextView mUpdateBtn;
	private Handler mainHandler = new Handler();
	private AppDataUtils.UpdateCheckResult mUpdateResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogL.d("UpdateAppActivity onCreate>>>>>>");
		ArrayList<AppData> list = AppDataManager.getInstance().getAppDataList();
		// When restored with no shared app list, the activity finishes without building views,
		// leaving mContext null. unregisterReceiver checks for that null.
		if (savedInstanceState != null && list == null) {
			finish();
		} else {
			setContentView(R.layout.activity_manager_update);
			mContext = this;
			mBackIcon = (ImageView) findViewById(R.id.UpdateBackIcon);
			mBackIcon.setOnClickListener(this);
			mCountText = (TextView) findViewById(R.id.UpdateMoreText);
			mUpdateAppList = (AppListCard) findViewById(R.id.UpdateAppList);
			// This list object is the one handed to the card. updateList changes its contents in
			// place and then calls refreshList, so the reference must not be replaced.
			mAppDataList = new ArrayList<BaseModel>();
			mUpdateAppList.setData(mAppDataList);
			mUpdateAppList.enableSort();
			mUpdateBtn = (TextView) findViewById(R.id.UpdateDoBtn);
			mUpdateBtn.setOnClickListener(this);
			// Created before updateList, which passes it to getUpdateList to be filled.
			mUpdateResult = new AppDataUtils.UpdateCheckResult();
			updateList();
			registerReceiver();
		}
	}


	@Override
	public String getActivityName() {
		// The same constant is also stored as mFromPage on downloads started from this page.
		return "应用更新";
	}
	@Override
	public void proNetWorkChanged() {
	}
	@Override
	public Context getActivityContext() {
		return this;
	}
	@Override
	public boolean needCatchNetworkState() {
		return false;
	}
	private void registerReceiver() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		// Each broadcast with this action triggers a full updateList.
		intentFilter.addAction("DownloadManager");
		lbm.registerReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		// nothing was registered when onCreate finished early
		if (mContext == null) {
			return;
		}
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
		lbm.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	private void updateList() {
		ArrayList<AppData> list = AppDataUtils.getUpdateList(mUpdateResult);
		// This can happen during onCreate or after any broadcast or delayed refresh, and closes
		// the page.
		if (list.size() == 0) {
			ToastUtils.showToast(mContext, R.string.manager_UpdateFinish);
			finish();
		} else {
			mAppDataList.clear();
			mAppDataList.addAll(list);
			mCountText.setText(String.valueOf(mAppDataList.size()));
			mUpdateAppList.refreshList();
			LogL.d("UpdateAppActivity updateList mIsDownAll >>>>>>"+mUpdateResult.allChecked);
			LogL.d("UpdateAppActivity updateList allSize >>>>>>"+mUpdateResult.totalSize);

			// If allChecked is set and totalSize is 0, the button is hidden. If allChecked is set
			// with a nonzero size, it shows the pause label. Otherwise it shows the update-all
			// text with the formatted total size.
			if(mUpdateResult.allChecked){
				if(mUpdateResult.totalSize==0){
					mUpdateBtn.setVisibility(View.GONE);
				}else{
					mUpdateBtn.setVisibility(View.VISIBLE);
					mUpdateBtn.setText(R.string.manager_UpdatePause);
				}
			}else{
				mUpdateBtn.setVisibility(View.VISIBLE);
				String userText=String.format(getString(R.string.manager_UpdateAll),StringUtils.formatSize(mUpdateResult.totalSize));
				mUpdateBtn.setText(userText);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackIcon)) {
			finish();
		} else if (v.equals(mUpdateBtn)) {
			// The same flag that chose the label in updateList picks the action, so the label and
			// the action agree.
			if (mUpdateResult.allChecked) {
				pauseAllApp();
			} else {
				updateAllApp();
			}
		}
	}

	private void updateAllApp() {
		LogL.d("UpdateAppActivity updateAllApp>>>>>>");
		// The button stays disabled until the delayed refresh re-enables it, so taps within those
		// 2 seconds do nothing.
		mUpdateBtn.setEnabled(false);
		ArrayList<BaseModel> list = new ArrayList<BaseModel>();
		list.addAll(mAppDataList);
		for (BaseModel model : list) {
			// Models in state 12 are continued and those in state 14 are started fresh, marked as
			// updates from this page. Models in any other state are left alone.
			if (((AppData) model).mState == 12) {
				LogL.d("UpdateAppActivity updateAllApp continueDownload>>>>>>"+((AppData) model).mApkName);
				DownloadUtils.continueDownload(mContext, (AppData)model);
			} else if (((AppData) model).mState == 14) {
				LogL.d("UpdateAppActivity updateAllApp startDownload>>>>>>"+((AppData) model).mApkName);
				((AppData) model).mFromBanner=false;
				((AppData) model).mFromPage=getActivityName();
				((AppData) model).mIsUpdate=true;
				DownloadUtils.startDownload(mContext, (AppData)model,false,true);
			}
		}

		// After 2000 ms the list and button state are recomputed from the new download states, and
		// the button is enabled again.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogL.d("UpdateAppActivity updateAllApp mUpdateBtn.setEnabled(true)>>>>>>");
				updateList();
				mUpdateBtn.setEnabled(true);
			}
		}, 2000);
	}

	private void pauseAllApp() {
		LogL.d("UpdateAppActivity pauseAllApp>>>>>>");
		mUpdateBtn.setEnabled(false);
		ArrayList<BaseModel> list = new ArrayList<BaseModel>();
		list.addAll(mAppDataList);
		for (BaseModel model : list) {
			// Only models in state 11 are paused.
			if (((AppData)model).mState == 11) {
				DownloadUtils.pauseDownload(mContext, (AppData)model);
				LogL.d("UpdateAppActivity pauseAllApp pauseDownload>>>>>>"+((AppData) model).mApkName);
			}
		}

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogL.d("UpdateAppActivity pauseAllApp mUpdateBtn.setEnabled(true)>>>>>>");
				updateList();
				mUpdateBtn.setEnabled(true);
			}
		}, 2000);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast rebuilds the list, which may finish the activity when no
			// updates remain.
			updateList();
		}
	};
}
