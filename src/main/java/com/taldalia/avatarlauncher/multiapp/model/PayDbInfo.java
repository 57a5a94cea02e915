package com.taldalia.avatarlauncher.multiapp.model;

/**
 * Holder for one stored payment record: row id, package, user id, state and a long try date.
 */
public class PayDbInfo {
	
	public long mId;
	public String mPkgName;
	public int mUserId;
	public String mState;
	public long mTryDate;

}
