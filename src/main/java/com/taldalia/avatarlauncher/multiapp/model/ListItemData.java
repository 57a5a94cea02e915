/*
 * Empty common base that lets add, driver, network and subtitle rows share one list type.
 */
package com.taldalia.avatarlauncher.multiapp.model;

public abstract class ListItemData {
}
