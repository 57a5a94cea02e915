/*
 * Lists apps and web apps under one category name; both lists start empty.
 */
package com.taldalia.avatar.models;

import java.util.ArrayList;

public class CategoryApps {

	public String category;
	public ArrayList<App> apps = new ArrayList<App>();
	public ArrayList<App> webapps = new ArrayList<App>();
	public boolean showAll;

}
