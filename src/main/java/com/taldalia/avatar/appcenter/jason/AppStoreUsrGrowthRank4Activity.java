/*
 * Adds an int activity value to a user growth rank entry.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreUsrGrowthRank4Activity extends AppStoreUsrGrowthRank4 {
    public int activity;
}
