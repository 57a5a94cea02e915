package com.taldalia.avatarlauncher.multiapp.model;

import android.graphics.drawable.Drawable;

/**
 * Holder pairing a display name with an icon drawable.
 */
public class PayItemData {
	public String name;
	public Drawable icon;
}
