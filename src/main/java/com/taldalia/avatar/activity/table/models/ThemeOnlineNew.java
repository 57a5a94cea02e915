/*
 * Describes one online theme as a downloadable task. Plain fields hold what a listing supplies,
 * and the download contract is answered from those fields. The URL comes straight from the url
 * field. The file name and file ID are both derived by TableUtilsForDownloadAndSet from this
 * object, so they follow whatever fields those helpers read. The image list feeds both the preview
 * lookup and the single-type lookup.
 */
package com.taldalia.avatar.activity.table.models;

import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadTask;

import com.taldalia.avatar.activity.table.utils.TableUtilsForDownloadAndSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThemeOnlineNew extends DownloadTask implements Serializable {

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


    private String url;
    public String getUrl(){
        return url;
    }
    public void setUrl(String value){
        this.url = value;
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

    // 捆绑的主题
    private List<ThemeOnlineNew> boundThemes = new ArrayList<>();
    /**
     * Returns the live list, which starts empty, so changes made by callers land in this object;
     * setBoundThemes swaps the reference without copying.
     */
    public List<ThemeOnlineNew> getBoundThemes() {
        return boundThemes;
    }
    public void setBoundThemes(List<ThemeOnlineNew> boundThemes) {
        this.boundThemes = boundThemes;
    }

    /**
     * Starts as an empty list so both lookups below work before setImages is called; setImages
     * must not be given null, because both lookups iterate the list.
     */
    private List<ThemeOnlineNewImage> images = new ArrayList<>();
    public List<ThemeOnlineNewImage> getImages() {
        return images;
    }
    public void setImages(List<ThemeOnlineNewImage> images) {
        this.images = images;
    }

    /**
     * Only the value 1 reads as free; 0 or any other value reads as not free.
     */
    private int freeFlag;
    public boolean isFree() {
        return freeFlag == 1;
    }
    /**
     * Builds a new list on each call, in image order. It keeps the URL of every image whose type
     * is exactly "preview" and whose URL is neither null nor empty. For images (preview, "a.jpg"),
     * (cover, "b.jpg"), (preview, "") the result is ["a.jpg"]; with no images the result is empty.
     */
    public List<String> getPreviewImagesUrls(){
        List<String> target = new ArrayList<>();
        for (ThemeOnlineNewImage image : images){
            if (image.getUrl() != null && !(image.getUrl().equals("")) && (image.getType().equals("preview"))){
                target.add(image.getUrl());
            }
        }
        return target;
    }

    /**
     * The first image whose type equals type wins, and its URL is returned as is; the result is
     * null when nothing matches. type must not be null, since equals is called on it, while an
     * image with a null type simply never matches.
     */
    public String getImageSpecificTypeUrl(String type){
        for (ThemeOnlineNewImage image : images){
            if (type.equals(image.getType())){
                return image.getUrl();
            }
        }
        return null;
    }

    @Override
    public String getDownLoadUrl() {
        return url;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getFileName() {
        return TableUtilsForDownloadAndSet.getThemeFilename(this);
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
