/*
 * Holds one image entry of an app detail: a type string and the image URL.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppIcon4AppDetail {
    public String type;//界面的类型（显示这个类型有个详细和截图）
    public String url;
}
