/*
 * Opens the real payment flow for a user-center order: it builds a request with source
 * FROM_USERCENTER (7010) and the given serial number, then passes it to PayUtils.startRealPay.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.content.Context;

import com.taldalia.avatar.models.VaReqInfo;

public class PayUtilsForUsercenter {

    public static void startPayPage(Context context, String sn) {
        VaReqInfo vaReqInfo = new VaReqInfo();
        vaReqInfo.mFrom = MultiAppConstants.FROM_USERCENTER;
        vaReqInfo.mG_sn = sn;
        PayUtils.startRealPay(context, vaReqInfo);
    }

}
