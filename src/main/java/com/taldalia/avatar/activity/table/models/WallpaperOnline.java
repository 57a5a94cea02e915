/*
 * Describes one online wallpaper as a downloadable task. Unlike a theme, it keeps no separate
 * download URL: the URL is looked up in its image list under the type "source", so without such an
 * image the download URL is null. File name and file ID are derived by TableUtilsForDownloadAndSet
 * from this object. Each state change reported for the download is posted on the default EventBus.
 */
package com.taldalia.avatar.activity.table.models;

import de.greenrobot.event.EventBus;

import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadTask;
import base.common.download.d.CodeMessage;

import com.taldalia.avatar.activity.table.utils.TableUtilsForDownloadAndSet;
import com.taldalia.avatar.models.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WallpaperOnline extends DownloadTask implements Serializable {

    private DownloadInfo downloadInfo;
    @Override
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
    @Override
    public void setDownloadInfo(DownloadInfo info) {
        downloadInfo = info;
    }
    @Override
    public synchronized void reportStateChanged(int state, String error) {
        EventBus.getDefault().post(new Event<CodeMessage>(11, new CodeMessage(state, error)));
    }

    private boolean isDownload;
    private boolean isPurchase;
    public boolean isDownload() {
        return isDownload;
    }
    public void setIsDownload(boolean is) {
        isDownload = is;
    }
    public boolean isPurchase() {
        return isPurchase;
    }
    public void setIsPurchase(boolean is) {
        isPurchase = is;
    }

    private int id;
    public int getId(){
        return id;
    }
    public void setId(int p){
        this.id = p;
    }

    private String name;
    public String getName(){
        return name;
    }
    public void setName(String p){
        this.name = p;
    }

    private String author;
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    private long zenPrice;
    public long getZenPrice() {
        return zenPrice;
    }
    public void setZenPrice(long zenPrice) {
        this.zenPrice = zenPrice;
    }

    private long downloadCount;
    public long getDownloadCount() {
        return downloadCount;
    }
    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    private long size; // 资源大小
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }

    // 捆绑的壁纸
    private List<WallpaperOnline> boundWallpapers = new ArrayList<>();
    /**
     * Returns the live list, which starts empty; setBoundWallpapers swaps the reference without
     * copying.
     */
    public List<WallpaperOnline> getBoundWallpapers() {
        return boundWallpapers;
    }
    public void setBoundWallpapers(List<WallpaperOnline> boundWallpapers) {
        this.boundWallpapers = boundWallpapers;
    }

    private List<WallpaperOnlineImage> images = new ArrayList<>();
    /**
     * The image list also supplies the download URL, so replacing it changes what getDownLoadUrl
     * returns; it must not be set to null, since getImageSpecificTypeUrl iterates it.
     */
    public List<WallpaperOnlineImage> getImages() {
        return images;
    }
    public void setImages(List<WallpaperOnlineImage> images) {
        this.images = images;
    }

    /**
     * The first image whose type equals type wins, and the result is null when nothing matches.
     * type must not be null, since equals is called on it; images with a null type never match.
     * For images (thumb, "t.jpg"), (source, "s.jpg"), asking for "source" gives "s.jpg".
     */
    public String getImageSpecificTypeUrl(String type){
        for (WallpaperOnlineImage image : images){
            if (type.equals(image.getType())){
                return image.getUrl();
            }
        }
        return null;
    }

    @Override
    public String getDownLoadUrl() {
        return getImageSpecificTypeUrl("source");
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getFileName() {
        return TableUtilsForDownloadAndSet.getImageFilename(this);
    }

    @Override
    public long getTotalSize() {
        return 0;
    }

    @Override
    public String getFileID() {
        return TableUtilsForDownloadAndSet.getDownloadKey(this);
    }
}
