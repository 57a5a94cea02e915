package com.taldalia.avatarlauncher.multiapp.model;

/**
 * List row for a section header: title text and a count.
 */
public class SubTitleData extends ListItemData {
    public String mTitle;
    public int mCount;
}
