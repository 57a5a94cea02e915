/*
 * Scans for APK install packages, groups them into four categories and deletes the ones the user
 * selects. onCreate builds four category headers and an empty flat list bound to a
 * ClearFileAdapter, shows a searching dialog and starts ApkFileUtils.scanApkFiles, which fills the
 * four per-category file lists and calls back onGetDataSuccess. Each adapter callback (item
 * select, type select, type expand) recomputes the sizes or the flat list and then refreshes the
 * adapter. The clear button deletes the selected files and then rescans, so the same success
 * callback rebuilds the screen.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.adapter.ClearFileAdapter;
import com.taldalia.avatar.appcenter.model.ApkFileBase;
import com.taldalia.avatar.appcenter.model.ApkFileInfo;
import com.taldalia.avatar.appcenter.model.ApkFileType;
import com.taldalia.avatar.appcenter.untils.ApkFileUtils;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.ui.DialogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 安装包扫描清理界面
 */
public class ClearApkFileActivity extends BaseActivity2 implements
		DialogInterface.OnCancelListener, View.OnClickListener,
		ClearFileAdapter.ClearFileListener, ApkFileUtils.OnGetDataListener {

	/**
	 * Flat list shown by the adapter: each category header, followed by that category's files when
	 * the header is expanded; rebuilt by updateExpendType.
	 */
	private ArrayList<ApkFileBase> mAppDataList;
	/**
	 * Per-category scan results filled by scanApkFiles; each file's mSelState drives both the size
	 * totals and deletion.
	 */
	private ArrayList<ApkFileInfo> mAppFileDataList;
	private ArrayList<ApkFileInfo> mGameFileDataList;
	private ArrayList<ApkFileInfo> mErrorFileDataList;
	private ArrayList<ApkFileInfo> mUninstallFileDataList;

	/**
	 * Category headers; after reCountSize, mSelect tells whether every file in the category is
	 * selected, and mTypeSize and mTypeCount hold the category totals.
	 */
	private ApkFileType mAppFileType;
	private ApkFileType mGameFileType;
	private ApkFileType mErrorFileType;
	private ApkFileType mUninstallFileType;
	private ClearFileAdapter mAppAdapter;

	private ImageView mBackIcon;
	private TextView mClearFileCount;
	private TextView mClearFileCountUnit;
	private TextView mClearFileBtn;
	private Context mContext;
	/**
	 * True when the selected files add up to more than zero bytes; set only by reCountSize and
	 * checked by clearFiles.
	 */
	private boolean mHasDelFile = false;

	@Override
	public String getActivityName() {
		return "安装包清理";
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
		LogL.d("ClearApkFileActivity onCreate>>>>>>");
		mContext = this;
		setContentView(R.layout.activity_clear_file_dex);

		NetworkUtils.setStatusBarColor(this, R.color.ClearFileTitleBg);
		mBackIcon = (ImageView) findViewById(R.id.ManagerBackIcon);
		mBackIcon.setOnClickListener(this);
		mClearFileCount = (TextView) findViewById(R.id.ClearFileCount);
		mClearFileCountUnit = (TextView) findViewById(R.id.ClearFileCountUnit);
		mClearFileBtn = (TextView) findViewById(R.id.ClearFileBtn);
		mClearFileBtn.setOnClickListener(this);

		ListView search_list = (ListView) findViewById(R.id.ClearAppList);
		mAppAdapter = new ClearFileAdapter(this);
		mAppDataList = new ArrayList<ApkFileBase>();
		mAppFileDataList = new ArrayList<ApkFileInfo>();
		mGameFileDataList = new ArrayList<ApkFileInfo>();
		mErrorFileDataList = new ArrayList<ApkFileInfo>();
		mUninstallFileDataList = new ArrayList<ApkFileInfo>();

		// The adapter is given mAppDataList once here; later updates refill this same list in
		// place and call notifyDataSetChanged instead of handing over a new list.
		mAppAdapter.setItems(mAppDataList);
		mAppAdapter.setListener(this);
		search_list.setAdapter(mAppAdapter);

		// Headers must exist before the scan starts, since onGetDataSuccess reads and updates
		// them.
		createTypeData();
		DialogUtils.showDialog(this, null,
				getString(R.string.manager_FileSearching), true, null);
		updateList();
	}

	/**
	 * All four headers start expanded and with mSelect true, so setSelectAll marks every scanned
	 * file selected after the first scan.
	 */
	private void createTypeData() {
		mAppFileType = new ApkFileType();
		mAppFileType.mTypeName = getString(R.string.manager_AppFile);
		mAppFileType.mExpend = true;
		mAppFileType.mSelect = true;

		mGameFileType = new ApkFileType();
		mGameFileType.mTypeName = getString(R.string.manager_GameFile);
		mGameFileType.mExpend = true;
		mGameFileType.mSelect = true;

		mErrorFileType = new ApkFileType();
		mErrorFileType.mTypeName = getString(R.string.manager_ErrorFile);
		mErrorFileType.mExpend = true;
		mErrorFileType.mSelect = true;

		mUninstallFileType = new ApkFileType();
		mUninstallFileType.mTypeName = getString(R.string.manager_UnFile);
		mUninstallFileType.mExpend = true;
		mUninstallFileType.mSelect = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Passes this activity as the listener, so the results arrive through onGetDataSuccess.
	 */
	private void updateList() {
		ApkFileUtils.scanApkFiles(this, mAppFileDataList, mGameFileDataList,
				mErrorFileDataList, mUninstallFileDataList, this);
	}

	/**
	 * Uses a fixed order: app, game, error, uninstall. A header is always added even when its list
	 * is empty, while a collapsed header hides its files.
	 */
	private void updateExpendType() {
		mAppDataList.clear();
		mAppDataList.add(mAppFileType);
		if (mAppFileType.mExpend) {
			mAppDataList.addAll(mAppFileDataList);
		}

		mAppDataList.add(mGameFileType);
		if (mGameFileType.mExpend) {
			mAppDataList.addAll(mGameFileDataList);
		}

		mAppDataList.add(mErrorFileType);
		if (mErrorFileType.mExpend) {
			mAppDataList.addAll(mErrorFileDataList);
		}

		mAppDataList.add(mUninstallFileType);
		if (mUninstallFileType.mExpend) {
			mAppDataList.addAll(mUninstallFileDataList);
		}
	}

	@Override
	public void onClick(View v) {
		LogL.d("ClearApkFileActivity onClick>>" + v);
		if (v.equals(mBackIcon)) {
			finish();
		} else if (v.equals(mClearFileBtn)) {
			clearFileBtnClick();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	private final Handler H = new Handler();

	/**
	 * Posting defers the delete work until after the click handler returns; the work still runs on
	 * the main thread.
	 */
	private void clearFileBtnClick() {
		H.post(new Runnable() {
			public void run() {
				clearFiles();
			}
		});
	}

	// 删除所有选中的安装包文件
	private void clearFiles() {
		// mHasDelFile reflects the last reCountSize, so a selection whose files total zero bytes
		// counts as nothing to clear.
		if (mHasDelFile == false) {
			ToastUtils.showToast(mContext, R.string.manager_ClearNone);
			return;
		} else {
			DialogUtils.showDialog(this, null,
					getString(R.string.manager_FileClearing), true, null);
		}

		// The non-short-circuit & makes every selected file be attempted even after one delete
		// fails; a single failure turns the result false and shows one error toast.
		boolean bDelResult = true;
		for (ApkFileInfo appInfo : mAppFileDataList) {
			if (appInfo.mSelState) {
				LogL.d("ClearApkFileActivity uninstallApp >> "
						+ appInfo.mAppName);
				bDelResult = bDelResult & (new File(appInfo.mFilePath).delete());
			}
		}

		for (ApkFileInfo appInfo : mGameFileDataList) {
			if (appInfo.mSelState) {
				LogL.d("ClearApkFileActivity uninstallApp >> "
						+ appInfo.mAppName);
				bDelResult = bDelResult & (new File(appInfo.mFilePath).delete());
			}
		}

		for (ApkFileInfo appInfo : mErrorFileDataList) {
			if (appInfo.mSelState) {
				LogL.d("ClearApkFileActivity uninstallApp >> "
						+ appInfo.mAppName);
				bDelResult = bDelResult & (new File(appInfo.mFilePath).delete());
			}
		}

		for (ApkFileInfo appInfo : mUninstallFileDataList) {
			if (appInfo.mSelState) {
				LogL.d("ClearApkFileActivity uninstallApp >> "
						+ appInfo.mAppName);
				bDelResult = bDelResult & (new File(appInfo.mFilePath).delete());
			}
		}

		if (!bDelResult) {
			ToastUtils.showToast(this, getString(R.string.manager_ClearError));
		}

		// Rescanning refreshes the lists; onGetDataSuccess then calls DialogUtils.dismissDialog
		// once the scan reports back.
		H.post(new Runnable() {
			public void run() {
				updateList();
			}
		});
	}

	/**
	 * Sums every file's size per category and overall, sums the selected sizes, and writes each
	 * header's formatted size, file count and all-selected flag; an empty category keeps its flag
	 * true. Example: app files of 3 and 5 bytes with only the first selected give an app mTypeSize
	 * of 8 bytes formatted, an mTypeCount of 2 and an mSelect of false, and add 3 to selSize.
	 */
	private void reCountSize() {
		long allSize = 0;
		long selSize = 0;

		boolean appAllSelected = true;
		for (ApkFileInfo appInfo : mAppFileDataList) {
			allSize += appInfo.mSizeLong;
			if (appInfo.mSelState) {
				selSize += appInfo.mSizeLong;
			} else {
				appAllSelected = false;
			}
		}
		mAppFileType.mTypeSize = StringUtils.formatSize(allSize);
		mAppFileType.mTypeCount = (int) mAppFileDataList.size();
		mAppFileType.mSelect = appAllSelected;

		long allGameSize = 0;
		boolean gameAllSelected = true;
		for (ApkFileInfo appInfo : mGameFileDataList) {
			allGameSize += appInfo.mSizeLong;
			if (appInfo.mSelState) {
				selSize += appInfo.mSizeLong;
			} else {
				gameAllSelected = false;
			}
		}
		// allSize already holds the app total, so adding each category total gives the grand total
		// shown at the top.
		allSize += allGameSize;
		mGameFileType.mTypeSize = StringUtils.formatSize(allGameSize);
		mGameFileType.mTypeCount = (int) mGameFileDataList.size();
		mGameFileType.mSelect = gameAllSelected;

		long allErrorSize = 0;
		boolean errorAllSelected = true;
		for (ApkFileInfo appInfo : mErrorFileDataList) {
			allErrorSize += appInfo.mSizeLong;
			if (appInfo.mSelState) {
				selSize += appInfo.mSizeLong;
			} else {
				errorAllSelected = false;
			}
		}

		allSize += allErrorSize;
		mErrorFileType.mTypeSize = StringUtils.formatSize(allErrorSize);
		mErrorFileType.mTypeCount = (int) mErrorFileDataList.size();
		mErrorFileType.mSelect = errorAllSelected;

		long allUninstallSize = 0;
		boolean uninstallAllSelected = true;
		for (ApkFileInfo appInfo : mUninstallFileDataList) {
			allUninstallSize += appInfo.mSizeLong;
			if (appInfo.mSelState) {
				selSize += appInfo.mSizeLong;
			} else {
				uninstallAllSelected = false;
			}
		}
		allSize += allUninstallSize;
		mUninstallFileType.mTypeSize = StringUtils.formatSize(allUninstallSize);
		mUninstallFileType.mTypeCount = (int) mUninstallFileDataList.size();
		mUninstallFileType.mSelect = uninstallAllSelected;

		LogL.d("ClearApkFileActivity selSize>>" + selSize);
		if (selSize == 0) {
			mHasDelFile = false;
		} else {
			mHasDelFile = true;
		}

		LogL.d("ClearApkFileActivity mHasDelFile>>" + mHasDelFile);
		// The split happens at the first B, K, M or G character. For a formatted string such as
		// "12.5MB", the M at index 4 gives "12.5" and "MB". If none of those letters appears, the
		// defaults "0" and "B" are shown.
		String sFileSize = StringUtils.formatSize(allSize);
		String sSize = "0";
		String sSizeUnit = "B";
		// 把格式化后的大小拆成数字和单位两部分
		for (int iFor = 0; iFor < sFileSize.length(); iFor++) {
			if (sFileSize.substring(iFor, iFor + 1).equals("B")
					|| sFileSize.substring(iFor, iFor + 1).equals("K")
					|| sFileSize.substring(iFor, iFor + 1).equals("M")
					|| sFileSize.substring(iFor, iFor + 1).equals("G")) {
				sSize = sFileSize.substring(0, iFor);
				sSizeUnit = sFileSize.substring(iFor);
				break;
			}
		}
		mClearFileCount.setText(sSize);
		mClearFileCountUnit.setText(sSizeUnit);

		// The button shows the selected total only when it is non-zero; otherwise it shows the
		// fixed zero text.
		if (mHasDelFile) {
			String sClearSize = String.format(
					getString(R.string.manager_ClearBtn),
					StringUtils.formatSize(selSize));
			mClearFileBtn.setText(sClearSize);
		} else {
			mClearFileBtn.setText(R.string.manager_ClearZero);
		}
	}

	/**
	 * Only categories whose header mSelect is true get every file selected; files in the other
	 * categories keep their current mSelState.
	 */
	private void setSelectAll() {
		if (mAppFileType.mSelect) {
			for (ApkFileInfo appInfo : mAppFileDataList) {
				appInfo.mSelState = true;
			}
		}

		if (mGameFileType.mSelect) {
			for (ApkFileInfo appInfo : mGameFileDataList) {
				appInfo.mSelState = true;
			}
		}

		if (mErrorFileType.mSelect) {
			for (ApkFileInfo appInfo : mErrorFileDataList) {
				appInfo.mSelState = true;
			}
		}

		if (mUninstallFileType.mSelect) {
			for (ApkFileInfo appInfo : mUninstallFileDataList) {
				appInfo.mSelState = true;
			}
		}
	}

	/**
	 * Order matters: selection comes first so reCountSize counts it, then the flat list is
	 * rebuilt, then the adapter is refreshed and the dialog closed.
	 */
	@Override
	public void onGetDataSuccess() {
		setSelectAll();
		reCountSize();
		updateExpendType();
		mAppAdapter.notifyDataSetChanged();
		DialogUtils.dismissDialog();
	}

	@Override
	public void onItemSelect(ApkFileInfo item) {
		reCountSize();
		mAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTypeExpend(ApkFileType type) {
		LogL.d("ClearApkFileActivity onTypeExpend>>");
		updateExpendType();
		mAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTypeSelect(ApkFileType type) {
		if (type.equals(mAppFileType)) {
			for (ApkFileInfo appInfo : mAppFileDataList) {
				appInfo.mSelState = type.mSelect;
			}
		} else if (type.equals(mGameFileType)) {
			for (ApkFileInfo appInfo : mGameFileDataList) {
				appInfo.mSelState = type.mSelect;
			}
		} else if (type.equals(mErrorFileType)) {
			for (ApkFileInfo appInfo : mErrorFileDataList) {
				appInfo.mSelState = type.mSelect;
			}
		} else if (type.equals(mUninstallFileType)) {
			for (ApkFileInfo appInfo : mUninstallFileDataList) {
				appInfo.mSelState = type.mSelect;
			}
		}
		reCountSize();
		mAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

}
