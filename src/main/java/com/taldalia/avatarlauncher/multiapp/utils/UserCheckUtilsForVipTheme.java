/*
 * Starts a VIP check through MultiAppVipHelper with a fresh request whose mFrom is set to 4; no
 * other field is filled in before the call.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.content.Context;

import com.taldalia.avatar.models.VaReqInfo;

public class UserCheckUtilsForVipTheme {

    public static void doUserCheck(Context context) {
        VaReqInfo vaReqInfo = new VaReqInfo();
        vaReqInfo.mFrom = 4;
        MultiAppVipHelper.requestVipCheck(context, vaReqInfo);
    }

}
