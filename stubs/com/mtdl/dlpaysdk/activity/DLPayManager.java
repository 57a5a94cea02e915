// Stand-in for a payment aggregator SDK (com.mtdl.dlpaysdk, WeChat and Alipay through one
// merchant account), which no registry serves. A billing service is not rebuilt: every payment
// ends cancelled (code "1"), so nothing is paid.
package com.mtdl.dlpaysdk.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mtdl.dlpaysdk.callback.DLCallBack;

public class DLPayManager {
    private DLPayManager() {
    }

    public static DLPayManager getInstance(Activity activity, String appId) {
        return new DLPayManager();
    }

    /** Answers on the main thread, as the SDK does once its pay screen closes. */
    public void startDLPaysdk(String appKey, String subject, int amount, String body, String orderNo,
            String notifyUrl, String extra1, String extra2, String extra3, String channel,
            final DLCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.dlPayResult("1", "payment cancelled");
            }
        });
    }
}
