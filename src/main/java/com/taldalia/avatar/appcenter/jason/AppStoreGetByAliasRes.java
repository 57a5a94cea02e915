/*
 * Holds a module's app list, a holder for its title and tagline, and a total count.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreGetByAliasRes {
    public ArrayList<App4AppStoreModule> list;
    public AppStoreModule4AppList title;
    public int total;
}
