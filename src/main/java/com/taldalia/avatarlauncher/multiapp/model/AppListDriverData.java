/*
 * Marker row type with no fields, told apart in a ListItemData list only by its class.
 */
package com.taldalia.avatarlauncher.multiapp.model;

public class AppListDriverData extends ListItemData {
}
