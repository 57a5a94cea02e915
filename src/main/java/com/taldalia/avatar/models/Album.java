/*
 * An AtInfo with album-specific fields: a type code, a layout code, a publication date and a
 * personal click count. It adds checks derived from the inherited category, favor, owner and
 * source values.
 */
package com.taldalia.avatar.models;

import com.taldalia.avatar.AppGlobals;

import java.io.Serializable;

public class Album extends AtInfo implements Serializable {
    private static final long serialVersionUID = -1L;
    /**
     * Values for the type field; isSubject compares against TYPE_SUBJECT.
     */
    public static final int TYPE_SYS = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_TMP = 2;
    public static final int TYPE_SUBJECT = 3;// 专题
    public static final int TYPE_SUBSCR_SUBJECT = 4;// 订阅的专题
    // 用户默认专题类型
    public static final int TYPE_USER_DEFAUTL = 11;

    public boolean isCategoryNews() {
        return "AI7".equals(getCategoryId());
    }

    /**
     * True only when the album is marked as a favor, the current user id is non-null and that id
     * equals the inherited owner id.
     */
    public boolean isMyFavorCreatedByMe() {
        return isMyFavor()
                && AppGlobals.getUserId() != null
                && AppGlobals.getUserId().equals(
                getOwnerId());
    }

    /**
     * url and module have getters but no setters in this class.
     */
    private String url;
    private String module;

    public boolean isSubject() {
        return type == TYPE_SUBJECT;
    }

    /**
     * Values for the layout field.
     */
    public static final int LAYOUT_LV_NO_POSTER = 0;
    public static final int LAYOUT_LV_SMALL_POSTER = 1;
    public static final int LAYOUT_GV_BIG_POSTER = 2;
    public static final int LAYOUT_BANNER = 3;

    private long pubdate;
    private int type;
    private int layout;
    private int myClicks;

    public boolean isSourceUrl() {
        return getSource() != null
                && (getSource().startsWith(AtInfo.SOURCE_THEME_HTTP) || getSource()
                .startsWith(AtInfo.SOURCE_THEME_HTTPS));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getPubdate() {
        return pubdate;
    }

    public void setPubdate(long pubdate) {
        this.pubdate = pubdate;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getMyClicks() {
        return myClicks;
    }

    public void setMyClicks(int myClicks) {
        this.myClicks = myClicks;
    }

    public String getModule() {
        return module;
    }

    public String getUrl() {
        return url;
    }

}
