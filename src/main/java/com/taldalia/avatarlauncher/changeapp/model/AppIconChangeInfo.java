/*
 * Holds an mPid string paired with an integer list position.
 */
package com.taldalia.avatarlauncher.changeapp.model;

public class AppIconChangeInfo {
    public String mPid;
    public int mPosition;
}
