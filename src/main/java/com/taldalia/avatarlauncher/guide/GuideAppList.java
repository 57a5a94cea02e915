/*
 * Keeps an ordered list of pending guide entries for a folder, as two index-aligned lists of class
 * and package names plus a map from class name to shortcut. An entry is either a plain guide key,
 * stored in both lists with no shortcut, or an application shortcut whose component matches a
 * guide. GuideManager decides whether an entry may be added and at which position, and callers
 * read the first entry.
 */
package com.taldalia.avatarlauncher.guide;

import android.content.ComponentName;
import android.util.Log;

import com.taldalia.avatarlauncher.ShortcutInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideAppList {

	/**
	 * Shares its index with packageNames; each add and remove below changes both lists together.
	 */
	private ArrayList<String> classNames;
	private ArrayList<String> packageNames;

	private HashMap<String, ShortcutInfo> itemsByClassName;

	public GuideAppList(ArrayList<String> classNames,
			ArrayList<String> packageNames,
			HashMap<String, ShortcutInfo> itemsByClassName) {
		this.classNames = classNames;
		this.packageNames = packageNames;
		this.itemsByClassName = itemsByClassName;
	}

	public boolean removeGuide(String clsName) {
		boolean success = false;

		if (classNames.contains(clsName) == true) {
			classNames.remove(clsName);
			// Removing by value works here because addGuide stores the key itself as the package
			// name.
			packageNames.remove(clsName);
			itemsByClassName.remove(clsName);
			success = true;
		}

		return success;
	}

	public boolean removeGuideApp(ShortcutInfo item) {
		boolean success = false;

		// only application items
		if (item.itemType == 0) {
			ComponentName componentName = item.getComponentName();
			if (componentName != null) {
				String packageName = componentName.getPackageName();
				String className = componentName.getClassName();

				if (packageName != null && className != null) {
					int count = classNames.size();

					// Removing inside the loop is sound only because the loop breaks right after
					// the first match.
					for (int i = 0; i < count; i++) {
						if (packageNames.get(i).equals(packageName)
								&& classNames.get(i).equals(className)) {

							packageNames.remove(i);
							classNames.remove(i);
							itemsByClassName.remove(className);

							success = true;
							break;
						}
					}
				}

			}
		}

		return success;
	}

	public int addGuide(String key) {
		int addIndex = -1;
		// Returns -1 when the key is already listed, when its guide was already shown, or when the
		// key has no place in GuideManager's order.
		if (classNames.contains(key) == true) {
			Log.d("jake", "addToGuide has exist:" + key);
		} else {
			GuideManager manager = GuideManager.getInstance();
			if (manager.isGuideShown(key) == false) {
				addIndex = manager.insertionIndex(key, classNames);
				if (addIndex != -1) {
					classNames.add(addIndex, key);
					packageNames.add(addIndex, key);
				}
			}
		}

		return addIndex;
	}

	public int addGuideApp(ShortcutInfo item) {
		int addIndex = -1;
		// only application items
		if (item.itemType == 0) {
			ComponentName componentName = item.getComponentName();
			if (componentName != null) {
				String packageName = componentName.getPackageName();
				String className = componentName.getClassName();
				
				if (packageName != null && className != null) {
					if (classNames.contains(className) == true) {
						Log.d("jake", "addToGuideApp has exist:" + className);
					} else {
						GuideManager manager = GuideManager.getInstance();
						if (manager.isPendingGuide(packageName, className)) {
							addIndex = manager.insertionIndex(className, classNames);
							classNames.add(addIndex, className);
							packageNames.add(addIndex, packageName);
							// Stored so that getFirstItem can return the shortcut.
							itemsByClassName.put(className, item);
						}
					}
				}
			}
		}
		
		return addIndex;
	}

	public ShortcutInfo getFirstItem() {
		// Yields null when the first entry is a plain guide key, since those have no map entry.
		return classNames.size() == 0 ? null : itemsByClassName.get(classNames
				.get(0));
	}

	public String getFirstClassName() {
		return classNames.size() == 0 ? null : classNames.get(0);
	}
}
