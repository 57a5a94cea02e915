/*
 * A DownloadTask for an image whose URL and file name are set directly on its fields. It reports
 * type 1, a total size of 0 and an empty file id.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.DownloadTask;
import base.common.download.d.DownloadInfo;

public class ImageData extends DownloadTask{
    public String mDownloadUrl;
    public String mFileName;

    @Override
    public String getDownLoadUrl() {
        return mDownloadUrl;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public long getTotalSize() {
        return 0;
    }

    /**
     * Ignores every state report, so nothing is notified when an image download changes state.
     */
    @Override
    public void reportStateChanged(int state, String errorMsg) {

    }


    /**
     * Returns an empty id for every image, unlike AppData, which uses the package name.
     */
    @Override
    public String getFileID() {
        return "";
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    @Override
    public void setDownloadInfo(DownloadInfo info) {
        mDownloadInfo = info;
    }

    /**
     * Stays null until setDownloadInfo is called, and getDownloadInfo hands it back.
     */
    private DownloadInfo mDownloadInfo;
}
