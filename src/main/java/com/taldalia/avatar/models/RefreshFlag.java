/*
 * Holds one mutable flag, user, which starts false.
 */
package com.taldalia.avatar.models;

public class RefreshFlag {
	private boolean user = false;

	public boolean isUser() {
		return user;
	}

	public void setUser(boolean user) {
		this.user = user;
	}
}
