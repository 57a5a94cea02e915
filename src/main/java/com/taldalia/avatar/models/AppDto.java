/*
 * Serializable record of an app with an id, title, package name, type id, image URL and search
 * tag, each exposed through a getter and a setter.
 */
package com.taldalia.avatar.models;

import java.io.Serializable;

public class AppDto implements Serializable {

    int id;
    String title;
    String packageName;
    String typId;
    String imgUrl;
    String searchTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type id property is stored in the field named typId. Code or serialized data that
     * addresses the field directly must use that name.
     */
    public String getTypeId() {
        return typId;
    }

    public void setTypeId(String typId) {
        this.typId = typId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    public String getSearchTag() {
        return searchTag;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
