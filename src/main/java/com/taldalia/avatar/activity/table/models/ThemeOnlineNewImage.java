package com.taldalia.avatar.activity.table.models;

import java.io.Serializable;

/**
 * One picture of a ThemeOnlineNew listing, as the server sends it in its images list: the address and
 * what the picture is for ("preview", "show" or "thumbnail").
 */
public class ThemeOnlineNewImage implements Serializable {

    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
