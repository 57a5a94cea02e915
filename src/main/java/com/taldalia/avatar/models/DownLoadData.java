/*
 * Download task that turns the download engine's state reports into one notification that runs
 * from preparing, through progress, to a tap target on completion. setDownloadInfo must be called
 * before any non-silent report, because reportStateChanged reads the progress and save path from
 * it. setSilent turns off every notification. setCompleteIntent chooses what the finished
 * notification opens, and that intent receives the saved file path as an extra.
 */
package com.taldalia.avatar.models;

import android.app.PendingIntent;
import android.content.Intent;

import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadTask;
import base.utils.NotifyUtils;
import base.utils.StringUtils;

public class DownLoadData extends DownloadTask {

	private boolean mSilent;
	private DownloadInfo mDownloadInfo;
	private String mFileName;
	private String mDownloadUrl;
	private Intent mCompleteIntent;
	private String mDownloadName;

	/**
	 * Matches only when both url and name match. This object's url must be non-null, and the
	 * one-argument constructor leaves it unset until setDownloadUrl is called.
	 */
	public boolean equals(DownLoadData downLoadData) {
		return this.mDownloadUrl.equals(downLoadData.getDownLoadUrl()) && this.mDownloadName.equals(downLoadData.mDownloadName);
	}

	public boolean equals(String downloadUrl) {
		return this.mDownloadUrl.equals(downloadUrl);
	}

	/**
	 * Leaves both the url and the file name null.
	 */
	public DownLoadData(String downloadName) {
		this.mDownloadName = downloadName;
	}

	public DownLoadData(String downloadUrl, String downloadName) {
		this.mDownloadUrl = downloadUrl;
		this.mDownloadName = downloadName;
		// Example: the name "foo" gives "weifoo.apk".
		this.mFileName = "wei" + downloadName + ".apk";
	}

	public void setCompleteIntent(Intent completeIntent) {
		this.mCompleteIntent = completeIntent;
	}

	/**
	 * When true, reportStateChanged still logs but shows and updates no notification.
	 */
	public void setSilent(boolean slient) {
		this.mSilent = slient;
		LogL.d("DownLoadData reportStateChanged setSilent mSilent>>" + mSilent);
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	@Override
	public String getDownLoadUrl() {
		return this.mDownloadUrl;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getFileName() {
		return this.mFileName;
	}

	/**
	 * Returns 0; reportStateChanged takes the real size from mDownloadInfo.progress.totalSize
	 * instead.
	 */
	@Override
	public long getTotalSize() {
		return 0;
	}

	@Override
	public String getFileID() {
		return null;
	}

	/**
	 * Every NotifyUtils call here passes id 1, so all steps target the same notification. States
	 * other than 21, 22 and 24 do nothing.
	 */
	@Override
	public void reportStateChanged(int cur, String num) {

		PendingIntent pendingIntent = null;
		LogL.d("DownLoadData reportStateChanged state>>>" + cur + ";mSilent>>" + mSilent);

		switch (cur) {
		case 21:
			// 准备下载
			if (!mSilent) {
				// The downloaded part is shown as 0 because nothing has been fetched yet.
				NotifyUtils.showNotification(1, "开始下载", "应用版本更新", String.format("%s/%s %s",
						StringUtils.formatFileSize(0L), StringUtils.formatFileSize(mDownloadInfo.progress.totalSize), "准备下载"), null);
			}
			break;
		case 22:
			// 下载中
			if (!mSilent) {
				NotifyUtils.updateProgress(1, mDownloadInfo.progress.downloadedSize, mDownloadInfo.progress.totalSize);
			}
			break;
		case 24:
			// 下载完成
			if (!mSilent) {
				LogL.d("LEE_UP DownLoadData mCompleteIntent>>>>" + mCompleteIntent);
				if (mCompleteIntent != null) {
					// The extra holds the full saved path: savePath "/sdcard/dl" and fileName
					// "weifoo.apk" give "/sdcard/dl/weifoo.apk".
					mCompleteIntent.putExtra("download",
							mDownloadInfo.savePath + "/" + mDownloadInfo.fileName);
					
					// A target whose explicit component class name contains "DownloadService" is
					// started as a service. Anything else, including an intent with no component,
					// is started as an activity. FLAG_CANCEL_CURRENT with request code 1 replaces
					// any earlier pending intent, so the new extra is delivered; FLAG_IMMUTABLE as
					// Android 12+ requires.
					if (mCompleteIntent.getComponent() != null
							&& mCompleteIntent.getComponent().getClassName() != null
							&& mCompleteIntent.getComponent().getClassName()
									.contains("DownloadService")) {
						pendingIntent = PendingIntent.getService(
								NotifyUtils.context, 1, mCompleteIntent,
								PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						pendingIntent = PendingIntent.getActivity(
								NotifyUtils.context, 1, mCompleteIntent,
								PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					}
					
					LogL.d("LEE_UP DownLoadData pendingIntent>>>>" + pendingIntent);
				}
				
				
				// With no complete intent set, pendingIntent is still null here.
				NotifyUtils.updateContent(1, "下载完成", pendingIntent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.mDownloadInfo = downloadInfo;
	}

	@Override
	public DownloadInfo getDownloadInfo() {
		return this.mDownloadInfo;
	}

}
