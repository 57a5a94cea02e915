/*
 * The overall usage time together with its breakdown into per-type UseDetailTotalItem entries.
 */
package com.taldalia.avatar.appcenter.model;

import java.util.ArrayList;

public class UseDetailTotal{
	public long mTotalUseTime;
	public ArrayList<UseDetailTotalItem> mTypeInfo;
}
