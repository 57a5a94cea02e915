/*
 * Holds activity rank entries together with a total count.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreUsrGrowthRank4ActivityList {
    public int total;
    public ArrayList<AppStoreUsrGrowthRank4Activity> list;
}
