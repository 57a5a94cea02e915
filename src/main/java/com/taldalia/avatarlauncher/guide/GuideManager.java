/*
 * Coordinates guides for the launcher. It decides whether a guide is still pending and where it
 * goes in a folder's guide list. It records in shared preferences that a guide was shown, and it
 * starts GuideActivity. setup must run once before getInstance, and attachLauncher must run before
 * any method that reads preferences or starts an activity, because both fields are set there.
 */
package com.taldalia.avatarlauncher.guide;

import android.content.Intent;
import android.content.SharedPreferences;

import com.taldalia.avatarlauncher.Folder;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherConfig;

import java.util.ArrayList;

public class GuideManager {

	private static GuideManager instance;

	private Launcher launcher;

	private SharedPreferences prefs;

	private Folder folder;

	/**
	 * The order of this array sets guide order in lists; guidePackages and guideClassNames are
	 * matched by index.
	 */
	private String[] guideKeys = {GuideKeys.MORE_KEY};

	private String[] guidePackages = {LauncherConfig.MORE_HOST};

	private String[] guideClassNames = {LauncherConfig.MORE_HOST};

	public static GuideManager getInstance() {

		if (instance == null) {

			throw new RuntimeException("setup GuideManager first");
		}

		return instance;
	}

	public static void setup() {

		if (instance != null) {

			throw new RuntimeException("you needn't call setup twice");
		}

		instance = new GuideManager();
	}

	public void attachLauncher(Launcher l) {

		launcher = l;
		
		prefs = launcher.getSharedPrefs();
	}

	public void setFolder(Folder f) {

		if (this.folder != null) {
		}

		this.folder = f;
	}

	public Folder getFolder() {

		return folder;
	}

	public int indexOfGuide(String clsName) {

		int index = -1;
		int total = guideKeys.length;

		for (int i = 0; i < total; i++) {

			if (guideKeys[i].equals(clsName)) {

				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * True only for a listed component whose class name has not yet been marked shown.
	 */
	public boolean isPendingGuide(String packageName, String className) {

		boolean isPending = false;

		int total = guideClassNames.length;

		for (int i = 0; i < total; i++) {

			if (guidePackages[i].equals(packageName)
					&& guideClassNames[i].equals(className)) {

				String clsName = className;
				isPending = isGuideShown(clsName) == false;

				break;
			}
		}

		return isPending;
	}

	/**
	 * Scans from the end and inserts after the last entry ordered before clsName; names missing
	 * from guideKeys get -1 and so count as earlier. With one guide key, an empty list gives 0,
	 * and a list holding one unknown name gives 1.
	 */
	public int insertionIndex(String clsName, ArrayList<String> classNames) {

		int index = 0;

		index = indexOfGuide(clsName);
		if (index == -1) {
			return -1;
		}

		int total = classNames.size();

		for (int i = total - 1; i >= 0; i--) {

			if (index > indexOfGuide(classNames.get(i))) {
				return i + 1;
			}
		}

		return 0;
	}

	public boolean isGuideShown(String clsName) {

		// Keys never written read as not shown.
		return prefs.getBoolean(clsName, false);
	}

	public void setGuideShown(String clsName, boolean hasShown) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(clsName, hasShown);
		// commit writes synchronously; its returned success flag is ignored.
		editor.commit();
	}

	public void startGuide(String clsName) {

		Intent intent = new Intent(launcher, GuideActivity.class);
		intent.putExtra(GuideKeys.CLS_NAME_EXTRA_KEY, clsName);
		// The result reaches the launcher's onActivityResult under request code 30.
		launcher.startActivityForResult(intent, 30);
	}

	public void reset() {

	}
}
