/*
 * One usage breakdown entry: the type name, its display color and the time spent.
 */
package com.taldalia.avatar.appcenter.model;

public class UseDetailTotalItem{
	public String mTypeName;
	public int mTypeColor;
	public long mUseTime;
}
