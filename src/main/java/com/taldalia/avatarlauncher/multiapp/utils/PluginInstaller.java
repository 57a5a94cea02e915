/*
 * Wraps the LibCore calls behind installing, uninstalling and listing packages kept per user id,
 * and announces changes by broadcast or EventBus. install is the central path. It marks the
 * package in config.installingPackages and shows a progress dialog for fresh installs. Its
 * runnable, given to Utilities.runSerially, either adds a user id to an already known package or
 * passes the APK file to LibCore. Toast, dialog dismissal, notification, unmarking and finishing
 * are then posted to the main thread. New user ids come from nextUserId: one past the last element
 * of an InstalledAppInfo's b() array.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import base.utils.ToastUtils;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatarlauncher.AppConfig;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 安装管理器 */
public class PluginInstaller {

    /**
     * Set when the progress dialog could not be shown. UI work then goes to
     * config.getTopActivity() instead of context, and context is never finished. This is static
     * and reset at the start of each install; each install also keeps its own copy for its UI work.
     */
    private static boolean sDlgFailed = false;

    /**
     * 根据包名初始化分身包
     * 
     * @param context
     *            上下文
     * @param info
     *            分身信息
     */
    public static void startWithUserId(final Context context, VaReqInfo info) {
        // Returns the next id from the package's InstalledAppInfo for user 0, or 0 when
        // LibCore.a().d returns null.
        int userId = getUserIdForPackage(info.mPackageName);
        Log.d("ll_pu", "nexusid" + userId);
        info.mUserId = userId;
        // mFrom 1 is the value PayUtils.handleVaRequest routes to install.
        info.mFrom = 1;
        MultiAppVipHelper.requestVipCheck(context, info);

    }

