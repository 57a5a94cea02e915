/*
 * Holds only the user's points, as an int.
 */
package com.taldalia.avatar.appcenter.jason;

public class UserInfo {
    public int points;//用户钱包的金额
}
