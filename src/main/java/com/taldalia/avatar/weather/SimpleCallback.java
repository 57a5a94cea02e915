/*
 * Declares two no-argument callbacks, one for success and one for error.
 */
package com.taldalia.avatar.weather;

public interface SimpleCallback {

	public abstract void onSuccess();
	
	public abstract void onError();
}
