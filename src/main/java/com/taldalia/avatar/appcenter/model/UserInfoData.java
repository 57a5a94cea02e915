/*
 * The user's avatar URL, id, name, token and mZenCounts count, grouped together.
 */
package com.taldalia.avatar.appcenter.model;

public class UserInfoData {
	public String mUserHeadUrl;
	public String mUserID;
	public String mUserName;
	public String mUserToken;
	public int mZenCounts;
}
