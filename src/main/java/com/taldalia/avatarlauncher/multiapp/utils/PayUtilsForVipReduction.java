/*
 * Opens the real payment flow for a VIP-reduction order: it builds a request with source
 * FROM_VIP_REDUCTION_CODE (7020) and the given serial number, then passes it to
 * PayUtils.startRealPay.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.content.Context;

import com.taldalia.avatar.models.VaReqInfo;

public class PayUtilsForVipReduction {

    public static void startPayPage(Context context, String sn) {
        VaReqInfo vaReqInfo = new VaReqInfo();
        vaReqInfo.mFrom = MultiAppConstants.FROM_VIP_REDUCTION_CODE;
        vaReqInfo.mG_sn = sn;
        PayUtils.startRealPay(context, vaReqInfo);
    }

}
