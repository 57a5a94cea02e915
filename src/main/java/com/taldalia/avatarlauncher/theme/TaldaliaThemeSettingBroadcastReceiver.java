/*
 * Relays any broadcast it receives as the launcher's REFRESH_THEME action, copying the themeDir
 * extra across (null if absent) so that receivers of that action get the directory.
 */
package com.taldalia.avatarlauncher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaldaliaThemeSettingBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launcherIntent = new Intent("com.taldalia.avatarlauncher.action.REFRESH_THEME");
        String themeDir=intent.getStringExtra("themeDir");

        launcherIntent.putExtra("themeDir",themeDir);

        context.sendBroadcast(launcherIntent);
    }
}
