/*
 * Turns server JSON arrays into shortcut lists and starts the screens that use them. loadApps and
 * loadWebApps parse with Gson, build one shortcut per entry that keeps the package name or URL in
 * its component's package field, and drop entries registered in RecommendAppRegistry. Both refill
 * static lists, so each call discards the previous result. openCategory starts
 * RecommendAppActivity only once the user has agreed to the prompt.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.launcher.models.App4AppFolder;
import com.taldalia.avatar.launcher.models.WebApp4Show;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.folder.web.WebShortcutInfo;

import java.util.ArrayList;

public class RecommendAppLoader {
    
    /**
     * loadApps returns this list itself, so whatever a caller holds from it is cleared and
     * refilled by the next loadApps call.
     */
    private static ArrayList<RecommendShortcutInfo> recommendedApps = 
            new ArrayList<RecommendShortcutInfo>();
    
    private static ArrayList<WebShortcutInfo> webApps = new ArrayList<WebShortcutInfo>();
    
    private static Context appContext;
    
    public static void openCategory(Context context, String category) {
        // Without prior agreement only the prompt dialog is shown, and this call does not start
        // the activity.
        if (!AtController.isAgreedPrompt()) {
            AtController.showPromptDialog(context,
                    new AtController.PromptDialogClickListener() {
                        @Override
                        public void onClickConfirm() {
                        };

                        @Override
                        public void onClickReject() {

                        }
                    });
        } else {
            Intent intent = new Intent(context, RecommendAppActivity.class);
            intent.putExtra("category", category);
            context.startActivity(intent);
        }
    }
    
    /**
     * 加载推荐网址
     */
    public static ArrayList<WebShortcutInfo> loadWebApps(Context context, String jsonData) {

        webApps.clear();
        Gson gson = new Gson();
        try {
            // A malformed or null jsonData ends in the catch block. Entries built before the
            // failure stay in webApps and are still filtered below.
            ArrayList<WebApp4Show> appList = gson.fromJson(jsonData, new TypeToken<ArrayList<WebApp4Show>>() {
            }.getType());
            for (WebApp4Show info : appList) {
                WebShortcutInfo recommendInfo = new WebShortcutInfo(context);
                recommendInfo.title = info.getTitle();
                recommendInfo.setUri(info.getIconUrl());
                // The URL is kept as the package name of a ComponentName with an empty class;
                // openApp later reads it back as the URI to view.
                recommendInfo.setActivity(new ComponentName(info.getUrl(), ""),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                recommendInfo.itemType = 18;
                recommendInfo.id = -1L;
                recommendInfo.container = -1L;
                webApps.add(recommendInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // filterHidden builds a new list, so the caller gets a fresh copy while webApps itself
        // stays unfiltered.
        ArrayList<WebShortcutInfo> filter = filterHidden(context, webApps);
        return filter;
    }

    public static ArrayList<RecommendShortcutInfo> loadApps(Context context, String jsonData) {
        // Kept in a static field and used as the context of every shortcut built here.
        appContext = context;
        recommendedApps.clear();
        Gson gson = new Gson();
        try {
            ArrayList<App4AppFolder> appList = gson.fromJson(jsonData, new TypeToken<ArrayList<App4AppFolder>>() {}.getType());
            for (App4AppFolder info : appList) {
                RecommendShortcutInfo recommendInfo = new RecommendShortcutInfo(appContext);
                recommendInfo.title = info.getTitle();
                recommendInfo.setUri(info.getIcon());
                // The package name rides in the component. RecommendAppPageFragment reads it for
                // the detail screen, and RecommendAppRegistry keys its hidden set by it.
                recommendInfo.setActivity(new ComponentName(info.getPackageName(), ""), Intent.FLAG_ACTIVITY_NEW_TASK);
                recommendedApps.add(recommendInfo);
            }
            // Filters recommendedApps in place. It sits inside the try block, so after a parse
            // failure the entries built so far are returned without filtering.
            removeHidden(recommendedApps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommendedApps;
    }
    
    public static void openApp(Context context, ShortcutInfo item) {
        // Takes the component's package field as a URI and sends ACTION_VIEW on it; for shortcuts
        // from loadWebApps that field holds the web address.
        String url = item.getComponentName().getPackageName();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }
    
    private static ArrayList<WebShortcutInfo> filterHidden(Context context, ArrayList<WebShortcutInfo> appInfos) {
		// 新创建一个列表，用来存储未被过滤的app信息
		ArrayList<WebShortcutInfo> filterInfos = new ArrayList<WebShortcutInfo>();
		// A null input yields an empty list, and an entry stays only if the registry does not
		// contain its package.
		if (appInfos != null) {
			for (int i = 0; i < appInfos.size(); i++) {
				if (!RecommendAppRegistry.getInstance().contains(appInfos.get(i))) {
					filterInfos.add(appInfos.get(i));
				}
			}
		}
		return filterInfos;
	}
	
	private static void removeHidden(ArrayList<RecommendShortcutInfo> appInfos) {
		if (appInfos != null) {
			// Matches are collected first and removed afterwards, so the list is not changed while
			// the index loop walks it. removeAll then drops every element equal to a collected
			// match.
			ArrayList<RecommendShortcutInfo> filterInfos = new ArrayList<RecommendShortcutInfo>();
			for (int i = 0; i < appInfos.size(); i++) {
				if (RecommendAppRegistry.getInstance().contains(appInfos.get(i))) {
					filterInfos.add(appInfos.get(i));
				}
			}
			appInfos.removeAll(filterInfos);
		}
	}

}
