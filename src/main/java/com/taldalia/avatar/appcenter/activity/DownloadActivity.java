/*
 * Shows download tasks in two sections, unfinished and finished, and lets the user cancel or
 * delete them one at a time or all at once. getDownloadInfo reads both lists from
 * DownloadDbManager on a worker thread, builds one flat list of section headers and items, and
 * posts it to the main thread, where updateList hands it to the AppListCard. A local broadcast
 * with the action "DownloadManager" reruns that load, so the screen refreshes whenever such a
 * broadcast arrives. The shared check field carries the dialog checkbox state into deleteDownload.
 */
package com.taldalia.avatar.appcenter.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.d.BaseModel;
import base.common.download.e.DownloadUtils;
import base.utils.AlertDialogUtil;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.TypeData;
import com.taldalia.avatar.appcenter.view.applist.AppListCard;
import com.taldalia.avatar.appcenter.view.applist.AppListItem;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity2 implements View.OnClickListener,
		TypeData.OnTipClickLister, AppListItem.OnDeleteListener {

	/**
	 * Holds only finished items and is used by the clear-all action; it is replaced wholesale on
	 * the main thread after each load.
	 */
	private ArrayList<AppData> mDownloadedDataList;
	/**
	 * Flat list given to the card: unfinished header, unfinished items, finished header, finished
	 * items.
	 */
	private ArrayList<BaseModel> mDownloadDataList;
	/**
	 * Built on the main thread along with the activity, so posts from the loader thread run there.
	 */
	private Handler H = new Handler();
	private TypeData mUnCompTitle;
	private TypeData mDownloadedTitle;
	private AppListCard mAppListCard;
	/**
	 * Checkbox state of the most recent confirm dialog, read when the delete work runs.
	 */
	private boolean check = false;
	private ImageView mBackIcon;
	private Context mContext;

	@Override
	public String getActivityName() {
		return "下载管理";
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogL.d("DownloadActivity onCreate>>>>>>");

		setContentView(R.layout.activity_download_mananger);
		mContext = this;
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the screen cancels every notification this app has shown.
		nm.cancelAll();
		mBackIcon = (ImageView) findViewById(R.id.DownloadBackIcon);
		mBackIcon.setOnClickListener(this);
		mAppListCard = (AppListCard) findViewById(R.id.DownloadList);
		mAppListCard.setCanDelete(this);
		mAppListCard.enableDelete();
		mDownloadDataList = new ArrayList<BaseModel>();
		mDownloadedDataList = new ArrayList<AppData>();
		mUnCompTitle = new TypeData();
		mUnCompTitle.mTypeName = getString(R.string.manager_UnCompleteTitle);

		mDownloadedTitle = new TypeData();
		mDownloadedTitle.mTypeName = getString(R.string.manager_CompletedTitle);
		// Starts with the clear-all tip; updateList removes it when there are no finished items.
		mDownloadedTitle.mTypeTip = getString(R.string.manager_ClearAll);
		mDownloadedTitle.setOnTipClickLister(this);
		getDownloadInfo();
		// Registered here and removed in onDestroy, so the reloads stop with the activity.
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	private void getDownloadInfo() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each load builds a fresh list, so a load in progress never changes the list the
				// card is showing.
				final ArrayList<BaseModel> downloadModel = new ArrayList<BaseModel>();
				LogL.d("DownloadActivity getDownloadInfo >>"
						+ downloadModel.size());
				downloadModel.clear();
				downloadModel.add(mUnCompTitle);

				// 未完成
				ArrayList<DownloadCache> uncomplete = DownloadDbManager
						.queryDownloadList(true);
				// An empty section shows the no-apps text; a non-empty one clears that text with
				// an empty string.
				if (uncomplete.size() == 0) {
					mUnCompTitle.showOverView(getString(R.string.manager_noapps));
				} else {
					mUnCompTitle.showOverView("");
				}
				for (DownloadCache dc : uncomplete) {
					AppData app = (AppData) dc.createDownloadItem();
					downloadModel.add(app);
				}

				// 已完成
				downloadModel.add(mDownloadedTitle);
				final ArrayList<AppData> downloadedList = new ArrayList<AppData>();
				ArrayList<DownloadCache> completed = DownloadDbManager
						.queryDownloadList(false);
				if (completed.size() == 0) {
					mDownloadedTitle.showOverView(getString(R.string.manager_noapps));
				} else {
					mDownloadedTitle.showOverView("");
				}
				for (DownloadCache dc : completed) {
					BaseModel b = dc.createDownloadItem();
					downloadModel.add(b);
					// Finished items go both into the display list and into the separate list that
					// clear-all uses.
					downloadedList.add((AppData) b);
				}

				// Both fields are assigned on the main thread, so updateList and the click
				// handlers see a matching pair.
				H.post(new Runnable() {

					@Override
					public void run() {
						mDownloadedDataList = downloadedList;
						updateList(downloadModel);
					}
				});

			}
		}, "getDownloadInfo");
		th.start();
	}

	@Override
	public void onClick(View v) {
		LogL.d("DownloadActivity onClick>>" + v);
		if (v.equals(mBackIcon)) {
			finish();
		}
	}

	/**
	 * Copies into the existing mDownloadDataList and passes it to the card, then shows the
	 * clear-all tip only when at least one finished item exists.
	 */
	private void updateList(ArrayList<BaseModel> dataList) {
		LogL.d("DownloadActivity updateList >>");
		mDownloadDataList.clear();
		mDownloadDataList.addAll(dataList);
		mAppListCard.setData(mDownloadDataList);
		mAppListCard.refreshList();

		if (mDownloadedDataList.size() == 0) {
			mDownloadedTitle.mTypeTip = null;
		} else {
			mDownloadedTitle.mTypeTip = getString(R.string.manager_ClearAll);
		}
	}

	@Override
	public void onDelete(final AppData appData) {
		LogL.d("DownloadActivity onDelete>>" + appData.mPackageName);
		// The wording changes for finished tasks, and only that branch passes the checkbox value
		// on; a null mDownloadInfo keeps the task wording.
		String msg = getString(R.string.manager_DownloadDeleteTask);
		// 状态 13 表示已下载完成的任务
		if (appData.mDownloadInfo != null && appData.mDownloadInfo.status == 13) {
			msg = getString(R.string.manager_DownloadDeleteInfo);
		}
		// check is reset before each dialog. Only the checkbox listeners change it, and it
		// is passed unchanged to deleteDownload.
		check = false;
		AlertDialogUtil.showConfirmDialog(mContext, msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no download info the confirm does nothing; unfinished tasks are cancelled
				// and finished ones are deleted with the checkbox value.
				if (appData.mDownloadInfo != null) {
					if (appData.mDownloadInfo.status != 13) {
						LogL.d("DownloadActivity cancelDownload>>"
								+ appData.mPackageName);
						DownloadUtils.cancelDownload(mContext, appData);
					} else {
						LogL.d("DownloadActivity delete>>" + appData.mPackageName);
						DownloadUtils.deleteDownload(mContext,
								appData.mDownloadInfo, check);
					}
				}
			}
		}, null, null, null, null, null,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						check = isChecked;
					}
				});

	}

	@Override
	public void onTipClick(TypeData item) {
		LogL.d("DownloadActivity onTipClick Clear>>");
		// Headers are matched by equals against the two title fields.
		if (item.equals(mUnCompTitle)) {
			AlertDialogUtil.showConfirmDialog(mContext,
					getString(R.string.manager_DownloadDeleteAllTask),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the finished branch, this reads the unfinished tasks fresh
							// from the database when the user confirms, then cancels them on a
							// worker thread.
							final ArrayList<AppData> copyDownloadDataList = new ArrayList<AppData>();
							ArrayList<DownloadCache> dcList = DownloadDbManager
									.queryDownloadList(true);
							for (DownloadCache downloadCache : dcList) {
								BaseModel model = downloadCache
										.createDownloadItem();
								copyDownloadDataList.add((AppData) model);
							}

							Thread th = new Thread(new Runnable() {

								@Override
								public void run() {
									for (AppData appData : copyDownloadDataList) {
										Context c = mContext.getApplicationContext();
										LogL.d("DownloadActivity delete>>"
												+ appData.mApkName);
										if (appData.getDownloadInfo() != null) {
											DownloadUtils
													.cancelDownload(c, appData);
										}
									}
								}
							});
							th.start();
						}
					});
		} else if (item.equals(mDownloadedTitle)) {
			check = false;
			AlertDialogUtil.showConfirmDialog(mContext,
					getString(R.string.manager_DownloadDeleteAllApk),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final ArrayList<AppData> copyDownloadedDataList = new ArrayList<AppData>();
							// Snapshot, because getDownloadInfo may replace
							// mDownloadedDataList while this loop may still be
							// running.
							copyDownloadedDataList.addAll(mDownloadedDataList);
							Thread th = new Thread(new Runnable() {
								@Override
								public void run() {
									for (AppData appData : copyDownloadedDataList) {
										Context c = mContext.getApplicationContext();
										LogL.d("DownloadActivity delete>>"
												+ appData.mApkName);
										if (appData.getDownloadInfo() != null) {
											// check is read on the worker thread after the dialog
											// has closed, so every file gets the same final
											// checkbox value.
											DownloadUtils.deleteDownload(c,
													appData.getDownloadInfo(),
													check);
										}
									}

								}
							});
							th.start();
						}
					}, null, null, null, null, null,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							check = isChecked;
						}
					});
		}
	}

	private void registerReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		// Only this action triggers a reload; the receiver ignores the intent's contents.
		intentFilter.addAction("DownloadManager");
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(mContext);
		localBroadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * Each broadcast starts a new loader thread, and results are applied in the order their posts
	 * reach the main thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getDownloadInfo();
		}
	};
	
}
