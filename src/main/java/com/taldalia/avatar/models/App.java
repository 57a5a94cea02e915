/*
 * Plain mutable holder for one app entry. It combines server fields such as id, URL and category
 * with local display data such as an icon resource id, a bitmap and an optional AppInfo.
 */
package com.taldalia.avatar.models;

import android.graphics.Bitmap;

public class App {
    public String id;
    public String appUrl;
    public int revision;
    public String name;
    public String category;
    public String query;
    public String cateDesc;
    public String icon;
    public int iconResId;
    public String desc;
    public int downloads;
    public boolean localapp;
    public boolean showTypeIcon;
    public int type;
    public boolean isPartner;

    public String intro;

    public AppInfo appInfo;

    public Bitmap assetImage;
    public String time;

    public int clickCount;
    public int contentType;

    /**
     * Sets only localapp; all other fields keep Java defaults.
     */
    public App(boolean localapp) {
        this.localapp = localapp;
    }

    public App() {

    }

    /**
     * Lists only the identifying and category fields, not icons, counts or appInfo.
     */
    @Override
    public String toString() {
        return "App [id=" + id + ", appUrl=" + appUrl + ", revision="
                + revision + ", name=" + name + ", category=" + category
                + ", query=" + query + ", cateDesc=" + cateDesc + "]";
    }

}
