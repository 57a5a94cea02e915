/*
 * Adds a count of app installs to a user growth rank entry.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreUsrGrowthRank4Install extends AppStoreUsrGrowthRank4 {
    public int appInstalls;
}
