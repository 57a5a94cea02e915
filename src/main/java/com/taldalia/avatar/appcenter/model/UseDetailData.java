/*
 * A per-app usage record: the total usage time and the last time the app was used, both as long
 * values.
 */
package com.taldalia.avatar.appcenter.model;

public class UseDetailData{
	public long mUserTime;			//用户使用程序的总时间差
	public long mLastUserTime;		//用户使用程序的最后一次的时间，一个Long型的数字
}