    /**
     * 安装分身包
     * 
     * @param context
     *            上下文
     * @param reqInfo
     *            分身信息
     */
    public static void install(final Context context, final VaReqInfo reqInfo) {
        final AppConfig config = MultiAppUtils.getConfig();
        // The package is marked before any work. Each failure branch that throws, and the end of
        // the UI work, remove it again.
        config.installingPackages.add(reqInfo.mPackageName);
        // Reset on every call, so a dialog failure from an earlier install does not carry over.
        sDlgFailed = false;
        boolean failed = false;
        // Updates run without a dialog, so mProgressDlg is set here only for fresh installs.
        if (!reqInfo.mUpdate) {
            try {
                ProgressDialog p = new ProgressDialog(context, 3);
                p.setTitle(null);
                p.setMessage(context.getResources().getString(R.string.at_multiapping));
                p.setCancelable(false);
                p.show();
                reqInfo.mProgressDlg = p;
            } catch (Exception ex) {
                // A dialog that cannot be created or shown does not stop the install; the UI work
                // is routed to the top activity instead.
                sDlgFailed = true;
                failed = true;
            }
        }
        // This final copy is what the runnables read, because a later install can reset the static
        // flag before this install's UI work runs.
        final boolean dlgFailed = failed;
        Utilities.runSerially(new Runnable() {
            @Override
            public void run() {
                int userId = 0;
                final String packageName = reqInfo.mPackageName;
                final String apkFile = reqInfo.mApkFile;
                // 安装标志位
                int flag = reqInfo.mFlag ? 40 : 8;
                boolean doUpdate = false;
                if (reqInfo.mUpdate) {
                    flag |= 4;
                    doUpdate = true;
                }

                // The existing-package branch is taken only when this is not an update,
                // LibCore.a().e(packageName) is true and LibCore.a().d(packageName, 0) is
                // non-null. Otherwise the APK file is used.
                if (!doUpdate && LibCore.a().e(packageName) && LibCore.a().d(packageName, 0) != null) {
                    InstalledAppInfo info = LibCore.a().d(packageName, 0);
                    if (info != null) {
                        // For example, ids {0, 1} give userId 2.
                        userId = nextUserId(info.b());
                        // When c_2.a().a(userId) is null, a second call is made with the string of
                        // userId + 1 and 2 ("3" for userId 2). A null from that call aborts.
                        if (com.lh.magic.os.c_2.a().a(userId) == null) {
                            if ((com.lh.magic.os.c_2.a().a(Integer.toString(userId + 1), 2)) == null) {
                                // Cleanup comes before the throw because the exception leaves
                                // run(), and the UI work that would normally dismiss and unmark is
                                // never posted.
                                config.installingPackages.remove(packageName);
                                dismissProgress(reqInfo);
                                throw new IllegalStateException();
                            }
                        }
                        if (!LibCore.a().b(userId, packageName)) {
                            config.installingPackages.remove(packageName);
                            dismissProgress(reqInfo);
                            throw new IllegalStateException();
                        }
                    }
                } else {
                    Log.d("VA_INSTALL", "createPluginRealNew installPackage apkFile>>" + apkFile);
                    Log.d("VA_INSTALL", "createPluginRealNew installPackage flags>>" + flag);
                    // Success is read from the a field of the returned result.
                    if (!LibCore.a().b(apkFile, flag).a) {
                        config.installingPackages.remove(packageName);
                        dismissProgress(reqInfo);
                        throw new IllegalStateException();
                    }
                    // The version is saved only after the APK path succeeds, never on the
                    // existing-package path.
                    MultiAppVersionUtils.saveVersion(packageName, reqInfo.mVersion);
                }

                final int fUserID = userId;
                // userId stays 0 on the APK branch, and also when the existing package reports no
                // ids.
                if (fUserID == 0) {
                    // The call goes through deleteInstalledPackage, which only prints an
                    // IOException, so the install carries on either way.
                    deleteInstalledPackage(packageName);
                }
                Log.d("ll_pu", "fUserID" + fUserID);
                Activity act = null;
                // The UI host is the top activity if the dialog failed (which may be null),
                // otherwise context when it is an Activity, otherwise none.
                if (dlgFailed) {
                    act = config.getTopActivity();
                } else if (context instanceof Activity) {
                    act = (Activity) context;
                }
                Runnable uiWork = new Runnable() {
                        @Override
                        public void run() {
                            Context toastContext = context;
                            if (dlgFailed && config.getTopActivity() != null) {
                                toastContext = config.getTopActivity();
                            }
                            if (!reqInfo.mUpdate && reqInfo.mApkName != null) {
                                // The toast shows the name, the 1-based copy number and
                                // make_success; for userId 2, the name is followed by 3.
                                ToastUtils.show(toastContext, reqInfo.mApkName + (fUserID + 1) + toastContext.getResources().getString(R.string.make_success));
                            }
                            // A failing dismiss is swallowed so the broadcast and unmarking below
                            // still happen.
                            if (reqInfo.mProgressDlg != null)
                                try {
                                    reqInfo.mProgressDlg.dismiss();
                                } catch (Exception e1) {
                                }

                            // A fresh install announces the package and user id through a
                            // broadcast limited to this app; an update posts event 1000 with the
                            // package name instead.
                            if (!reqInfo.mUpdate) {
                                Intent intent = new Intent();
                                intent.setPackage(toastContext.getPackageName());
                                intent.setAction("com.taldalia.avatarlauncher.lib.add");
                                intent.putExtra("package", packageName);
                                intent.putExtra("VA_from", reqInfo.mTag);
                                intent.putExtra("_VA_|_user_id_", fUserID);
                                toastContext.sendBroadcast(intent);
                            } else {
                                de.greenrobot.event.EventBus.getDefault().post(new Event(1000, packageName));
                            }
                            // Unmarked only after the notification, so the package counts as
                            // installing until listeners have been told.
                            config.installingPackages.remove(packageName);
                            // context is finished only when it is an Activity whose dialog was
                            // shown.
                            if (reqInfo.mNeedFinish && !dlgFailed && context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    };
                // Both paths run uiWork on the main thread; the main-Looper Handler covers the
                // case where no activity is available.
                if (act != null) {
                    act.runOnUiThread(uiWork);
                } else {
                    new Handler(Looper.getMainLooper()).post(uiWork);
                }
            }
        });
    }

    /**
     * mProgressDlg is null for updates and after a dialog failure. Dismiss errors are ignored so
     * that failure cleanup reaches its throw.
     */
    private static void dismissProgress(VaReqInfo reqInfo) {
        if (reqInfo.mProgressDlg != null) {
            try {
                reqInfo.mProgressDlg.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 卸载分身包
     * 
     * @param context
     *            上下文
     * @param packageName
     *            包名
     * @param userId
     *            该包的用户id
     * @param fromTag
     *            卸载来源
     */
    public static void uninstall(Context context, String packageName, int userId, int fromTag) {
        // Calls LibCore.a().e with the package and user id, then sends the same extras keys as
        // install's add broadcast, but with the remove action.
        LibCore.a().e(packageName, userId);

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.taldalia.avatarlauncher.lib.remove");
        intent.putExtra("package", packageName);
        intent.putExtra("VA_from", fromTag);
        intent.putExtra("_VA_|_user_id_", userId);
        context.sendBroadcast(intent);
    }

    /**
     * 搜集已安装的分身包
     * 
     * @param context
     *            上下文
     * @param map
     *            保存安装分身包信息
     */
    public static void collectInstalledApps(Context context, HashMap<String, ArrayList<ApkItem>> map) {
        // 获取创建的所有分身包
        List<InstalledAppInfo> list = LibCore.a().a(0);
        // A null or empty list leaves map untouched. map is never cleared here, so entries already
        // in it stay.
        if (list == null || list.size() == 0) {
            return;
        }
        for (InstalledAppInfo appInfo : list) {
            int[] userIds = appInfo.b();
            String pkgName = appInfo.a;
            ArrayList<ApkItem> apkItems = new ArrayList<ApkItem>();
            // Builds one ApkItem per element of the b() array, in array order.
            for (int userId : userIds) {
                ApkItem apkItem = new ApkItem(context, appInfo, userId, true);
                apkItems.add(apkItem);
            }
            // A package with an empty id array gets no entry; an existing entry with the same
            // package name is replaced.
            if (apkItems.size() > 0) {
                map.put(pkgName, apkItems);
            }
        }
    }

    /** 获取分身包id */
    public static int getUserIdForPackage(String packageName) {
        // Only the user 0 record is queried; a package for which d returns null yields 0.
        InstalledAppInfo info = LibCore.a().d(packageName, 0);
        return info != null ? nextUserId(info.b()) : 0;
    }

    private static int nextUserId(int[] ids) {
        // Uses the last element, not the largest: {0, 2} gives 3, {2, 0} gives 1 and {} gives 0.
        int len = ids.length;
        return len > 0 ? (ids[len - 1] + 1) : 0;
    }

    private static void deleteInstalledPackage(String packageName) {
        try {
            // An IOException is printed and not rethrown, so callers carry on regardless.
            LibCore.a().a(packageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same c_2 check as install's existing-package branch and throws
     * IllegalStateException when the second lookup is null. It then calls LibCore.a().b without
     * reading its result.
     */
    private static void prepareUserPackage(int userId, String packageName) {
        if (com.lh.magic.os.c_2.a().a(userId) == null) {
            if ((com.lh.magic.os.c_2.a().a(Integer.toString(userId + 1), 2)) == null) {
                throw new IllegalStateException();
            }
        }
        LibCore.a().b(userId, packageName);
    }

}
