/*
 * Manager page showing a user header, tool entries that open other screens, and an update row with
 * up to five icons. onResume reads the cached user info and posts MSG_UPDATE_USER. It also calls
 * getUpdateInfo, which reads a shared state in AppDataManager and then starts
 * AppDataUtils.checkUpdates (state 0), waits (state 1) or reuses a finished result (state 2). The
 * update callbacks set that state and mUpdateAppList, then post MSG_UPDATE_APP. MainManagerHandler
 * routes both messages to updateUserInfo and updateApp, so all view changes run on the handler's
 * looper thread.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.utils.PackageUtils2;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.UserInfoData;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.appcenter.untils.UserInfoCache;
import com.taldalia.avatar.models.LogL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 管理页Fragment
 */
public class MainManagerFragment extends BaseNamedFragment implements View.OnClickListener, AppDataUtils.UpdateCallback {

	private Context mContext;
	private RelativeLayout mManagerUserLay; // 用户头像信息Layout

	private LinearLayout mTrajectoryIcon; // 用户详情按钮
	private LinearLayout mUserRankIcon; // 排行榜按钮
	private LinearLayout mExchangeStoreIcon; // 兑换商城Icon按钮

	private NetworkImageView mUserHeadImg; // 用户头像
	private TextView mUserNameTv; // 用户昵称
	private LinearLayout mUserInfoLay;
	private TextView mUserInfoTv; // 用户金币数

	private LinearLayout mAppStartLine; // 应用启动Layout
	private LinearLayout mClearCacheLine; // 清理缓存Layout
	private LinearLayout mDownloadLine; // 下载管理Layout
	private LinearLayout mUninstallLine; // 应用卸载Layout
	private LinearLayout mClearFileLine; // 文件清理Layout
	
	/**
	 * A null list means no list is known yet; updateApp then builds one from AppDataManager's app
	 * data.
	 */
	private ArrayList<AppData> mUpdateAppList; // 需要更新App列表
	private LinearLayout mManagerLineUpLay; // 应用更新Layout
	private TextView mUpdateAppCount; // 更新App数量
	private TextView mManagerUpTip; // 更新App显示提示
	private LinearLayout mRewardLine; // 我的奖励Layout
	/**
	 * Five fixed slots; updateApp hides all of them, then shows only the first min(size, 5).
	 */
	private ImageView[] mUpAppIcons; // 更新App显示图标Buf

	private UserInfoData mUserInfoData; // 用户信息数据结构

	private static final int MSG_UPDATE_USER = 100; // 更新用户信息消息ID
	private static final int MSG_UPDATE_APP = 101; // 应用更新消息ID

	/**
	 * Created along with the fragment, so it is bound to the looper of the thread that constructs
	 * it; a message arriving after the fragment has been collected is dropped.
	 */
	private final Handler H = new MainManagerHandler(this); // 消息处理类

	private static final int CODE_AWARD_PAGE = 0;
	private static final int CODE_USE_TRAJECTORY_PAGE = 1;
	private static final int CODE_USER_RANK_PAGE = 2;
	private static final int CODE_EXCHANGE_STORE_PAGE = 3;
	private static final int CODE_USER_INFO_PAGE = 4;

	/**
	 * 定义消息处理类，防止内存泄露
	 */
	private static class MainManagerHandler extends Handler {

		private final WeakReference<MainManagerFragment> activityRef;

		public MainManagerHandler(MainManagerFragment fragment) {
			activityRef = new WeakReference<MainManagerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MainManagerFragment fragment = activityRef.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_UPDATE_USER:
						fragment.updateUserInfo();
						break;

					case MSG_UPDATE_APP:
						fragment.updateApp();
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		LogL.d("MainManagerFragment", "initView>> onCreate>>");
		mRootView = initView(inflater, container);
		mContext = getContext();
		return mRootView;
	}

