/*
 * Describes one icon package; isEqual compares only ids and needs non-null ids.
 */
package com.taldalia.avatarlauncher.changeapp.model;

public class AppIconChangePackage {
	public String id;
	public String icon;
	public String title;
	public String isVip;

	public boolean isEqual(AppIconChangePackage aicp) {
		return id.equals(aicp.id);
	}
}
