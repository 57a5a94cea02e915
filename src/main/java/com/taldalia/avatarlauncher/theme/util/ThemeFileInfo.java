package com.taldalia.avatarlauncher.theme.util;

/**
 * A theme archive found in the theme folder: name, path and modification time, sorted newest
 * first by ThemeItemComparator, which takes ThemeItems.
 */
public class ThemeFileInfo extends ThemeItem {
}
