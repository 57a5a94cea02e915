/*
 * Holds one award content entry: an int type code and the entry's text.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppDownloadAwardContent4AppDetail {
    public int contentType;//类型编码
    public String content;
}
