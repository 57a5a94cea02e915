/*
 * Holds a ranking's app entries together with a total count.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreRankGetById {
    public int total;
    public ArrayList<App4AppStoreRank> list;
}
