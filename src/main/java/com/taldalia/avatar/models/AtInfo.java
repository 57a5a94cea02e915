package com.taldalia.avatar.models;

import base.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class AtInfo implements Serializable {
    private static final long serialVersionUID = -1L;
    /**
     * appId and appPackageName are public as well as having accessors, so they can change without
     * going through the setters.
     */
    public Integer appId;
    public String appPackageName;
    private String id;
    private int realId;
    private String poster;
    private String compressedPoster;
    private String title;
    private String desc;
    private String category;
    private String categoryId;
    private int downloads;
    private int shares;
    private int clicks;
    private int favors;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getRealId() {
        return realId;
    }

    public void setRealId(int realId) {
        this.realId = realId;
    }

    public enum TYPE {
        album, item
    }

    /**
     * isFromFlow and isFromFlowNewsItem are independent flags with plain accessors and no logic in
     * this class.
     */
    private boolean isFromFlow;

    public boolean isFromFlow() {
        return isFromFlow;
    }

    public void setFromFlow(boolean fromFlow) {
        isFromFlow = fromFlow;
    }


    private String source;

    /**
     * Sets the raw id only. getId() still returns a value taken from source when source has an
     * album prefix or other non-web text.
     */
    public void setId(String id) {
        this.id = id;

    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * The getter is spelled getCommpressedPoster while the setter is setCompressedPoster, and
     * callers must use those exact names.
     */
    public String getCommpressedPoster() {
        return compressedPoster;
    }

    public void setCompressedPoster(String compressedPoster) {
        this.compressedPoster = compressedPoster;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Child items, null until set. hasMusicItem, hasCanDownloadItems, hasBookItem and
     * getMusicItems check for null first.
     */
    private ArrayList<AtItem> items;
    private boolean clicked; // 该图集/主题是否点击过
    private boolean isMyFavor;

    public boolean isMyFavor() {
        return isMyFavor;
    }

    public void setMyFavor(boolean myFavor) {
        isMyFavor = myFavor;
    }

    public ArrayList<AtItem> getItems() {
        return items;
    }

    /**
     * Copies the list into a new array. items must already be set, because the list is
     * dereferenced directly.
     */
    public AtItem[] getItemsArr() {
        return items.toArray(new AtItem[items.size()]);
    }

    /**
     * Stores the given list itself, then gives each item that has no album id the derived getId();
     * items that already have one are left unchanged. Call this after source or id are set,
     * because while getId() is null no item is stamped.
     */
    public void setItems(ArrayList<AtItem> items) {
        this.items = items;
        if (items != null) {
            for (AtItem atItem : items) {
                if (((AtItem) atItem).getZlAlbumId() == null && getId() != null) {
                    ((AtItem) atItem).setZlAlbumId(getId());

                }
            }
        }
    }

    /**
     * Creates the list on first use. Unlike setItems, it overwrites the item's album id whenever
     * getId() is non-null.
     */
    public void addItem(AtItem item) {
        if (items == null) {
            items = new ArrayList<AtItem>();
        }
        if (getId() != null) {
            item.setZlAlbumId(getId());
        }
        items.add(item);
    }

    public boolean hasMusicItem() {
        if (items != null && items.size() > 0) {
            for (AtItem atItem : items) {
                if ("music".equals(atItem.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same test as hasMusicItem: true when any item has type music.
     */
    public boolean hasCanDownloadItems() {
        if (items != null && items.size() > 0) {
            for (AtItem atItem : items) {
                if ("music".equals(atItem.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasBookItem() {
        if (items != null && items.size() > 0) {
            for (AtItem atItem : items) {
                if ("book".equals(atItem.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when items is null or empty, and an empty list when items exist but none has
     * type music, so callers must handle both cases.
     */
    public ArrayList<AtItem> getMusicItems() {

        ArrayList<AtItem> list = null;

        if (items != null && items.size() > 0) {
            list = new ArrayList<AtItem>();
            for (AtItem atItem : items) {
                if ("music".equals(atItem.getType())) {
                    list.add(atItem);
                }
            }
        }
        return list;

    }

    /**
     * Prefixes recognized by getId, isSysSubject and Album.isSourceUrl.
     */
    public static final String SOURCE_THEME_HTTP = "http://";
    public static final String SOURCE_THEME_HTTPS = "https://";
    public static final String SOURCE_THEME_ALBUM = "album://";
    public static final String SOURCE_THEME_ALBUMS = "albums://";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the raw stored id, bypassing the source-based derivation in getId.
     */
    public String getPureId() {
        return id;
    }

    public String getId() {
        if (NetworkUtils.isEmpty(source) || source.startsWith(SOURCE_THEME_HTTP)
                || source.startsWith(SOURCE_THEME_HTTPS)) { // 在线专题
            return id;
        } else if (source.startsWith(SOURCE_THEME_ALBUMS)) {
            return source.substring(SOURCE_THEME_ALBUMS.length());
        } else if (source.startsWith(SOURCE_THEME_ALBUM)) { // 本地专题
            return source.substring(SOURCE_THEME_ALBUM.length());
        } else {
            return source;
        }
    }


    // 系统专题
    public boolean isSysSubject() {
        if (source == null) {
            return false;
        }
        return source.startsWith(SOURCE_THEME_ALBUMS);
    }


    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getFavors() {
        return favors;
    }

    public void setFavors(int favors) {
        this.favors = favors;
    }

    private boolean isFromFlowNewsItem;
    private String ownerId; // 拥有者id
    private String owner; // 拥有者昵称
    private String keyword;

    public boolean isFromFlowNewsItem() {
        return isFromFlowNewsItem;
    }

    public void setFromFlowNewsItem(boolean fromFlowNewsItem) {
        this.isFromFlowNewsItem = fromFlowNewsItem;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Prints the raw id field, not the derived getId(), and includes the full item list.
     */
    @Override
    public String toString() {
        return "AtInfo{" +
                "id='" + id + '\'' +
                ", realId='" + realId + '\'' +
                ", poster='" + poster + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", category='" + category + '\'' +
                ", downloads=" + downloads +
                ", shares=" + shares +
                ", clicks=" + clicks +
                ", favors=" + favors +
                ", source='" + source + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", owner='" + owner + '\'' +
                ", items=" + items +
                ", clicked=" + clicked +
                ", isMyFavor=" + isMyFavor +
                ", isFromFlowNewsItem=" + isFromFlowNewsItem +
                ", isFromFlow=" + isFromFlow +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
