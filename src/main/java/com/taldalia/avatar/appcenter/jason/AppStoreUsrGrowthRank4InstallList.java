/*
 * Holds install rank entries together with a total count.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreUsrGrowthRank4InstallList {
    public ArrayList<AppStoreUsrGrowthRank4Install> list;
    public int total;
}
