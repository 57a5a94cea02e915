package base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;

/** Keeps the app center's record of a package in step with its downloads and installs. */
public class PackageUtils {

    /** Reads the package's installed version afresh after its download changed state. */
    public static void updatePackageState(Context context, String packageName) {
        AppData data = AppDataManager.getInstance().getAppData(packageName);
        if (data == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            AppDataUtils.fillInstallInfo(pm, pm.getPackageInfo(packageName, 0), data);
        } catch (PackageManager.NameNotFoundException e) {
            data.mInstallInfo = null;
        }
    }

    /** The package's download is gone: it is again included in update checks. */
    public static void clearPackage(Context context, String packageName) {
        AppDataManager.getInstance().removeRecentEntry(packageName);
    }

    /** The package was just installed or removed: it is left out of update checks for a day. */
    public static void handlePackageChanged(Context context, String packageName) {
        AppDataManager.getInstance().addRecentEntry(packageName);
    }
}