	@Override
	public void onResume() {
		LogL.d("MainManagerFragment onResume>>");
		super.onResume();
		// Runs on every resume, so returning to this page retries a check that failed earlier
		// (onError resets the state to 0) or repaints a finished one.
		getUpdateInfo();

		//刷新用户头像信息
		mUserInfoData = UserInfoCache.getUserInfo();
		H.sendEmptyMessage(MSG_UPDATE_USER);
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		// Inflation, lookups and listener wiring happen only on the first call, and mUpdateAppList
		// is reset to null at the same time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_main_manager, container, false);

			mManagerUserLay = (RelativeLayout)mRootView.findViewById(R.id.ManagerUserLay);

			mUserHeadImg = (NetworkImageView)mRootView.findViewById(R.id.ManagerUserHeadImg);
			mUserHeadImg.setDefaultImageResId(R.drawable.my_portrait_default);
			mUserNameTv = (TextView)mRootView.findViewById(R.id.ManagerUserName);
			mUserInfoTv = (TextView) mRootView.findViewById(R.id.ManagerUserInfoTv);
			mUserInfoLay = (LinearLayout) mRootView.findViewById(R.id.ManagerUserDetailLay);
			
			mManagerUserLay.setOnClickListener(this);

			mAppStartLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineStart);
			mAppStartLine.setOnClickListener(this);
			mClearCacheLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineClearCache);
			mClearCacheLine.setOnClickListener(this);
			mDownloadLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineDownload);
			mDownloadLine.setOnClickListener(this);
			mUninstallLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineUninstall);
			mUninstallLine.setOnClickListener(this);
			mClearFileLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineClearFile);
			mClearFileLine.setOnClickListener(this);

			mUpdateAppList = null;
			mManagerLineUpLay = (LinearLayout) mRootView.findViewById(R.id.ManagerLineUpLay);
			mManagerLineUpLay.setOnClickListener(this);
			mUpdateAppCount = (TextView)mRootView.findViewById(R.id.ManagerLineCount);
			mManagerUpTip = (TextView)mRootView.findViewById(R.id.ManagerUpTip);
			mUpAppIcons = new ImageView[5];
			mUpAppIcons[0] = (ImageView)mRootView.findViewById(R.id.ManagerUpApp1);
			mUpAppIcons[1] = (ImageView)mRootView.findViewById(R.id.ManagerUpApp2);
			mUpAppIcons[2] = (ImageView)mRootView.findViewById(R.id.ManagerUpApp3);
			mUpAppIcons[3] = (ImageView)mRootView.findViewById(R.id.ManagerUpApp4);
			mUpAppIcons[4] = (ImageView)mRootView.findViewById(R.id.ManagerUpApp5);
			mRewardLine = (LinearLayout)mRootView.findViewById(R.id.ManagerLineReward);
			mRewardLine.setOnClickListener(this);
			
			mTrajectoryIcon = (LinearLayout) mRootView.findViewById(R.id.TrajectoryIcon);
			mTrajectoryIcon.setOnClickListener(this);
			mUserRankIcon = (LinearLayout) mRootView.findViewById(R.id.UserRanKIcon);
			mUserRankIcon.setOnClickListener(this);
			mExchangeStoreIcon = (LinearLayout) mRootView.findViewById(R.id.ShopIcon);
			mExchangeStoreIcon.setOnClickListener(this);
		}
		return mRootView;
	}

	private void getUpdateInfo() {
		LogL.d("MainManagerFragment getUpdateInfo>>");

		// 如果尚未获取更新数据
		if (AppDataManager.getInstance().getDataState() == 0) {
			AppDataManager.getInstance().setDataState(1);
			AppDataUtils.checkUpdates(mContext, this);
		} else if (AppDataManager.getInstance().getDataState() == 2) { // 获取到数据
			// State 2 means an earlier check finished; the list is read again through
			// AppDataUtils.getUpdateList and the repaint is posted rather than run directly.
			mUpdateAppList = AppDataUtils.getUpdateList(null);;
			H.sendEmptyMessage(MSG_UPDATE_APP);
		}
	}

	/**
	 * 更新用户头像信息
	 */
	private void updateUserInfo() {
		// With no cached user, the detail row is hidden and the image URL is cleared, so the view
		// falls back to the default portrait set in initView. The name then shows the no_login
		// string, and the count text keeps its old value but stays hidden.
		if (mUserInfoData == null) {
			mUserInfoLay.setVisibility(View.GONE);
			mUserHeadImg.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader(true));
			mUserNameTv.setText(getString(R.string.no_login));
		} else {
			mUserInfoLay.setVisibility(View.VISIBLE);
			mUserHeadImg.setImageUrl(mUserInfoData.mUserHeadUrl,
					ImageCacheManager.getInstance().getImageLoader(true));
			mUserNameTv.setText(mUserInfoData.mUserName);
			mUserInfoTv.setText(String.valueOf(mUserInfoData.mZenCounts));
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields; a click on the user header only repaints
		// from mUserInfoData and does not read the cache again.
		if (v.equals(mManagerUserLay)) {
			H.sendEmptyMessage(MSG_UPDATE_USER);
		} else if (v.equals(mAppStartLine)) {
			StartActivity2.startAppStartManager(mContext);
		} else if (v.equals(mClearCacheLine)) {
			StartActivity2.startClearCacheManager(mContext);
		} else if (v.equals(mUninstallLine)) {
			StartActivity2.startUninstallPage(mContext);
		} else if (v.equals(mDownloadLine)) {
			StartActivity2.startDownloadPage(mContext);
		} else if (v.equals(mClearFileLine)) {
			StartActivity2.startClearPage(mContext);
		} else if (v.equals(mRewardLine)) {
			StartActivity2.startMyRewardPage(mContext);
		} else if (v.equals(mManagerLineUpLay)) {
			// The update page opens only when a non-empty list is known; a null list (check
			// pending or failed) or an empty one shows the no-update toast instead.
			if (mUpdateAppList != null && mUpdateAppList.size() > 0) {
				StartActivity2.startUpdatePage(mContext);
			} else {
				ToastUtils.showToast(mContext, R.string.manager_UpdateTipNull);
			}
		} else if (v.equals(mTrajectoryIcon)) {
			StartActivity2.startUserDetailPage(mContext);
		} else if (v.equals(mUserRankIcon)) {
			StartActivity2.startMasterRankingPage(mContext);
		} else if (v.equals(mExchangeStoreIcon)) {
			// startActivity throws ActivityNotFoundException when no activity handles the action;
			// it is caught here, so the tap has no further effect.
			try {
				startActivity(new Intent().setAction("com.taldalia.avatar.DUIBA"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(ArrayList<AppData> appList) {
		// Storing state 2 lets later resumes reuse the result without another check; appList must
		// be non-null, because its size is logged.
		AppDataManager.getInstance().setDataState(2);
		mUpdateAppList = appList;
		LogL.d("MainManagerFragment onSuccess>>" + mUpdateAppList.size());
		H.sendEmptyMessage(MSG_UPDATE_APP);
	}

	@Override
	public void onError() {
		LogL.d("MainManagerFragment onError>>");
		
		// Resetting the state to 0 makes the next onResume start a new check, and clearing the
		// list makes updateApp fall back to a list built from local data.
		AppDataManager.getInstance().setDataState(0);
		mUpdateAppList = null;
		H.sendEmptyMessage(MSG_UPDATE_APP);
	}

	/**
	 * 更新待更新应用的显示状态
	 */
	private void updateApp() {
		LogL.d("MainManagerFragment updateApp");

		// 如果没有更新列表，根据版本号收集更新列表
		if (mUpdateAppList == null) {
			mUpdateAppList = new ArrayList<AppData>();
			ArrayList<AppData> appDataList = AppDataManager.getInstance().getAppDataList();
			for (AppData appData : appDataList) {
				if (appData.mUpdateInfo != null) {
					if (appData.mInstallInfo != null) {
						if (appData.mUpdateInfo.mVersionCode > appData.mInstallInfo.mVersion) {
							LogL.d("MainManagerFragment updateApp mApkName>>" + appData.mApkName);
							mUpdateAppList.add(appData);
						}
					}
				}
			}
		}

		LogL.d("MainManagerFragment updateApp>>" + mUpdateAppList.size());

		for (AppData appData : mUpdateAppList) {
			LogL.d("MainManagerFragment updateApp appData>>" + appData.mApkName);
		}
		
		// More than 5 updates shows the count tip, because the five slots cannot show them all; 1
		// to 5 hides the tip, and 0 shows the no-update tip.
		if (mUpdateAppList.size() > 5) {
			mManagerUpTip.setVisibility(View.VISIBLE);
			mManagerUpTip.setText(R.string.manager_UpdateTipCount);
		} else if (mUpdateAppList.size() > 0) {
			mManagerUpTip.setVisibility(View.GONE);
		} else {
			mManagerUpTip.setVisibility(View.VISIBLE);
			mManagerUpTip.setText(R.string.manager_UpdateTipNull);
		}

		for (ImageView imgView : mUpAppIcons) {
			imgView.setVisibility(View.GONE);
		}

		// For example, 7 updates show 5 icons and the badge "7", and 3 updates show icons 0 to 2
		// and the badge "3".
		final int appCount = Math.min(mUpdateAppList.size(), 5);
		for (int i = 0; i < appCount; i++) {
			mUpAppIcons[i].setVisibility(View.VISIBLE);
			// Each slot uses the installed package's icon when PackageUtils2 finds one, and the
			// default icon otherwise.
			Drawable icon = PackageUtils2.getAppIconByName(mContext, mUpdateAppList.get(i).mPackageName);
			if (icon != null) {
				mUpAppIcons[i].setImageDrawable(icon);
			} else {
				mUpAppIcons[i].setImageResource(R.drawable.default_icon);
			}
		}

		if (mUpdateAppList.size() > 0) {
			mUpdateAppCount.setVisibility(View.VISIBLE);
			mUpdateAppCount.setText(String.valueOf(mUpdateAppList.size()));
		} else {
			mUpdateAppCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void proNetWorkChanged() {

	}
}
