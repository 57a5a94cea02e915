/*
 * Base for user growth rank entries, holding nickname, rank position and head image. The activity
 * and install variants extend it.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreUsrGrowthRank4 {
    public String nickname;
    public int rankPosition;
    public String headImg;
}
