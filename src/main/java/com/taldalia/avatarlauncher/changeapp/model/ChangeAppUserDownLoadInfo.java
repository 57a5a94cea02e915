/*
 * Pairs an mUuid string with an mPids list of strings.
 */
package com.taldalia.avatarlauncher.changeapp.model;

import java.util.ArrayList;

public class ChangeAppUserDownLoadInfo {
    public String mUuid;
    public ArrayList<String> mPids;
}
