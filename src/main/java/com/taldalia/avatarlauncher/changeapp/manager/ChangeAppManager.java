/*
 * Keeps the icon-package list and each package's icon list, showing what ChangeAppPrefs holds as
 * JSON first and asking the server through AtApiUtils.postString when needed. The package list is
 * sent to registered PackagesCallback listeners, up to twice per loadPackages: once from prefs,
 * once from a usable server reply. Icon lists are cached in memory by package id and written back
 * to prefs. Per-user download records are read, edited and rewritten as one JSON list.
 */
package com.taldalia.avatarlauncher.changeapp.manager;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackage;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackageItem;
import com.taldalia.avatarlauncher.changeapp.model.ChangeAppUserDownLoadInfo;
import com.taldalia.avatarlauncher.changeapp.settings.ChangeAppPrefs;
import com.taldalia.avatarlauncher.changeapp.settings.ChangeAppUrls;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The icon packages of the change-icon panel and their icons, from the server
 * (/client/fs_app_icon/pkgs and /items), kept in ChangeAppPrefs; and which VIP packages each user
 * has downloaded.
 */
public class ChangeAppManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ChangeAppManager instance;

    /** Told when the package list is known: force when it differs from the one shown before. */
    public interface PackagesCallback {
        void onPackagesLoaded(boolean hasPackages, boolean force);
    }

    /** Told whether a package's icon list could be had. */
    public interface ItemCallback {
        void onResult(boolean success);
    }

    /**
     * Copy-on-write, so a listener may add or remove itself inside onPackagesLoaded:
     * notifyListeners iterates a snapshot and cannot throw ConcurrentModificationException.
     */
    private final List<PackagesCallback> listeners = new CopyOnWriteArrayList<PackagesCallback>();
    /**
     * Replaced whole by loadPackages, never edited in place, so a list got from getPackages before
     * a reload stays the old one.
     */
    private ArrayList<AppIconChangePackage> packages = new ArrayList<AppIconChangePackage>();
    /**
     * Keyed by package id and filled only by loadPackageItems, so getPackageItems returns null for
     * a pid until that call has succeeded.
     */
    private final HashMap<String, ArrayList<AppIconChangePackageItem>> items =
            new HashMap<String, ArrayList<AppIconChangePackageItem>>();
    private final Gson gson = new Gson();

    public static synchronized ChangeAppManager getInstance() {
        if (instance == null) {
            instance = new ChangeAppManager();
        }
        return instance;
    }

    public void addListener(PackagesCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(PackagesCallback listener) {
        listeners.remove(listener);
    }

    public List<AppIconChangePackage> getPackages() {
        return packages;
    }

    public ArrayList<AppIconChangePackageItem> getPackageItems(String pid) {
        return items.get(pid);
    }

    /** Shows the kept list at once, then asks the server; a changed list rebuilds the tabs. */
    public void loadPackages(final Context context) {
        // The anonymous TypeToken keeps the generic element type so Gson builds
        // AppIconChangePackage objects; a null or malformed prefs string gives null and leaves the
        // current list in place.
        ArrayList<AppIconChangePackage> saved = parse(ChangeAppPrefs.loadPkgs(context),
                new TypeToken<ArrayList<AppIconChangePackage>>() {
                });
        if (saved != null) {
            packages = saved;
        }
        // Fires even when nothing is kept, so listeners learn hasPackages false; this first call
        // never forces.
        notifyListeners(!packages.isEmpty(), false);
        AtApiUtils.postString(ChangeAppUrls.getPkgsUrl(), new HashMap<String, String>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ApiResponse<ArrayList<AppIconChangePackage>> resp = new ApiResponse<>(response,
                                new TypeToken<ArrayList<AppIconChangePackage>>() {
                                });
                        ArrayList<AppIconChangePackage> list = resp.getData();
                        // A failed or dataless reply keeps the shown list and sends no second
                        // notification.
                        if (!resp.ok || list == null) {
                            return;
                        }
                        // Compared before packages is replaced: if the server returns the list
                        // already shown, force is false and listeners need not rebuild their tabs.
                        boolean same = ChangeAppPrefs.isSameList(packages, list);
                        packages = list;
                        ChangeAppPrefs.savePkgs(context, gson.toJson(list));
                        notifyListeners(!list.isEmpty(), !same);
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored; listeners keep what the first notification gave
                    // them.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /** The package's icons: those kept, else the server's. */
    public void loadPackageItems(final Context context, final String pid, final ItemCallback callback) {
        ArrayList<AppIconChangePackageItem> saved = parse(ChangeAppPrefs.loadItem(context, pid),
                new TypeToken<ArrayList<AppIconChangePackageItem>>() {
                });
        // A kept but empty list counts as missing, so the server is asked again.
        if (saved != null && !saved.isEmpty()) {
            items.put(pid, saved);
            // Called synchronously on this path, but only from the Volley callback on the network
            // path.
            callback.onResult(true);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        AtApiUtils.postString(ChangeAppUrls.getItemsUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<ArrayList<AppIconChangePackageItem>> resp = new ApiResponse<>(response,
                        new TypeToken<ArrayList<AppIconChangePackageItem>>() {
                        });
                ArrayList<AppIconChangePackageItem> list = resp.getData();
                // An empty server list counts as failure and is neither cached nor saved, so the
                // next call asks again.
                boolean success = resp.ok && list != null && !list.isEmpty();
                if (success) {
                    items.put(pid, list);
                    ChangeAppPrefs.saveItem(context, pid, gson.toJson(list));
                }
                callback.onResult(success);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false);
            }
        });
    }

    /** Whether the user has downloaded the (VIP) package. */
    public boolean isDownloaded(Context context, String userId, String pid) {
        // An unknown user gets a fresh record whose mPids is null, so the answer is false.
        ChangeAppUserDownLoadInfo info = downloadInfo(context, userId);
        return info.mPids != null && info.mPids.contains(pid);
    }

    public void markDownloaded(Context context, String userId, String pid) {
        // The whole record list is edited and written back, keeping other users' records.
        ArrayList<ChangeAppUserDownLoadInfo> all = allDownloadInfo(context);
        ChangeAppUserDownLoadInfo info = null;
        // Without a break, the last record for the user wins if prefs hold duplicates.
        for (ChangeAppUserDownLoadInfo i : all) {
            if (userId.equals(i.mUuid)) {
                info = i;
            }
        }
        if (info == null) {
            info = new ChangeAppUserDownLoadInfo();
            info.mUuid = userId;
            all.add(info);
        }
        if (info.mPids == null) {
            info.mPids = new ArrayList<String>();
        }
        // Marking a package twice adds nothing, though prefs are rewritten anyway.
        if (!info.mPids.contains(pid)) {
            info.mPids.add(pid);
        }
        ChangeAppPrefs.saveUserDownloadInfo(context, gson.toJson(all));
    }

    private ChangeAppUserDownLoadInfo downloadInfo(Context context, String userId) {
        for (ChangeAppUserDownLoadInfo i : allDownloadInfo(context)) {
            if (userId.equals(i.mUuid)) {
                return i;
            }
        }
        return new ChangeAppUserDownLoadInfo();
    }

    private ArrayList<ChangeAppUserDownLoadInfo> allDownloadInfo(Context context) {
        ArrayList<ChangeAppUserDownLoadInfo> all = parse(ChangeAppPrefs.loadUserDownloadInfo(context),
                new TypeToken<ArrayList<ChangeAppUserDownLoadInfo>>() {
                });
        return all != null ? all : new ArrayList<ChangeAppUserDownLoadInfo>();
    }

    /**
     * Any Gson RuntimeException, such as bad syntax, yields null, so callers treat corrupt prefs
     * the same as absent ones.
     */
    private <T> T parse(String json, TypeToken<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void notifyListeners(boolean hasPackages, boolean force) {
        for (PackagesCallback l : listeners) {
            l.onPackagesLoaded(hasPackages, force);
        }
    }
}
