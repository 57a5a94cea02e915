/*
 * Reacts to system package installs and removals, connectivity changes, and an in-app
 * install-failure broadcast. Package add and remove events pass the package name to AppDataManager
 * and then to PackageUtils on a shared single background thread, so onReceive returns without
 * waiting for that work. Connectivity changes are re-broadcast inside the app only when a network
 * is available. Install failures mark the tracked AppData as failed.
 */
package com.taldalia.avatar.appcenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.common.download.e.DownloadUtils;
import base.utils.NetworkUtils;
import base.utils.PackageUtils;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.activity.BaseActivity2;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

public class PackageDataReceiver extends BroadcastReceiver {
	/**
	 * A custom action for failed installs; its intent carries the package name in EXTRA_PKG_NAME
	 * and optional detail in EXTRA_FAIL_INFO.
	 */
	public static final String ACTION_PACKAGE_FAIL = "package_fail";

	public static final String EXTRA_PKG_NAME = "pkgName";
	public static final String EXTRA_FAIL_INFO = "failInfo";

	// One worker thread so package add and remove updates apply in arrival order.
	private static final ExecutorService PACKAGE_EXECUTOR = Executors.newSingleThreadExecutor();

	@Override
	public void onReceive(Context context, final Intent tIntent) {
		LogL.d("PackageDataReceiver processReceive>>" + tIntent.getAction());
		// Intents with no action are ignored, and unknown actions fall through every branch and do
		// nothing.
		if(tIntent.getAction() != null) {
			if(tIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				handlePackageAdded(tIntent);
			}else if(tIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
				handlePackageRemoved(tIntent);
			}else if(tIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				handleNetworkChange(context);
			}else if(tIntent.getAction().equals(ACTION_PACKAGE_FAIL)){
				handleInstallFail(tIntent);
			}
		}
	}

	private void handleInstallFail(Intent tIntent){
		LogL.d("PackageDataReceiver processInstallFail>>");

		String pkgName = tIntent.getStringExtra(EXTRA_PKG_NAME);
		LogL.d("PackageDataReceiver processInstallFail>>" + pkgName);

		String tFailInfo = tIntent.getStringExtra(EXTRA_FAIL_INFO);

		AppData appData = AppDataManager.getInstance().getAppData(pkgName);
		// When no AppData comes back for the package name, the failure is dropped without notice.
		if(appData != null){
			// 28: install failed state
			appData.reportStateChanged(28, tFailInfo);
		}
	}

	private void handleNetworkChange(Context context) {
		LogL.e("processDataLink START");
		// Losing the network sends nothing, and setPackage limits both broadcasts to this app's
		// own package.
		if (NetworkUtils.isNetworkAvailable(context)) {

			Intent tDownNetIntent = new Intent(DownloadUtils.CONNECTIVITY_ACTION);
			tDownNetIntent.setPackage(context.getPackageName());
			context.sendBroadcast(tDownNetIntent);

			Intent tNetIntent = new Intent(BaseActivity2.NETWORK_CHANGED);
			tNetIntent.setPackage(context.getPackageName());
			context.sendBroadcast(tNetIntent);
		}
	}
	
	private void handlePackageAdded (Intent tIntent) {
		// The data URI has the form package:<name>, so the scheme-specific part is the bare
		// package name, for example com.example.app.
		final String packageName = tIntent.getData().getSchemeSpecificPart();
		LogL.d("PackageDataReceiver processPackageAdd>>" + packageName);
		PACKAGE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// AppDataManager is updated first and PackageUtils second, within one task on the
				// shared thread.
				AppDataManager.getInstance().onInstalledAppAdded(packageName);

                PackageUtils.handlePackageChanged(AppDataManager.getInstance().getContext(), packageName);
			}
		});
	}

	private void handlePackageRemoved (Intent tIntent) {
		final String packageName = tIntent.getData().getSchemeSpecificPart();
		LogL.d("PackageDataReceiver processPackageRemoved>>" + packageName);
		PACKAGE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Mirrors the add path: the removal is recorded in AppDataManager before
				// PackageUtils is called, on the same thread as adds.
				AppDataManager.getInstance().onInstalledAppRemoved(packageName);
                PackageUtils.handlePackageChanged(AppDataManager.getInstance().getContext(), packageName);
			}
		});
	}
}
