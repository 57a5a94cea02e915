/*
 * Public holder for one option's text, description, icon id and arrow flag.
 */
package com.taldalia.avatar.models;

public class Option {
	public String option;
	public String desc;
	public int iconResId;
	public boolean showArrorw;
}
