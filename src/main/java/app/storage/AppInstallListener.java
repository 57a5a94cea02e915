package app.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows app installs once the app-cloning core is up (MultiAppInitializer calls install): each
 * package added is kept with the times it was installed, and a package removed (not replaced) is
 * dropped. The records live in this package's stores.
 */
public class AppInstallListener extends BroadcastReceiver {

    private static AppInstallListener installed;

    private final StringSetStore packages;
    private final LongListStore installTimes;

    AppInstallListener(Context context) {
        packages = new StringSetStore(context, "InstalledApps");
        installTimes = new LongListStore(context, "InstallTimes");
    }

    /** Registers the listener once; later calls do nothing. */
    public static synchronized void install(Context context) {
        if (installed != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        installed = new AppInstallListener(appContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        appContext.registerReceiver(installed, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (packageName == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            packages.add(packageName);
            installTimes.add(packageName, System.currentTimeMillis());
        } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            packages.remove(packageName);
            installTimes.remove(packageName);
        }
    }
}
