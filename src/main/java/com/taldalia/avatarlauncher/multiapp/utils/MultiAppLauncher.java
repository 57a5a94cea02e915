/*
 * Launches cloned apps inside the LibCore virtual environment and gets them ready first when
 * needed. startApp resumes an app that is already running, or else opens LoadingActivity.
 * launchWithLogin makes sure a user is logged in, then calls updateAndLaunch, which reinstalls the
 * clone when it is missing for that user or its version differs from the system copy. When a
 * reinstall starts, a PendingLaunchReceiver on the EventBus waits for the install-finished event
 * and then runs the permission and VIP check in launchWithImeiCheck. When no reinstall is needed,
 * that check runs at once.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import base.utils.PackageUtils2;
import base.utils.ToastUtils;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.client.manager.VirtualAppManager;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.utils.LoginManager;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.activity.LoadingActivity;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MultiAppLauncher {

    public static final String EXTRA_PACKAGE = "PACKAGE_ARGUMENT";
    public static final String KEY_USER = "KEY_USER";
    public static final String KEY_INTENT = "KEY_INTENT";

    /**
     * Being installed for a user means LibCore can build a launch intent for that package and user
     * id.
     */
    public static boolean isInstalledForUser(String pkg, int userId) {
        Intent intent = LibCore.get().getLaunchIntent(pkg, userId);
        return intent != null;
    }

    public static void startApp(Context context, ApkItem apkItem) {
        LibCore libCore = LibCore.get();
        // This installed check takes no user id, so the running check below decides what happens
        // for the item's own userID.
        boolean installed = libCore.isAppInstalled(apkItem.mPackageName);
        if (installed) {
            boolean isRunning = false;
            try {
                isRunning = VirtualAppManager.getInstance().getService()
                        .isAppRunning(apkItem.mPackageName, apkItem.userID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (isRunning) {
                launchIfRunning(apkItem);
            } else {
                startLoadingActivity(context, apkItem);
            }

            // 如果是换图标然后启动统计一下
            if (apkItem.isChanged()) {
                StatsApi.reportStats(context, "icon_change_app_open", apkItem.mPackageName + "#" + apkItem.mRealName);
            }
        } else {
            ToastUtils.show(context, context.getResources().getString(R.string.need_install) + apkItem.mRealName);
        }
    }


    /**
     * Does nothing when LibCore has no installed info for the package, looked up with user 0.
     */
    public static void launchIfRunning(ApkItem item) {
        if (LibCore.get().getInstalledAppInfo(item.mPackageName, 0) != null) {
            Intent intent0 = LibCore.get().getLaunchIntent(item.mPackageName, item.userID);
            VirtualAppManager.getInstance().launchApp(intent0, item.userID);
        }
    }

    private static void startLoadingActivity(Context context, ApkItem apkItem) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE, apkItem.mPackageName);
        // NEW_TASK is required because the context may not be an Activity, and Android refuses to
        // start an activity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_USER, apkItem.userID);
        context.startActivity(intent);
    }

    /**
     * Returns true when an update is underway and the launch will follow an install event. It also
     * returns true while login is still pending, since that outcome is only known later. It
     * returns false only when a logged-in user needs no update and the check ran at once.
     * finishOnLaunch is applied only after a launch that follows login or the pending install
     * event.
     */
    public static boolean launchWithLogin(final Context context, final ApkItem item,
                                          final boolean finishOnLaunch) {
        boolean updating = true;
        if (AppGlobals.getCachedUser() != null) {
            if (updateAndLaunch(context, item)) {
                EventBus.getDefault().register(new PendingLaunchReceiver(context, item, finishOnLaunch));
            } else {
                launchWithImeiCheck(context, item);
                updating = false;
            }
        } else {
            LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
                @Override
                public void onLoggedIn() {
                    if (updateAndLaunch(context, item)) {
                        EventBus.getDefault().register(new PendingLaunchReceiver(context, item, finishOnLaunch));
                    } else {
                        launchWithImeiCheck(context, item);
                        if (finishOnLaunch && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }

                // If login is cancelled or reset, nothing launches and the context is left open.
                @Override
                public void onCancelled() {
                }

                @Override
                public void onReset() {
                }

            };

            LoginManager.login(context, loginListener);
        }
        return updating;
    }

    public static boolean launchWithLoginNoFinish(final Context context, final ApkItem item) {
        return launchWithLogin(context, item, false);
    }

    /**
     * Without the IMEI permission the app is not launched, and a permission request screen opens
     * instead. With it, the label is read from the system PackageManager and falls back to an
     * empty title when the package is missing or the label cannot be loaded.
     */
    private static void launchWithImeiCheck(final Context context, final ApkItem item) {
        if (Utils.checkImeiPermission(context)) {
            String title = "";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(item.mPackageName, 0);
                try {
                    ApplicationInfo appinfo = pi.applicationInfo;
                    title = appinfo.loadLabel(context.getPackageManager()).toString();
                } catch (Exception e) {

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            VaReqInfo vaReqInfo = new VaReqInfo(title, item.mPackageName, null, null, false, false, false, 0);
            // The request is tagged with source 2 and the item's user id before it goes to the VIP
            // check.
            vaReqInfo.mFrom = 2;
            vaReqInfo.mUserId = item.userID;

            MultiAppVipHelper.requestVipCheck(context, vaReqInfo);
        } else {
            Utils.startImeiPermissionQueryActivity(context, context.getString(R.string.multiapp));
        }
    }

    /**
     * Returns true only when a reinstall has been started. Example: the clone holds version "1.0"
     * while the system copy has "1.1", so a non-cancelable progress dialog is shown, attached to
     * the request, and PluginInstaller.install runs. Returns false when the system package is gone
     * (with a toast) or when the clone is present and its version matches.
     */
    public static boolean updateAndLaunch(final Context context, final ApkItem item) {
        boolean updating = true;
        PackageInfo info = PackageUtils2.getPackageInfo(item.mPackageName, context);
        if (info == null) {
            updating = false;
            ToastUtils.show(context, item.mLabel + context.getResources().getString(R.string.app_has_deleted));
        } else {
            String installed = MultiAppVersionUtils.getVersion(item.mPackageName);
            if (!isInstalledForUser(item.mPackageName, item.userID) || !installed.equals(info.versionName)) {
                VaReqInfo vaReqInfo = new VaReqInfo(item.mRealName, info.packageName, info.applicationInfo.sourceDir,
                        info.versionName, true, false, true, 0);
                ProgressDialog progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                progressDlg.setTitle(null);
                progressDlg.setMessage(item.mLabel + context.getResources().getString(R.string.updating));
                // The dialog cannot be cancelled by the user; it is passed along in
                // vaReqInfo.mProgressDlg, so dismissing it is left to the install flow.
                progressDlg.setCancelable(false);
                progressDlg.show();
                vaReqInfo.mProgressDlg = progressDlg;
                PluginInstaller.install(context, vaReqInfo);
            } else {
                updating = false;
            }
        }
        return updating;
    }

    /**
     * Registered on the default EventBus, whose naming convention makes it deliver
     * onEventMainThread on the main thread. It holds the Context only through a WeakReference, so
     * a pending install does not keep the Activity alive.
     */
    public static class PendingLaunchReceiver {
        private WeakReference<Context> contextRef;
        private ApkItem apkItem;
        private boolean finishOnLaunch;

        public PendingLaunchReceiver(Context context, ApkItem apkItem, boolean finishOnLaunch) {
            contextRef = new WeakReference<Context>(context);
            this.apkItem = apkItem;
            this.finishOnLaunch = finishOnLaunch;
        }

        public void onEventMainThread(Event<Object> event) {
            // Events with other request codes or other packages are ignored, and the receiver
            // stays registered until a matching one arrives.
            if (event.getRequestCode() == MultiAppConstants.REQUEST_BASE) {
                String pkgName = (String) event.getTarget();
                if (pkgName != null && pkgName.equals(apkItem.mPackageName)) {
                    Context context = contextRef.get();
                    if (context != null) {
                        launchWithImeiCheck(context, apkItem);
                        if (finishOnLaunch && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                    // Unregisters after the first matching event even when the context has been
                    // collected and nothing was launched.
                    EventBus.getDefault().unregister(this);
                }
            }
        }

    }

}
