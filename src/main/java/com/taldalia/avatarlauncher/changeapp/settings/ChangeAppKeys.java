/*
 * Shared constants: preference file and key names, the two built-in package ids used for tabs,
 * on/off flag strings, and the slot count from which the visible tab count is derived.
 */
package com.taldalia.avatarlauncher.changeapp.settings;

public class ChangeAppKeys {
    public static final String PREF_NAME = "changapp_pkgs";
    public static final String ITEMS_PREFIX = "changapp_items_prefix";
    public static final String PKGS_KEY = "changapp_pkgs";
    public static final String USER_DOWNLOAD_KEY = "channgeapp_user_downlaod_info";
    public static final String SYSTEM_ID = "taldalia_system";
    public static final String DEFAULT_ID = "taldalia_default";
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    public static final int SLOT_COUNT = 12;
}
