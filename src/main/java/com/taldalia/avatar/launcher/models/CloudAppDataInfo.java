package com.taldalia.avatar.launcher.models;

import java.util.ArrayList;

/**
 * The answer of /client/appFolder/getWebApp: the web apps a folder shows.
 */
public class CloudAppDataInfo {
    private ArrayList<WebApp4Show> shows;

    public ArrayList<WebApp4Show> getShows() {
        return shows;
    }
}
