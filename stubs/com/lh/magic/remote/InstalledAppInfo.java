// Stand-in for the cloning engine's record of an installed package (see LibCore): its name (also
// as field a), APK path and the virtual users that have it.
package com.lh.magic.remote;

import android.content.pm.ApplicationInfo;

import com.lh.magic.client.core.LibCore;

import java.util.Set;
import java.util.TreeSet;

public class InstalledAppInfo {
    public final String packageName;
    public final String a;
    public String apkPath;
    public final Set<Integer> userIds = new TreeSet<Integer>();
    private final LibCore core;

    public InstalledAppInfo(LibCore core, String packageName, String apkPath) {
        this.core = core;
        this.packageName = this.a = packageName;
        this.apkPath = apkPath;
    }

    /** The host's application info of the package, or null when the user has no clone of it. */
    public ApplicationInfo getApplicationInfo(int userId) {
        return userIds.contains(userId) ? core.hostApplicationInfo(packageName) : null;
    }

    /** The users that have the package, ascending. */
    public int[] b() {
        int[] ids = new int[userIds.size()];
        int i = 0;
        for (int id : userIds) {
            ids[i++] = id;
        }
        return ids;
    }
}
