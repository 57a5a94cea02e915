/*
 * Wraps the AppDtoList of recommended and related search results in a single field.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppSearchGet {

    public AppDtoList zlAppDtoList;
}
