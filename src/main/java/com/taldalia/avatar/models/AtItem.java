/*
 * One entry of an album, typed by a string such as music or book, with a raw JSON data string.
 * Owner and subtitle are filled in lazily from that data when their own fields are empty. The item
 * records its album id and an optional parent Album, and equality compares derived ids.
 */
package com.taldalia.avatar.models;

import android.text.TextUtils;

import com.taldalia.avatar.AppGlobals;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AtItem extends AtInfo implements Serializable {

    private static final long serialVersionUID = -1L;

    private String type;
    private String data;
    private String zlAlbumId;
    // 所属图集
    private Album belongToAlbum;
    private String subtitle;
    private boolean downloadItem;

    /**
     * Returns the stored owner id if it is non-empty. Otherwise it reads ownerId from the data
     * JSON and stores it, so later calls skip parsing. If data is not JSON or lacks the key, the
     * error is swallowed and the stored value, possibly null or empty, is returned.
     */
    @Override
    public String getOwnerId() {

        String ret = "";
        boolean setId = false;
        try {
            ret = super.getOwnerId();
            if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(data)) {
                JSONObject jo = new JSONObject(data);
                ret = jo.getString("ownerId");
                if (!TextUtils.isEmpty(ret)) {
                    setId = true;
                    setOwnerId(ret);
                }

            }
        } catch (Exception e) {

        }
        if (!setId && TextUtils.isEmpty(ret)) {
            ret = super.getOwnerId();
        }
        return ret;
    }

    /**
     * Same lazy fill as getOwnerId, using the owner key.
     */
    @Override
    public String getOwner() {

        String ret = "";
        boolean setId = false;
        try {
            ret = super.getOwner();
            if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(data)) {
                JSONObject jo = new JSONObject(data);
                ret = jo.getString("owner");
                if (!TextUtils.isEmpty(ret)) {
                    setId = true;
                    setOwner(ret);
                }
            }
        } catch (Exception e) {

        }
        if (!setId && TextUtils.isEmpty(ret)) {
            ret = super.getOwner();
        }
        return ret;
    }

    /**
     * Checks the parent album rather than this item: the album must be a favor whose owner id
     * equals the current non-null user id.
     */
    public boolean isInFavorAlbum() {
        return belongToAlbum != null
                && belongToAlbum.isMyFavor()
                && AppGlobals.getUserId() != null
                && AppGlobals.getUserId().equals(
                belongToAlbum.getOwnerId());
    }

    public boolean isDownloadItem() {
        return downloadItem;
    }

    public void setDownloadItem(boolean downloadItem) {
        this.downloadItem = downloadItem;
    }

    /**
     * True only for music items whose downloadItem flag is false.
     */
    public boolean canDownload() {
        return !downloadItem && "music".equals(type);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Album getBelongToAlbum() {
        return belongToAlbum;
    }

    public void setBelongToAlbum(Album belongToAlbum) {
        this.belongToAlbum = belongToAlbum;
    }

    public String getZlAlbumId() {
        return zlAlbumId;
    }

    public void setZlAlbumId(String zlAlbumId) {
        this.zlAlbumId = zlAlbumId;
    }

    /**
     * Returns the stored subtitle, filling it once from data: artist for music, author for book.
     * For example, type music with data {"artist":"A"} gives A and keeps it. Other types, a
     * missing key or invalid JSON leave the subtitle empty, and getDesc() is returned instead.
     */
    public String getSubtitle() {

        if (TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if ("music".equals(type)) {
                    subtitle = json.getString("artist");
                } else if ("book".equals(type)) {
                    subtitle = json.getString("author");
                }
            } catch (JSONException e) {
            }
        }
        if (!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        }

        return getDesc();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Compares the derived getId(), so two items with different raw ids but the same album source
     * are equal. Items whose getId() is null equal only themselves.
     */
    @Override
    public boolean equals(Object o) {

        if (o != null && o instanceof AtItem) {
            return o == this || (getId() != null && getId().equals(((AtItem) o).getId()));
        }
        return false;
    }
}
