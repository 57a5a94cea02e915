/*
 * Holds one constant: the settings package name as a string.
 */
package com.taldalia.avatarlauncher.settings;

public class AppSettings {
    public static final String SETTINGS_PACKAGE = "com.taldalia.avatarlauncher.settings";
}
