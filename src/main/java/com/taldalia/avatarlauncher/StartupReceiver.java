/*
 * Answers any broadcast it receives with a sticky SYSTEM_READY_ACTION broadcast, so receivers
 * registered later still get the most recent one.
 */
package com.taldalia.avatarlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
    // Action of the sticky broadcast sent by this receiver
    static final String SYSTEM_READY_ACTION = "com.taldalia.avatarlauncher.SYSTEM_READY";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendStickyBroadcast(new Intent(SYSTEM_READY_ACTION));
    }
}
