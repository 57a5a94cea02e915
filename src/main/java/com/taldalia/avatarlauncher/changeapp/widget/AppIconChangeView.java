/*
 * Shows a grid of replacement icons for one icon package, which refresh() reads from the view's
 * tag. Three cases are handled: "taldalia_system" lists the launcher apps' own icons,
 * "taldalia_default" shows the error page, and any other id loads its items through
 * ChangeAppManager and then fetches their bitmaps on a background thread. A flipper switches
 * between content, loading and error pages. Tapping an icon posts event 10011, or starts a VIP
 * check for a VIP package when the user is not VIP; the same view answers 10011 by posting the
 * picked icon as 10012 (Bitmap) or 10013 (Drawable). Events are received only while the view is
 * attached, since it registers with EventBus only for that time.
 */
package com.taldalia.avatarlauncher.changeapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;
import base.utils.widget.MultiGridView;
import base.utils.widget.MyViewFlipper;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.utils.AtUtils;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.changeapp.manager.ChangeAppManager;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangeInfo;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackage;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackageItem;
import com.taldalia.avatarlauncher.multiapp.listing.AppListManager;
import com.taldalia.avatarlauncher.multiapp.model.LauncherAppinfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppVipHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AppIconChangeView extends FrameLayout {
    /**
     * Child indexes passed to viewFlipper.setDisplayedChild for the content, loading and error
     * pages.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    /**
     * Bound to the thread that builds the view; background tasks post their UI updates through it.
     */
    private Handler handler = new Handler();

    private MyViewFlipper viewFlipper;
    private MultiGridView gridView;
    private IconAdapter adapter;
    /**
     * Icons of the current non-system package, indexed like its items and filled onward from the
     * current size, so a later load continues where an earlier one stopped.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Becomes null when the list manager has no launcher apps yet, until the background load in
     * refresh() replaces it.
     */
    private ArrayList<LauncherAppinfo> systemApps = new ArrayList<>();

    /**
     * Set while a loadIcons task runs, so loadCachedIcons does not start a second one.
     */
    private boolean loadingIcons;
    private AppIconChangePackage currentPackage;
    /**
     * Set in refresh(); while true, taps are ignored, the grid shows at most 12 icons and the
     * download button is visible.
     */
    private boolean locked;
    private Button downloadButton;

    public AppIconChangeView(Context context) {
        this(context, null);
    }

    public AppIconChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.changeapp_content, this);

        viewFlipper = (MyViewFlipper) findViewById(R.id.contentVf);
        gridView = (MultiGridView) findViewById(R.id.contentGv);

        adapter = new IconAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A locked package only reacts to the download button, not to icon taps.
                if (!locked) {
                    // For a VIP package, a missing or non-VIP cached user gets a VIP check that
                    // carries the package id and tapped position; everyone else posts 10011,
                    // handled in onEventMainThread.
                    if (currentPackage.isVip != null && currentPackage.isVip.equals("1")) {
                        User user = AppGlobals.getCachedUser();
                        if (user == null || !user.isVip()) {
                            VaReqInfo vaReqInfo = new VaReqInfo();
                            vaReqInfo.mFrom = 3;
                            vaReqInfo.mSubFrom = 2;
                            vaReqInfo.mChangeAppPid = currentPackage.id;
                            vaReqInfo.mChangeAppIconPos = position;
                            MultiAppVipHelper.requestVipCheck(getContext(), vaReqInfo);
                        } else {
                            AppIconChangeInfo info = new AppIconChangeInfo();
                            info.mPid = currentPackage.id;
                            info.mPosition = position;
                            EventBus.getDefault().post(new Event<>(10011, info));
                        }
                    } else {
                        AppIconChangeInfo info = new AppIconChangeInfo();
                        info.mPid = currentPackage.id;
                        info.mPosition = position;
                        EventBus.getDefault().post(new Event<>(10011, info));
                    }
                }
            }
        });

        downloadButton = (Button) findViewById(R.id.btn_download);
        // Requests a VIP check for the whole package, with sub-source 1 rather than the 2 used for
        // icon taps.
        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VaReqInfo vaReqInfo = new VaReqInfo();
                vaReqInfo.mFrom = 3;
                vaReqInfo.mSubFrom = 1;
                vaReqInfo.mChangeAppPid = currentPackage.id;
                MultiAppVipHelper.requestVipCheck(getContext(), vaReqInfo);
            }
        });
    }

    /**
     * The tag must hold an AppIconChangePackage before this runs; isLoaded true skips the lock
     * check and unlocks, as done after a download finishes.
     */
    public void refresh(boolean isLoaded) {
        currentPackage = (AppIconChangePackage) getTag();
        // "taldalia_system" lists the installed launcher apps. They are loaded off the main thread
        // when the list manager holds none yet.
        if (currentPackage.id.equals("taldalia_system")) {
            systemApps = AppListManager.getInstance().getLauncherApps();
            if (systemApps == null) {
                // Loads the apps off the main thread and then notifies the adapter through the
                // handler; until then getCount sees null and reports 0.
                AtUtils.runAsync(new Runnable() {

                    @Override
                    public void run() {
                        systemApps = AppListManager.getInstance().loadLauncherApps(getContext(), false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if (currentPackage.id.equals("taldalia_default")) {
            // The default package has no icons to show, so only the error page appears.
            viewFlipper.setDisplayedChild(STATE_ERROR);
        } else {
            // The loading page stays up until the package items and their bitmaps arrive.
            viewFlipper.setDisplayedChild(STATE_LOADING);
            if (!isLoaded) {
                locked = isLocked();
            } else {
                locked = false;
            }
            if (locked) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
            // On success the icons come from bitmaps or a fresh load; on failure the error page is
            // shown.
            ChangeAppManager.getInstance().loadPackageItems(getContext(), currentPackage.id, new ChangeAppManager.ItemCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        loadCachedIcons();
                    } else {
                        viewFlipper.setDisplayedChild(STATE_ERROR);
                    }
                }
            });
        }

    }

    /**
     * With 20 items and 20 bitmaps the grid shows at once; with 20 items and 8 bitmaps a load
     * starts at index 8, unless one is already running.
     */
    private void loadCachedIcons() {

        ArrayList<AppIconChangePackageItem> items = ChangeAppManager.getInstance().getPackageItems(currentPackage.id);
        if (items != null && bitmaps != null && bitmaps.size() == items.size()) {
            adapter.notifyDataSetChanged();
            viewFlipper.setDisplayedChild(STATE_CONTENT);
        } else if (!loadingIcons) {
            loadIcons(items);
        }
    }

    /**
     * Kept for the adapter, which looks up an item's icon URL when its bitmap slot is empty.
     */
    ArrayList<AppIconChangePackageItem> packageItems;

    private void loadIcons(final ArrayList<AppIconChangePackageItem> items) {
        loadingIcons = true;
        packageItems = items;
        AtUtils.runAsync(new Runnable() {

            @Override
            public void run() {
                // Starting at bitmaps.size() skips icons already fetched: with 5 bitmaps and 12
                // items, indexes 5 to 11 are fetched.
                for (int i = bitmaps.size(); i < items.size(); i++) {
                    String url = items.get(i).icon;
                    // Tries the image cache first; a network download is used only on a miss, and
                    // its result is put back into the cache.
                    Bitmap bmp = ImageCacheManager.getInstance()
                            .getBitmap2(url, false);
                    if (bmp == null) {
                        bmp = AtUtils.getBmpByUrl(url);
                        // One failed download ends the whole task and shows the error page;
                        // bitmaps fetched before it stay in the list, so the next load resumes at
                        // the failed index.
                        if (bmp == null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    loadingIcons = false;
                                    viewFlipper.setDisplayedChild(STATE_ERROR);
                                }
                            });
                            return;
                        }
                        ImageCacheManager.getInstance().putBitmap2(url, bmp, false);
                    }
                    if (bmp != null) {
                        bitmaps.add(i, bmp);
                    }
                }
                // Runs only when every remaining icon was fetched; clears the flag so a later
                // refresh can load again.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        loadingIcons = false;
                        adapter.notifyDataSetChanged();
                        viewFlipper.setDisplayedChild(STATE_CONTENT);
                    }
                });
            }
        });
    }

    /**
     * Only packages whose isVip is "1" can be locked; with no cached user they stay locked,
     * otherwise they are locked unless ChangeAppManager records a download of this package by that
     * user.
     */
    private boolean isLocked() {
        boolean isLocked = "1".equals(currentPackage.isVip);
        if (isLocked) {
            User user = AppGlobals.getCachedUser();
            if (user == null) {
                isLocked = true;
            } else {
                isLocked = !ChangeAppManager.getInstance().isDownloaded(getContext(), user.getId(), currentPackage.id);
            }
        }
        return isLocked;
    }

    /**
     * EventBus calls this on the main thread for every event posted while the view is registered,
     * including the 10011 this view posts itself.
     */
    public void onEventMainThread(Event<Object> event) {
        final int requestCode = event.getRequestCode();
        // Event 10010 carries a package id; views showing another package ignore it.
        if (requestCode == 10010) {
            final String targetPid = (String) event.getTarget();
            if (targetPid.equals(currentPackage.id)) {
                // Without a network only a toast is shown and the button text is left as it was.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.va_geticon_fail);
                } else {
                    downloadButton.setText(R.string.at_theme_downloading);
                    new AtUtils();
                    AtUtils.runAsync(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Wait before marking the package as downloaded
                                Thread.sleep(2000);
                                // After the delay, on the main thread: records the download for
                                // the cached user, restores the button text, refreshes with
                                // isLoaded true so the package is unlocked, and reports a stats
                                // event.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        User user = AppGlobals.getCachedUser();
                                        ChangeAppManager.getInstance().markDownloaded(getContext(), user.getId(), currentPackage.id);
                                        downloadButton.setText(R.string.va_vip_download);
                                        refresh(true);
                                        StatsApi.reportStats(getContext(), "icon_pkg_dl", targetPid);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 10011) {
            // Only the view showing the tapped package answers; the position indexes systemApps
            // for the system package and bitmaps otherwise.
            AppIconChangeInfo info = (AppIconChangeInfo) event.getTarget();
            if (info.mPid.equals(currentPackage.id)) {
                int position = info.mPosition;
                if (currentPackage.id.equals("taldalia_system")) {
                    // Launcher icons may be Bitmap or Drawable, so they go out under two event
                    // codes: 10012 for a Bitmap, 10013 otherwise.
                    Object iconDrawable = systemApps.get(position).getIconDrawable(getContext());
                    if (iconDrawable instanceof Bitmap) {
                        EventBus.getDefault().post(new Event<>(10012, (Bitmap) iconDrawable));
                    } else {
                        EventBus.getDefault().post(new Event<>(10013, (Drawable) iconDrawable));
                    }
                } else {
                    Bitmap bitmap = bitmaps.get(position);
                    EventBus.getDefault().post(new Event<>(10012, bitmap));
                }

            }
        } else if (requestCode == 20
                || requestCode == 22
                || requestCode == 23) {
            // These events re-run refresh with the lock check.
            refresh(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts from attach to detach, so only attached views receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 before any package is set and while systemApps is null; a locked package
            // with 30 bitmaps reports 12, and one with 7 reports 7.
            int count = 0;
            if (currentPackage != null) {
                if (currentPackage.id.equals("taldalia_system")) {
                    if (systemApps != null) {
                        count = systemApps.size();
                    }
                } else {
                    // A locked package shows at most 12 icons
                    if (locked) {
                        count = 12 <= bitmaps.size() ? 12 : bitmaps.size();
                    } else {
                        count = bitmaps.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items have no data or ids here; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates an item view only when there is none to reuse, keeping its ImageView in a
            // tag holder.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.changeapp_content_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.changapp_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (currentPackage != null) {
                if (currentPackage.id.equals("taldalia_system")) {
                    // System icons are fetched from the app info on each bind rather than kept in
                    // bitmaps.
                    Object iconDrawable = systemApps.get(position).getIconDrawable(getContext());
                    if (iconDrawable instanceof Bitmap) {
                        holder.icon.setImageBitmap((Bitmap) iconDrawable);
                    } else if (iconDrawable instanceof Drawable) {
                        holder.icon.setImageDrawable((Drawable) iconDrawable);
                    }
                } else {
                    if (bitmaps.get(position) != null) {
                        holder.icon.setImageBitmap(bitmaps.get(position));
                    } else {
                        // When the slot holds no bitmap, the cache is checked by the item's icon
                        // URL; a hit is shown and stored, and a miss shows the default type image.
                        Bitmap bmp = ImageCacheManager.getInstance().getBitmap2(packageItems.get(position).icon, false);
                        if (bmp != null) {
                            holder.icon.setImageBitmap(bmp);
                            bitmaps.add(position, bmp);
                        } else {
                            holder.icon.setImageResource(R.drawable.changeapp_defaulttype);
                        }
                    }
                }
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
        }
    }

}
