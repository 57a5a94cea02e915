package com.taldalia.avatar.activity.table.models;

/** A theme (or wallpaper) category of the store: its id (the category list's key), shown name and icon address. */
public class ThemeOnlineCate {

    private int id;
    private String alias;
    private String iconUrl;

    public int getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
