/*
 * Keeps, for the whole process, the set of recommended apps to hide, keyed by package name.
 * Entries can be added or removed by shortcut, by intent or by raw package name, and the loader
 * asks contains() to drop hidden entries from its results.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Intent;

import com.taldalia.avatarlauncher.ShortcutInfo;

import java.util.HashMap;

public class RecommendAppRegistry {

	private static RecommendAppRegistry instance;
	/**
	 * Only the presence of a key matters to contains(); adding by intent or by name stores an
	 * empty ShortcutInfo as the value.
	 */
	private HashMap<String, ShortcutInfo> entries = new HashMap<String, ShortcutInfo>();

	public static synchronized RecommendAppRegistry getInstance() {
		if (instance == null) {
			instance = new RecommendAppRegistry();
		}
		return instance;
	}

	// 新增
	public void add(ShortcutInfo recommendShortcutInfo) {
		if (recommendShortcutInfo != null
				&& recommendShortcutInfo.intent != null) {
			// Needs a non-null component; adding the same package again replaces the earlier
			// entry.
			entries.put(recommendShortcutInfo.intent.getComponent()
					.getPackageName(), recommendShortcutInfo);
		}
	}

	// 加入到隐藏列表
	public void add(Intent intent) {
		if (intent != null) {
			ShortcutInfo info = new ShortcutInfo();
			entries.put(intent.getComponent().getPackageName(), info);
		}
	}

	// 加入到隐藏列表
	public void add(String packagename) {
		if (packagename != null) {
			ShortcutInfo info = new ShortcutInfo();
			entries.put(packagename, info);
		}
	}

	// 删除
	public void remove(ShortcutInfo recommendShortcutInfo) {
		if (recommendShortcutInfo != null
				&& recommendShortcutInfo.intent != null) {
			entries.remove(recommendShortcutInfo.intent.getComponent()
					.getPackageName());
		}
	}
	
	public void remove(Intent intent) {
		if (intent != null) {
			entries.remove(intent.getComponent().getPackageName());
		}
	}

	public void remove(String packagename) {
		if (packagename != null) {
			// Removing a package that is not in the map changes nothing.
			entries.remove(packagename);
		}
	}

	public synchronized boolean contains(
			ShortcutInfo recommendShortcutInfo) {
		boolean isContain = false;
		if (recommendShortcutInfo != null
				&& recommendShortcutInfo.intent != null) {
			// Each add stores a non-null value, so a non-null result here means the package is
			// present.
			isContain = entries.get(recommendShortcutInfo.intent.getComponent()
					.getPackageName()) != null;
		}
		return isContain;
	}

}
