/*
 * Reports the device's launchable apps to the server, caches the classified apps it returns, and
 * offers label, icon and launchability helpers over PackageManager. fetchApps runs only when
 * AppCenterDao has no apps. It goes through sendAppsRequest, which builds the payload from
 * getLaunchableApps and resolveAppLabel and posts it. The success listener passes the JSON through
 * parseApps, parseAppList and the web or local parser, then saves the list. Both listeners cancel
 * by the same requestTag the request was added under, and the two comparators order
 * ApplicationInfo lists by label or by last update time.
 */
package com.taldalia.avatar.appcenter.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import base.utils.StringUtils;
import base.utils.NetworkUtils;
import base.utils.network.RequestManager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.appcenter.cache.AppCenterDao;
import com.taldalia.avatar.appcenter.model2.AppInfo2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader {

    /**
     * Does nothing when AppCenterDao already holds apps, so a filled cache is not refreshed here.
     * Otherwise the result arrives later through the listeners rather than as a return value.
     */
    public static void fetchApps(Context context) {
        if (!AppCenterDao.hasApps()) {
            // The whole list is parsed before saveApps runs, so a JSON error anywhere leaves
            // saveApps uncalled. The finally block calls cancelRequests with requestTag whether
            // parsing succeeded or threw.
            Response.Listener listener = new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        ArrayList<AppInfo2> apps = parseApps(response);
                        AppCenterDao.saveApps(apps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RequestManager.getInstance().cancelRequests(requestTag);
                    }
                }
            };

            // Also invoked directly by sendAppsRequest when the prompt is not agreed or there is
            // no network. Any exception from cancelling is swallowed, so this callback never
            // throws.
            Response.ErrorListener errorlistener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        RequestManager.getInstance().cancelRequests(requestTag);
                    } catch (Exception e) {
                    }
                }
            };

            sendAppsRequest(context, listener, errorlistener, requestTag);
        }
    }

    /**
     * Shared tag: the request is added under it and both listeners cancel by it, so all three uses
     * must stay equal.
     */
    private static final String requestTag = "APPS_REQUEST_TAG";

    /**
     * Without prompt agreement or a network, no request is sent, and errorListener, if not null,
     * receives a NetworkError at once on the calling thread. Otherwise the payload is POSTed to
     * the classify endpoint on ApiConfig.host and enqueued under tag with a retry count of 2.
     */
    public static void sendAppsRequest(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        if (!AtController.isAgreedPrompt() || !NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new NetworkError());
            }
        } else {
            // Building the payload queries PackageManager for every installed app, on the same
            // thread that called sendAppsRequest.
            JSONObject jsonObject = buildAppsPayload(context);
            String url = UrlBuilder.finalUrl(com.taldalia.avatar.utils.ApiConfig.host, Uri.parse("/ldapi/app/classify").buildUpon());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener);
            RequestManager.getInstance().addRequestWithRetry(request, tag, 2);
        }
    }

    /**
     * Produces {"isFull":true,"apps":[{"name":...,"pkgId":...},...]} with the apps in the label
     * order of getLaunchableApps. A JSONException is only logged, and whatever was filled in so
     * far is returned.
     */
    private static JSONObject buildAppsPayload(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = getLaunchableApps(context);
        JSONObject base = new JSONObject();
        try {
            base.put("isFull", true);
            JSONArray jsApp = new JSONArray();
            // The array is put into base before it is filled; base keeps the same JSONArray
            // object, so the items appended in the loop are still sent.
            base.put("apps", jsApp);
            for (ApplicationInfo info : apps) {
                String pkgName = info.packageName;
                JSONObject item = new JSONObject();
                item.put("name", resolveAppLabel(pm, info, pkgName));
                item.put("pkgId", pkgName);

                jsApp.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base;
    }

    /**
     * A null context gives an empty list. GET_UNINSTALLED_PACKAGES widens the listing, and the
     * filter below then drops this app's own package and any package without a launch intent.
     */
    public static List<ApplicationInfo> getLaunchableApps(Context context) {
        List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            int flag = PackageManager.GET_UNINSTALLED_PACKAGES;
            List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(flag);
            // Sorting before filtering keeps the returned list in label order. Each comparison
            // looks up both labels again through PackageManager.
            Collections.sort(appInfoList, new LabelComparator(packageManager));
            for (ApplicationInfo info : appInfoList) {
                String pkgId = info.packageName;
                if (!context.getPackageName().equals(pkgId) && hasLaunchIntent(context, pkgId)) {
                    filteredList.add(info);
                }
            }
        }
        return filteredList;
    }

    /**
     * Prefers the label of the package's launcher activity, then the application label, then "".
     * For example, an app whose launcher activity is labelled differently from its application
     * reports the activity label.
     */
    private static final String resolveAppLabel(PackageManager pm, ApplicationInfo info, String pkgName) {
        String name = getActivityLabel(pm, pkgName);
        if (StringUtils.isEmpty(name)){
            CharSequence sequence = info.loadLabel(pm);
            if (sequence == null){
                name = "";
            }else{
                name = sequence.toString();
            }
        }
        return name;
    }

    /**
     * Any lookup failure, such as an unknown package name, yields "" instead of an exception.
     */
    public static final String getAppLabel(PackageManager pm, String pkgId) {
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkgId, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }
        return info == null ? "" : resolveAppLabel(pm, info, pkgId);
    }

    /**
     * Returns "" when the package cannot be found or has no launcher activity.
     */
    public static final String getActivityLabel(final PackageManager pm, String pkgId) {
        String name = "";
        final ActivityInfo info = findLauncherActivity(pm, pkgId);
        if (info != null) {
            CharSequence sequence = info.loadLabel(pm);
            if (sequence == null) {
                name = "";
            } else {
                name = sequence.toString();
            }
        }

        return name;
    }

    /**
     * Tries the launcher activity icon first, then the application icon. Returns null, after
     * logging the exception, when the package is unknown.
     */
    public static final Drawable getAppIcon(final PackageManager pm, String pkgId) {
        Drawable icon = getActivityIcon(pm, pkgId);
        if (icon == null) {
            try {
                icon = pm.getApplicationInfo(pkgId, PackageManager.GET_UNINSTALLED_PACKAGES).loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    private static final Drawable getActivityIcon(PackageManager pm, String pkg) {
        final ActivityInfo info = findLauncherActivity(pm, pkg);
        return info == null ? null : info.loadIcon(pm);
    }

    /**
     * Resolves the MAIN/LAUNCHER activities limited to this package and returns the first one.
     * Returns null if the package is not found or declares none. When several launcher activities
     * exist, only the first one is used for labels and icons.
     */
    private static final ActivityInfo findLauncherActivity(PackageManager pm, String pkg) {
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setPackage(pi.packageName);
            final List<ResolveInfo> items = pm.queryIntentActivities(launchIntent, PackageManager.GET_INTENT_FILTERS);
            return items == null || items.size() <= 0 ? null : items.get(0).activityInfo;
        }
        return null;
    }

    /**
     * Expects {"msg":{"local":[...],"web":[...]}} and requires both arrays. Local apps are
     * appended before web apps, so the list holds every local entry first, then every web entry.
     */
    public static ArrayList<AppInfo2> parseApps(JSONObject response) throws Exception {
        JSONObject msg = response.getJSONObject("msg");
        ArrayList<AppInfo2> allApps = new ArrayList<AppInfo2>();

        parseAppList(msg, allApps, false);
        parseAppList(msg, allApps, true);

        return allApps;
    }

    /**
     * isWeb chooses both the array key and the parser, so one loop serves both lists.
     */
    private static void parseAppList(JSONObject jsResult, ArrayList<AppInfo2> allApps, boolean isWeb) throws Exception {
        JSONArray jsAppList = jsResult.getJSONArray(isWeb ? "web" : "local");
        for (int i = 0; i < jsAppList.length(); i++) {
            JSONObject jsApp = jsAppList.getJSONObject(i);
            allApps.add(isWeb ? parseWebApp(jsApp) : parseLocalApp(jsApp));
        }
    }

    /**
     * Every field is required: a missing key throws JSONException, which aborts the whole parse.
     * pkgId stays null and downloads stays 0.
     */
    private static AppInfo2 parseWebApp(JSONObject js) throws JSONException {
        AppInfo2 webApp = new AppInfo2();
        webApp.id = js.getString("id");
        webApp.category = js.getString("category");
        webApp.isPartner = js.getBoolean("isPartner");
        webApp.url = js.getString("url");
        webApp.name = js.getString("name");
        webApp.desc = js.getString("desc");
        webApp.icon = js.getString("icon");
        webApp.revision = js.getString("revision");

        webApp.isWeb = true;

        return webApp;
    }

    /**
     * Local entries carry no id, url, desc or icon, so those stay null. A missing key throws
     * JSONException and aborts the parse.
     */
    private static AppInfo2 parseLocalApp(JSONObject js) throws JSONException {
        AppInfo2 localApp = new AppInfo2();
        localApp.pkgId = js.getString("pkgId");
        localApp.category = js.getString("category");
        localApp.isPartner = js.getBoolean("isPartner");
        localApp.name = js.getString("name");
        localApp.revision = js.getString("revision");
        localApp.downloads = js.getLong("downloads");

        localApp.isWeb = false;

        // Stamped with the current time in milliseconds as a decimal string, replacing the default
        // "0".
        localApp.timeStamp = String.valueOf(System.currentTimeMillis());

        return localApp;
    }

    /**
     * Web apps always count as available; a local app counts only if its package can be launched.
     */
    public static boolean isAvailable(Context context, AppInfo2 appInfo) {
        return appInfo.isWeb ? true : hasLaunchIntent(context, appInfo.pkgId);
    }

    public static boolean hasLaunchIntent(Context context, String pkgId) {
        // 没有Context时无法检查，视为可启动
        if (context == null) {
            return true;
        }
        // An empty pkgId names no package, so it is never launchable.
        if (StringUtils.isEmpty(pkgId)) {
            return false;
        }

        // Launchable means PackageManager returns a launch intent for the package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgId);
        return intent == null ? false : true;
    }

    /**
     * 按应用名称排序的比较类，使用ApplicationInfo 取得PkgName对应的Label
     *
     */
    public static class LabelComparator implements Comparator {

        /**
         * Raw Comparator: compare casts both arguments to ApplicationInfo, so any other element
         * type throws ClassCastException.
         */
        private PackageManager packageManager;
        /**
         * Collator.getInstance() uses the default locale, so the order follows that locale's
         * collation rules rather than raw char codes.
         */
        private final Collator collator = Collator.getInstance();

        public LabelComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareApps((ApplicationInfo)lhs, (ApplicationInfo)rhs);
        }

        public final int compareApps(ApplicationInfo lhs, ApplicationInfo rhs) {
            // A null label falls back to the package name, so the collator always compares two
            // strings.
            CharSequence lmName = packageManager.getApplicationLabel(lhs);
            lmName = (lmName == null) ? lhs.packageName : lmName;

            CharSequence rmName = packageManager.getApplicationLabel(rhs);
            rmName = (rmName == null) ? rhs.packageName : rmName;

            return collator.compare(lmName.toString(), rmName.toString());
        }
    }

    public static class UpdateTimeComparator implements Comparator {

        private PackageManager packageManager;
        private final Collator collator = Collator.getInstance();

        public UpdateTimeComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareApps((ApplicationInfo) lhs, (ApplicationInfo) rhs);
        }

        /**
         * Orders by lastUpdateTime, newest first. If lhs was updated at 2000 and rhs at 1000, the
         * result is -1 and lhs sorts first. Equal times, or a failed lookup that leaves result at
         * 0, fall back to the same label comparison that LabelComparator uses.
         */
        public final int compareApps(ApplicationInfo lhs, ApplicationInfo rhs) {
            int result = 0;

            try{
                PackageInfo pi1 = packageManager.getPackageInfo(lhs.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                PackageInfo pi2 = packageManager.getPackageInfo(rhs.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

                if (pi1.lastUpdateTime > pi2.lastUpdateTime) {
                    result = -1;
                } else if (pi1.lastUpdateTime < pi2.lastUpdateTime) {
                    result = 1;
                } else {
                    result = 0;
                }
            } catch (Exception e) {
                // A lookup failure is only logged; result stays 0, so the label tie-break decides.
                e.printStackTrace();
            }

            if (result == 0) {
                CharSequence lmName = packageManager.getApplicationLabel(lhs);
                lmName = (lmName == null) ? lhs.packageName : lmName;

                CharSequence rmName = packageManager.getApplicationLabel(rhs);
                rmName = (rmName == null) ? rhs.packageName : rmName;

                result = collator.compare(lmName.toString(), rmName.toString());
            }

            return result;
        }
    }

}
