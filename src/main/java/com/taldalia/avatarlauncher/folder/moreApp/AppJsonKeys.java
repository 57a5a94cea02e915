/*
 * Collects the JSON field names used for recommended-app entries as shared string constants, so
 * every reader spells each key the same way.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

public class AppJsonKeys {
	public static final String KEY_KEY = "key";
	public static final String APPS = "apps";
	public static final String ICONS = "icons";
	public static final String TYPE = "type";
	public static final String ICON = "icon";
	public static final String URL = "url";
	public static final String PACKAGE_NAME = "packageName";
	public static final String TITLE = "title";

}
