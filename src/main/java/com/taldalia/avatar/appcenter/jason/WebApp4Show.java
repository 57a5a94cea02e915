/*
 * Holds one web app to show: its id, title, page URL and icon URL.
 */
package com.taldalia.avatar.appcenter.jason;

public class WebApp4Show {

    public int id;
    public String title;
    public String url;
    public String iconUrl;
}
