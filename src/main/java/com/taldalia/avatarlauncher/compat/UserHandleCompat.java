/*
 * Wraps the UserHandle of the running process's user; current() is the only way to build one.
 */
package com.taldalia.avatarlauncher.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user an item belongs to.
 */
public class UserHandleCompat {
    private final UserHandle user;

    private UserHandleCompat(UserHandle user) {
        this.user = user;
    }

    public static UserHandleCompat current() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public UserHandle getUser() {
        return user;
    }
}
