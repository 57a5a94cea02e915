/*
 * Searches apps by a text query on behalf of a callback. performFiltering matches installed app
 * labels plus the entries AppCenterDao returns for the query. publishResults hands the combined
 * list to the callback last registered through filterApps. As an android.widget.Filter, the
 * matching runs on a background thread and the results are posted back afterwards, so the callback
 * field is read on a different thread from the one that set it.
 */
package com.taldalia.avatar.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.taldalia.avatar.appcenter.cache.AppCenterDao;
import com.taldalia.avatar.appcenter.model2.AppInfo2;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.models.AppInfo;

import java.util.ArrayList;

public class AppSearchFilter extends Filter {
    private FilterCallback callback;
    /**
     * Loaded from the installed apps on the first non-empty query and then kept for this filter's
     * lifetime, so apps installed or removed later are not seen. A null load is retried on the
     * next query.
     */
    private ArrayList<AppInfo> appList;
    private Context context;

    public interface FilterCallback {
        void onResults(ArrayList<App> arrayList);
    }

    public AppSearchFilter(Context context) {
        this.context = context;
    }

    public void filterApps(String prefix, FilterCallback callback) {
        // the callback first: the results may be published before filter returns
        this.callback = callback;
        filter(prefix);
    }

    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (this.callback != null) {
            // An empty query produces null results, so the callback receives null rather than an
            // empty list.
            if (results == null || results.values == null) {
                this.callback.onResults(null);
                return;
            }
            ArrayList<App> arrayList = (ArrayList<App>) results.values;
            this.callback.onResults(arrayList);
        }
    }

    protected FilterResults performFiltering(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint) || base.utils.NetworkUtils.getTextLength(constraint.toString()) <= 0) {
            return null;
        }
        FilterResults results = new FilterResults();
        // The query and each label are both lower-cased, so matching ignores case; the lower-cased
        // query is also what goes to AppCenterDao.queryApps.
        String s = constraint.toString().toLowerCase();
        ArrayList<App> filterList = new ArrayList();
        if (this.appList == null) {
            this.appList = base.utils.NetworkUtils.getInstalledApps(this.context);
        }
        ArrayList<App> precise = new ArrayList();
        ArrayList<App> fuzzy = new ArrayList();
        if (!(this.appList == null || this.appList.size() <= 0)) {
            for (AppInfo appInfo : this.appList) {
                String lower = appInfo.getAppLabel().toLowerCase();
                if (lower.startsWith(s) || lower.contains(s)) {
                    App app = new App(true);
                    app.name = appInfo.getAppLabel();
                    app.appInfo = appInfo;
                    if (lower.startsWith(s)) {
                        precise.add(app);
                    } else if (lower.contains(s)) {
                        fuzzy.add(app);
                    }
                }
            }
        }
        // Result order is: installed apps whose label starts with the query, then installed apps
        // containing it elsewhere, then stored entries. For query ma, a label mail box comes
        // before email.
        filterList.addAll(precise);
        filterList.addAll(fuzzy);
        ArrayList<AppInfo2> appInfo2List = AppCenterDao.queryApps(s);
        if (!(appInfo2List == null || appInfo2List.size() <= 0)) {
            for (AppInfo2 info2 : appInfo2List) {
                // Stored entries are built with App(false) and carry id, name, description, icon
                // and URL instead of an AppInfo.
                App app = new App(false);
                app.id = info2.id;
                app.name = info2.name;
                app.desc = info2.desc;
                app.icon = info2.icon;
                app.appUrl = info2.url;
                filterList.add(app);
            }
        }
        results.values = filterList;
        results.count = filterList.size();
        return results;
    }
}
