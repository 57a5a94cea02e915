// Stand-in for the app-cloning engine (com.lh.magic, an in-process app-virtualisation host that
// runs other apps as virtual users), which can't be had and can't run under this project's host.
// It keeps the clones it is asked to install: package, APK path and virtual user ids, saved in
// the app's files (magic/packages) so that they survive a restart. A clone's launch intent is the
// host package's own launch intent carrying the user id; launching starts that intent. Called
// under readable names (get, isAppInstalled, ...) and under the short ones the code also uses
// (a, e, d, b, ...). A clone's request to install an APK (requestInstall) goes to the app's
// request listener.
package com.lh.magic.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lh.magic.client.hook.b.b_2;
import com.lh.magic.client.hook.b.d;
import com.lh.magic.client.hook.b.e;
import com.lh.magic.remote.InstalledAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class LibCore {
    /** The user id a clone's launch intent carries. */
    public static final String EXTRA_USER_ID = "_VA_|_user_id_";

    private static final LibCore INSTANCE = new LibCore();

    private Context context;
    private final Map<String, InstalledAppInfo> packages = new LinkedHashMap<String, InstalledAppInfo>();
    private final Set<String> outsidePackages = new HashSet<String>();
    private final List<Object> delegates = new ArrayList<Object>();
    private AppRequestListener requestListener;

    /** The three start-up stages: main process, virtual processes, server process. */
    public interface InitCallback {
        void onInitialized();

        void onInstallDelegates();

        void onConfigure();
    }

    /** Requests from inside a clone to install or remove an app. */
    public interface AppRequestListener {
        void onRequestInstall(String apkPath);

        void onRequestUninstall(String packageName);
    }

    public static LibCore get() {
        return INSTANCE;
    }

    public static LibCore a() {
        return INSTANCE;
    }

    /** Reads the clones kept by the last run. */
    public synchronized void startup(Context base) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
        packages.clear();
        Properties saved = new Properties();
        File file = store();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                saved.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (String pkg : saved.stringPropertyNames()) {
            String[] parts = saved.getProperty(pkg).split("\\|", -1);
            InstalledAppInfo info = new InstalledAppInfo(this, pkg, parts[0]);
            for (String id : parts[1].split(",")) {
                if (id.length() > 0) {
                    info.userIds.add(Integer.parseInt(id));
                    com.lh.magic.os.c_2.a().ensure(Integer.parseInt(id));
                }
            }
            packages.put(pkg, info);
        }
    }

    /** One process here: every stage runs, in order. */
    public void initialize(InitCallback callback) {
        callback.onInitialized();
        callback.onInstallDelegates();
        callback.onConfigure();
    }

    public void setDelegate(b_2 delegate) {
        delegates.add(delegate);
    }

    public void setDelegate(d delegate) {
        delegates.add(delegate);
    }

    public void setDelegate(e delegate) {
        delegates.add(delegate);
    }

    /** The latest listener takes the clones' requests. */
    public void setDelegate(AppRequestListener delegate) {
        requestListener = delegate;
    }

    /** A clone asks to install the APK at the path: the request goes to the listener. */
    public void requestInstall(String apkPath) {
        if (requestListener != null) {
            requestListener.onRequestInstall(apkPath);
        }
    }

    /** Packages that clones open in the host rather than inside the engine. */
    public void addOutsidePackage(String packageName) {
        outsidePackages.add(packageName);
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return packages.containsKey(packageName);
    }

    public boolean e(String packageName) {
        return isAppInstalled(packageName);
    }

    /** The package's info when the user has it, else null. */
    public synchronized InstalledAppInfo getInstalledAppInfo(String packageName, int userId) {
        InstalledAppInfo info = packages.get(packageName);
        return info != null && info.userIds.contains(userId) ? info : null;
    }

    public InstalledAppInfo d(String packageName, int userId) {
        return getInstalledAppInfo(packageName, userId);
    }

    /** The host package's launch intent for the user, or null when the user has no clone of it. */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (getInstalledAppInfo(packageName, userId) == null) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra(EXTRA_USER_ID, userId);
        }
        return intent;
    }

    /** Result of an install: a = success. */
    public static class InstallResult {
        public boolean a;
        public String packageName;
        public String error;
    }

    /**
     * Installs (user 0) or, with flag 4, updates the package of the APK. The APK is read, or
     * matched with an installed host package of that path.
     */
    public synchronized InstallResult b(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        String packageName = packageOf(apkPath);
        if (packageName == null) {
            result.error = "no package at " + apkPath;
            return result;
        }
        InstalledAppInfo info = packages.get(packageName);
        if (info != null && (flags & 4) == 0 && (flags & 8) == 0) {
            result.error = "already installed";
            return result;
        }
        if (info == null) {
            info = new InstalledAppInfo(this, packageName, apkPath);
            info.userIds.add(0);
            packages.put(packageName, info);
        } else {
            info.apkPath = apkPath;
        }
        save();
        result.a = true;
        result.packageName = packageName;
        return result;
    }

    /** Gives an installed package to one more user. */
    public synchronized boolean b(int userId, String packageName) {
        InstalledAppInfo info = packages.get(packageName);
        if (info == null || !com.lh.magic.os.c_2.a().exists(userId)) {
            return false;
        }
        info.userIds.add(userId);
        save();
        return true;
    }

    /** Removes the package from the user; the package goes when no user has it. */
    public synchronized boolean e(String packageName, int userId) {
        InstalledAppInfo info = packages.get(packageName);
        if (info == null || !info.userIds.remove(userId)) {
            return false;
        }
        if (info.userIds.isEmpty()) {
            packages.remove(packageName);
        }
        save();
        return true;
    }

    /** Every installed package. */
    public synchronized List<InstalledAppInfo> a(int flags) {
        return new ArrayList<InstalledAppInfo>(packages.values());
    }

    /** Prepares the package's code ahead of its first start: nothing to prepare here. */
    public void a(String packageName) throws IOException {
        if (!isAppInstalled(packageName)) {
            throw new IOException(packageName + " is not installed");
        }
    }

    public ApplicationInfo hostApplicationInfo(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private String packageOf(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (new File(apkPath).isFile()) {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
            if (archive != null) {
                return archive.packageName;
            }
        }
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            if (pi.applicationInfo != null && apkPath.equals(pi.applicationInfo.sourceDir)) {
                return pi.packageName;
            }
        }
        return null;
    }

    private File store() {
        return new File(context.getFilesDir(), "magic/packages");
    }

    private void save() {
        Properties saved = new Properties();
        for (InstalledAppInfo info : packages.values()) {
            StringBuilder ids = new StringBuilder();
            for (int id : new TreeSet<Integer>(info.userIds)) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
            saved.setProperty(info.packageName, info.apkPath + "|" + ids);
        }
        File file = store();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
