package com.taldalia.avatar.models;

/**
 * One account of the login history: the mobile number that signed in (kept as JSON under
 * AccountPrefs.LOGIN_HISTORY_KEY).
 */
public class LoginHistoryModel {
    private String mobile;

    public LoginHistoryModel(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    /** The text that the phone field takes when the account is picked from the list. */
    @Override
    public String toString() {
        return mobile;
    }
}
