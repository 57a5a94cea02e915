/*
 * Static helpers behind the icon-change screen. JSON strings for the package list and the user
 * download info go into one private preferences file, while each package's item JSON goes into its
 * own file named after the package id. The remaining helpers show a remote icon from cache or
 * network, compare package lists by id in order, read the screen width and tell whether a shortcut
 * carries a custom icon or label.
 */
package com.taldalia.avatarlauncher.changeapp.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taldalia.avatar.ui.NetworkImageView;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackage;
import base.utils.image.ImageCacheManager;

import java.util.ArrayList;

public class ChangeAppPrefs {
    // 保存/读取App Icon 类型列表数据
    public static void savePkgs(Context context, String json) {
        SharedPreferences pref = context.getSharedPreferences(ChangeAppKeys.PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ChangeAppKeys.PKGS_KEY, json);
        // commit writes synchronously and returns after the value is stored, so a load right after
        // this sees the new JSON.
        editor.commit();
    }

    public static String loadPkgs(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ChangeAppKeys.PREF_NAME,
                Context.MODE_PRIVATE);
        // Null means nothing has been saved yet.
        String json = pref.getString(ChangeAppKeys.PKGS_KEY, null);
        return json;
    }

    public static void saveUserDownloadInfo(Context context, String json) {
        SharedPreferences pref = context.getSharedPreferences(ChangeAppKeys.PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ChangeAppKeys.USER_DOWNLOAD_KEY, json);
        editor.commit();
    }

    public static String loadUserDownloadInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ChangeAppKeys.PREF_NAME,
                Context.MODE_PRIVATE);
        String json = pref.getString(ChangeAppKeys.USER_DOWNLOAD_KEY, null);
        return json;
    }

    // 保存/读取指定分类下的Icon列表数据
    public static void saveItem(Context context, String id, String json) {
        // Each package id gets its own file, prefix plus id, and the id is also the key inside it;
        // for id "abc" the file is changapp_items_prefixabc and the key is "abc".
        String prefName = itemPrefName(id);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(id, json);
        editor.commit();
    }

    public static String loadItem(Context context, String id) {
        String prefName = itemPrefName(id);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String json = pref.getString(id, null);
        return json;
    }

    private static String itemPrefName(String packId) {
        return ChangeAppKeys.ITEMS_PREFIX + packId;
    }

    public static void showIcon(String url, NetworkImageView iv, int defaultId) {
        // A null url shows only the default resource and starts no load.
        if (url != null) {
            Bitmap bitmap = ImageCacheManager.getInstance().getBitmap2(url,
                    false);
            // A cached bitmap is shown at once; otherwise the default resource serves as a
            // placeholder while the view fetches the url through the shared image loader.
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageResource(defaultId);
                iv.setImageUrl(url,
                        ImageCacheManager.getInstance().getImageLoader(false));
            }
        } else {
            iv.setImageResource(defaultId);
        }
    }
    
    public static boolean isSameList(ArrayList<AppIconChangePackage> list1, ArrayList<AppIconChangePackage> list2) {
        int size1 = list1 != null ? list1.size():0;
        int size2 = list2 != null ? list2.size():0;
        // Two empty or null lists return false, so missing data never counts as unchanged.
        if (size1 == 0 || size2 == 0)
            return false;
        if (size1 != size2)
            return false;
        
        // Comparison is positional: the same ids in a different order make the lists differ.
        for (int i=0; i<size1; ++i) {
            if (!list1.get(i).isEqual(list2.get(i)))
                return false;
        }
        return true;
    }
    
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
    /**
     * Customized means a stored icon path, or a non-null title that differs from realName; a null
     * info gives false.
     */
    public static boolean isCustomized(ShortcutInfo info) {
        boolean result = false;
        if (info != null) {
            if (info.mIconPath != null)
                result = true;
            else if (info.title!=null && !info.title.equals(info.realName))
                result = true;
        }
        return result;
    }
}
