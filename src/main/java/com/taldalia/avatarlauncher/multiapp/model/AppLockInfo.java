/*
 * Plain holder of three lists: package names, titles and integer resource ids, with no behavior.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import java.util.ArrayList;

public class AppLockInfo {

    public ArrayList<String> mLockPkn;
    public ArrayList<String> mLockTitle;
    public ArrayList<Integer> mLockResId;

}
