/*
 * Holds one ranking type to show: its id and its name.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreRank4Show {
    public int id;//排行的ID
    public String name;//排行类型的名字
}
