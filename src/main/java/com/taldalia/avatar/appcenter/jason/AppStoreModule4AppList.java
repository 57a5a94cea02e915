/*
 * Holds only a module's title text and tagline text.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreModule4AppList {
    public String moduleTitle;
    public String moduleTagline;
}
