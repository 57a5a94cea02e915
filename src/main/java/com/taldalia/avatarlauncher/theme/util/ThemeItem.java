/*
 * Holds a theme entry's name, path and time. ThemeItemComparator sorts these items by time,
 * largest first.
 */
package com.taldalia.avatarlauncher.theme.util;

public class ThemeItem {
	private String name;
	private String path;
	private long time;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
