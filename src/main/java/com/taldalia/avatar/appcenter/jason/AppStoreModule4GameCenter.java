/*
 * Holds one game center module: its id, its title and the apps listed in it.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreModule4GameCenter {
    public int id;
    public String title;
    public ArrayList<App4AppStoreModule> apps;
}
