package com.taldalia.avatarlauncher.multiapp.model;

import com.taldalia.avatarlauncher.ShortcutInfo;

/**
 * Launcher shortcut extended with a package name, an index, a state and a linked ApkItem.
 */
public class MultiAppShortcutInfo extends ShortcutInfo {

    public String pkn;
    public int index;
    public int state;

    public ApkItem item;
}
