// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk), which no registry serves and
// which needs the Alipay app or its servers. A billing service is not rebuilt: payV2 takes no
// payment and answers the SDK's "user cancelled" result (resultStatus 6001), so nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK, then answers that the payment was not made. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment cancelled");
        return result;
    }
}
