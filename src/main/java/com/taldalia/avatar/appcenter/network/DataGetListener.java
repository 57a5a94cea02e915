/*
 * A callback for a data request, reporting success, finish, or failure with an error message.
 */
package com.taldalia.avatar.appcenter.network;

public interface DataGetListener {
	public void onGetDataSuccess();
	public void onGetDataOver();
	public void onGetDataError(String error);
}
