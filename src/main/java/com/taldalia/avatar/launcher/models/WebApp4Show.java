package com.taldalia.avatar.launcher.models;

/**
 * A web app of a folder, the app center's web app entry read through getters.
 */
public class WebApp4Show extends com.taldalia.avatar.appcenter.jason.WebApp4Show {

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
