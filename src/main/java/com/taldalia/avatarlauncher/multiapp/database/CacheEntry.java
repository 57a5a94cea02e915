/*
 * Plain holder for one cache row read back by LocalDatabase.
 */
package com.taldalia.avatarlauncher.multiapp.database;

public class CacheEntry {
    public String rowId;
    public String key;
    public String contentId;
    public String content;
    public long time;
}
