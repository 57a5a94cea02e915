package com.taldalia.avatar.launcher.models;

/**
 * A recommended app of a folder category, as /client/appFolder/getApp lists it.
 */
public class App4AppFolder {
    private String title;
    private String icon;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
