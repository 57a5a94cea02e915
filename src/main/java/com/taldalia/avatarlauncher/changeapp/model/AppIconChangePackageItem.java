/*
 * Carries the single icon string of one package item.
 */
package com.taldalia.avatarlauncher.changeapp.model;

public class AppIconChangePackageItem {
	public String icon;
}
