/*
 * Holds a page of download award records, with a total count kept alongside the listed entries.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppDownloadAwardRecord {
    public int total;
    public ArrayList<AppDownloadAwardRecord2Show> list;
}
