/*
 * Keeps one process-wide registry, created once by setup and then fetched through getInstance, of
 * per-package AppData objects together with weakly held action callbacks. It also holds a list of
 * recently touched packages that expire after a day, the shared installed-app list, a data-state
 * value and install listeners. Install, uninstall and install-failure events look up or create the
 * package's AppData, update it and the shared list, report a state code on it, and then tell the
 * install listeners.
 */
package com.taldalia.avatar.appcenter;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import base.common.download.d.DownloadConstants;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.view.AppActionCallback;
import com.taldalia.avatar.models.LogL;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AppDataManager {
	/**
	 * Stored exactly as passed to setup; getContext hands out the application context instead.
	 */
	private static Context appContext;
	private static AppDataManager instance;
	public boolean ready = false;
	/**
	 * Stays null until setAppDataList is called; while it is null the install and uninstall
	 * handlers skip everything after their first steps.
	 */
	private ArrayList<AppData> appDataList;
	/**
	 * Keyed by package name. Each entry pairs the AppData with callbacks held through
	 * WeakReference, so registering a callback does not keep it reachable.
	 */
	private HashMap<String, AppEntry> appDataMap = new HashMap<String, AppEntry>();
	private int dataState = 0;
	private ArrayList<InstallListener> installListeners = new ArrayList<InstallListener>();
	private class AppEntry {
		AppData data;
		ArrayList<WeakReference<AppActionCallback>> listeners;
	}
	/**
	 * Entries older than one day are dropped lazily by purgeExpiredRecents, which each
	 * recent-entry method runs before doing its own work.
	 */
	private ArrayList<RecentEntry> recentEntries = new ArrayList<RecentEntry>();
	private class RecentEntry {
		String packageName;
		long time;
	}
	/**
	 * A second call throws, so setup must run exactly once and before any getInstance call.
	 */
	public static void setup(Context context) {
		if (instance != null) {
			throw new RuntimeException("you needn't call setup twice");
		}
		appContext = context;
		instance = new AppDataManager();
	}
	
	public static AppDataManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("setup AppDataManager first");
		}
		return instance;
	}

	/**
	 * An entry counts only if its AppData's mPackageName is non-null and equals the key, so an
	 * entry whose data has no package name yet returns null.
	 */
	public synchronized AppData getAppData(String packageName) {
		AppEntry entry = appDataMap.get(packageName);
		if (entry != null && entry.data.mPackageName != null) {
			if (entry.data.mPackageName.equals(packageName)) {
				return entry.data;
			}
		}		
		return null;
	}
	
	/**
	 * mPackageName is not set here, so getAppData finds this new entry only after the caller sets
	 * it to the key. Until then another call builds a fresh entry that replaces this one in the
	 * map.
	 */
	public synchronized AppData obtainAppData(String packageName) {
		AppData data = getAppData(packageName);
		if (data == null) {
			AppEntry entry = new AppEntry();
			entry.data = new AppData();
			entry.listeners = new ArrayList<WeakReference<AppActionCallback>>();
			appDataMap.put(packageName, entry);
			data = entry.data;
		}
		return data;
	}
	
	/**
	 * Ignored when no matching entry exists. Each call appends a new reference, so registering the
	 * same listener twice stores it twice.
	 */
	public synchronized void registerListener(AppData data, AppActionCallback listener) {
		AppEntry entry = appDataMap.get(data.mPackageName);
		if (entry != null && entry.data.mPackageName != null) {
			if (entry.data.mPackageName.equals(data.mPackageName)) {
				WeakReference<AppActionCallback> ref = new WeakReference<AppActionCallback>(listener);
				entry.listeners.add(ref);
			}
		}	
	}
	
	/**
	 * Only the last reference whose referent equals the listener is removed. References whose
	 * referents are already cleared stay in the list.
	 */
	public synchronized void unregisterListener(AppData data, AppActionCallback listener) {
		AppEntry entry = appDataMap.get(data.mPackageName);
		if (entry != null && entry.data.mPackageName != null) {
			if (entry.data.mPackageName.equals(data.mPackageName)) {
				WeakReference<AppActionCallback> rmRef = null;
				for (WeakReference<AppActionCallback> ref : entry.listeners) {
					AppActionCallback l = ref.get();
					if (l != null && l.equals(listener)) {
						rmRef = ref;
					}
				}
				if (rmRef != null) {
					entry.listeners.remove(rmRef);
				}
			}
		}
	}

	/**
	 * Returns the entry's live list, not a copy, or null when there is no matching entry.
	 */
	public synchronized ArrayList<WeakReference<AppActionCallback>> getListeners(AppData data) {
		AppEntry entry = appDataMap.get(data.mPackageName);
		if (entry != null && entry.data.mPackageName != null) {
			if (entry.data.mPackageName.equals(data.mPackageName)) {
				return entry.listeners;
			}
		}		
		return null;
	}
	
	/**
	 * Loops over a snapshot so that removing from recentEntries does not break the iteration. An
	 * entry is dropped when its age is at least DAY_IN_MILLIS: one stored at time T survives until
	 * T+86,399,999 ms and is removed at T+86,400,000 ms.
	 */
	private void purgeExpiredRecents() {
		ArrayList<RecentEntry> entries = new ArrayList<RecentEntry>();
		entries.addAll(recentEntries);
		for (RecentEntry entry : entries) {
			if (entry.packageName == null) {
				recentEntries.remove(entry);
			}
			long now = System.currentTimeMillis();
			if ((now - entry.time) >= DateUtils.DAY_IN_MILLIS) {
				recentEntries.remove(entry);
			}
		}
	}
	
	public Context getContext() {
		if (appContext instanceof Application) {
			return appContext;
		}
		return appContext.getApplicationContext();
	}
	
	/**
	 * No duplicate check: calling this twice for one package stores two entries.
	 */
	public void addRecentEntry(String packageName) {
	    purgeExpiredRecents();
	    
	    RecentEntry entry = new RecentEntry();
	    entry.packageName = packageName;
	    entry.time = System.currentTimeMillis();
	    
	    recentEntries.add(entry);
	}
	
	/**
	 * Stops after the first match, so if a package was added twice, hasRecentEntry still returns
	 * true after one removal.
	 */
	public void removeRecentEntry(String packageName) {
		purgeExpiredRecents();
		
		ArrayList<RecentEntry> entries = new ArrayList<RecentEntry>();
		entries.addAll(recentEntries);
	    for (RecentEntry entry : entries) {
	    	if (entry.packageName != null && entry.packageName.equals(packageName)) {
	    		recentEntries.remove(entry);
	    		break;
	    	}
	    }
	}
	
	/**
	 * A null argument never matches, because only entries with a non-null name are compared.
	 */
	public boolean hasRecentEntry(String packageName) {
		purgeExpiredRecents();
		
		for (RecentEntry entry : recentEntries) {
			if (entry.packageName != null && entry.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the same list object that was set, and the install handlers add to and remove from
	 * it in place.
	 */
	public ArrayList<AppData> getAppDataList() {
		return appDataList;
	}
	
	public void setAppDataList(ArrayList<AppData> list) {
		this.appDataList = list;
	}
	
	public void setDataState(int state) {
		this.dataState = state;
	}

	public int getDataState() {
		return this.dataState;
	}
	
	public static interface InstallListener {
		public void onInstallAppAdded(String packageName);
		public void onInstallAppRemoved(String packageName);
	}
	/**
	 * Membership is checked with equals, so adding an equal listener again has no effect.
	 */
	public synchronized void addInstallListener(InstallListener listener) {
		if (!installListeners.contains(listener)) {
			installListeners.add(listener);
		}
	}

	public synchronized void removeInstallListener(InstallListener listener) {
		if (installListeners.contains(listener)) {
			installListeners.remove(listener);
		}
	}

	/**
	 * Resolves the APK path in order: the AppData's install path; otherwise package name plus
	 * update version name plus ".apk" (for example "com.x" with version "2.1" gives
	 * "com.x2.1.apk"); otherwise the net info file name. The last two are placed under
	 * DownloadConstants.APP_DIR.
	 */
	private void deleteApkFile(AppData data) {
		String filePath = data.getInstallApkPath();
		
		if (filePath == null) {
			String downFileName = null;
			if (data.mUpdateInfo != null) {
				downFileName = data.mPackageName + data.mUpdateInfo.mVersionName + ".apk";
			} else if (data.mNetInfo != null) {
				downFileName = data.mNetInfo.mFileName;
			}
			
			if (downFileName != null) {
				filePath = DownloadConstants.APP_DIR + "/" + downFileName;
			}
		}
		
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * CollectUtils.recordDownload runs even when appDataList is null. Any exception, such as the
	 * package not being found, is logged and skips the remaining steps, including notifying
	 * listeners.
	 */
	public synchronized void onInstalledAppAdded(String packageName) {
		LogL.d("AppApplication installedAppAdded >>>" + packageName);
		PackageManager pm = appContext.getPackageManager();
		AppData data = obtainAppData(packageName);
		CollectUtils.recordDownload(appContext, data);
		
		if (appDataList != null) {
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				AppDataUtils.fillInstallInfo(pm, pi, data);
				if (data.mInstallInfo != null && data.mDownloadInfo != null) {
					// The downloaded APK is deleted once the installed version reaches it:
					// installed 5 against downloaded 5 deletes it, while 4 against 5 keeps it.
					if (data.mInstallInfo.mVersion >= data.mDownloadInfo.version) {
						deleteApkFile(data);
					}
				}
				data.reportStateChanged(26, null);
				// Guards against adding the same AppData twice when an install event repeats.
				if (!appDataList.contains(data)) {
					appDataList.add(data);
				}

				for (InstallListener listener : installListeners) {
					listener.onInstallAppAdded(packageName);
				}
				
			} catch (Exception ex) {
				LogL.d("installedAppAdded Exception>>>" + ex);
			}
		}
	}


	/**
	 * Listeners are told about the removal even when no AppData exists for the package.
	 */
	public void onInstalledAppRemoved(String packageName) {
		LogL.d("AppApplication installedAppRemove >>>" +packageName);
		if (appDataList != null) {
			try {
				AppData data = getAppData(packageName);
				if (data != null) {
					// Clearing install info and the uninstall selection resets the data to its
					// not-installed form before state 27 is reported.
					data.mInstallInfo = null;
					data.mUninstallSel = false;
					data.reportStateChanged(27, null);
					if (appDataList.contains(data)) {
						appDataList.remove(data);
					}
				}

				for (InstallListener listener : installListeners) {
					listener.onInstallAppRemoved(packageName);
				}
				
			} catch (Exception ex) {
				LogL.d("installedAppAdded Exception>>>" + ex);
			}
		}
	}

	public void reportInstallFailure(String pkgPath, String info) {
		LogL.d("AppApplication setAppDataInstallFail pkgPath>>" + pkgPath);
		LogL.d("AppApplication setAppDataInstallFail info>>" + info);
		
		// pkgPath is used as the map key, so this only reports when it equals a stored package
		// name.
		AppData data = getAppData(pkgPath);
		if (data != null) {
			LogL.d("AppApplication setAppDataInstallFail reportStateChanged>>");
			data.reportStateChanged(28, info);
		}
	}
}
