/*
 * Holds the game center's modules as a list, together with a total count.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppStoreGameCenter {
    public ArrayList<AppStoreModule4GameCenter> list;
    public int total;
}
