// Stand-in for the payment aggregator SDK's result callback (com.mtdl.dlpaysdk; see DLPayManager):
// code 0 paid, -1 failed, 1 cancelled, 2 pending.
package com.mtdl.dlpaysdk.callback;

public interface DLCallBack {
    void dlPayResult(String code, String msg);
}
