/*
 * Decides when to show the home chooser or guide prompts that ask the user to make this launcher
 * the default home, and keeps a lock-home switch. A single shared instance holds all state, and
 * init must run before any other call, because it loads preferences, the lock flag, the list of
 * home activities and two daily counters. Each counter limits how many times per calendar day its
 * prompts may show. The lock-home counter gates promptHomeIfQuota, while the guide counter gates
 * promptChangedHome, shouldGuideActivity and shouldGuide. A quota check that returns true also
 * uses up one prompt and saves the new count at once.
 */
package com.taldalia.avatarlauncher.homepolicy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import base.utils.DateUtils;

import com.taldalia.avatarlauncher.DesktopSettingActivity;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;

import java.util.List;

public class HomePolicy {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static HomePolicy sPolocy;

    private static final String SEPARATOR = "&";

    /**
     * Per-day limit shared by both counters; the fourth request on the same day is refused.
     */
    private static final int MAX_DAILY_COUNT = 3;

    /**
     * 锁定默认桌面
     */
    private static final String LOCK_HOME_KEY = "lock_home_key";
    /**
     * Both info keys store a yyyyMMdd day string, then SEPARATOR, then that day's count.
     */
    private static final String LOCK_HOME_INFO_KEY = "lock_home_info_key";
    private static final String GUIDE_HOME_INFO_KEY = "guide_home_info_key";

    private Context mContext;

    private SharedPreferences mPrefs;
    /**
     * Activities that answer the home intent, read once in init and used by shouldGuideActivity to
     * match names.
     */
    private List<ResolveInfo> mResolveInfos;
    /**
     * Snapshot taken by saveDefaultHome; promptChangedHome compares the current home against it.
     */
    private ResolveInfo mSavedHome;
    private boolean mLockHomeEnabled;

    private String mLockHomeDate;
    private int mLockHomeCount;

    private String mGuideHomeDate;
    private int mGuideHomeCount;

    /**
     * Creates the instance on first call; it stays unusable until init has been given a context.
     */
    public static HomePolicy getInstance() {
        if (sPolocy == null) {
            sPolocy = new HomePolicy();
        }
        return sPolocy;
    }

    public void init(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(LauncherApp.getPrefsName(), Context.MODE_PRIVATE);
        mLockHomeEnabled = mPrefs.getBoolean(LOCK_HOME_KEY, false);
        // The feature check overrides the stored preference, so the lock flag reads false while
        // the feature is off.
        if (MultiAppUtils.isDisabledFeature()) {
            mLockHomeEnabled = false;
        }
        mResolveInfos = HomeUtils.getHomeResolveInfos(context);

        String lockHomeInfo = mPrefs.getString(LOCK_HOME_INFO_KEY, "");
        // A stored entry keeps its old date; the first quota check on a later day resets the count
        // to one.
        if (!TextUtils.isEmpty(lockHomeInfo)) {
            String sp[] = lockHomeInfo.split(SEPARATOR);
            mLockHomeDate = sp[0];
            mLockHomeCount = Integer.parseInt(sp[1]);
        } else {
            mLockHomeDate = DateUtils.formatDate("yyyyMMdd");
            mLockHomeCount = 0;
        }

        String guideHomeInfo = mPrefs.getString(GUIDE_HOME_INFO_KEY, "");
        if (!TextUtils.isEmpty(guideHomeInfo)) {
            String sp[] = guideHomeInfo.split(SEPARATOR);
            mGuideHomeDate = sp[0];
            mGuideHomeCount = Integer.parseInt(sp[1]);
        } else {
            mGuideHomeDate = DateUtils.formatDate("yyyyMMdd");
            mGuideHomeCount = 0;
        }
    }

    /**
     * Shows the chooser only when a default home exists and belongs to another package; nothing
     * happens when no default is set.
     */
    public void promptHomeChooser() {
        ResolveInfo home = HomeUtils.getDefaultHome(mContext);
        if (home != null && !home.activityInfo.packageName.equals(mContext.getPackageName())) {
            HomeUtils.showHomeChooser(mContext);
        }
    }

    public int getLockHomeCount() {
        return mLockHomeCount;
    }

    /**
     * Returns true only when the chooser was actually shown. This needs the feature on, lock-home
     * off, no default home or one owned by another app, and a lock quota that still has room.
     */
    public boolean promptHomeIfQuota() {
        boolean ret = false;
        if (MultiAppUtils.isDisabledFeature()) {
            return ret;
        }
        if (mLockHomeEnabled) {
            return ret;
        }
        ResolveInfo home = HomeUtils.getDefaultHome(mContext);
        if (home == null || !home.activityInfo.packageName.equals(mContext.getPackageName())) {
            // Checked last, so a prompt is used up only when every other condition already allows
            // the chooser.
            if (checkLockHomeQuota()) {
                ret = true;
                HomeUtils.showHomeChooser(mContext);
            }
        }
        return ret;
    }

    public void saveDefaultHome() {
        mSavedHome = HomeUtils.getCurrentHome(mContext);
    }

    /**
     * Detects that the default home has changed since saveDefaultHome and, if another app now
     * holds it, shows the chooser once the guide quota allows.
     */
    public boolean promptChangedHome() {
        boolean ret = false;
        if (MultiAppUtils.isEnabledFeature()) {
            return ret;
        }

        if (HomeUtils.isSystemHomeSet(mContext)
                || mLockHomeEnabled) {
            return ret;
        }
        ResolveInfo curHome = HomeUtils.getCurrentHome(mContext);
        // If both the current and saved homes are null, nothing is compared. A change means one of
        // them is null or their packages differ. For example, if the saved home is this launcher
        // and the current one is another package, the chooser is prompted.
        if (curHome != null || mSavedHome != null) {
            if (curHome == null || mSavedHome == null
                    || !curHome.activityInfo.packageName.equals(mSavedHome.activityInfo.packageName)) {
                // No prompt when the change made this launcher the default, or when the home is no
                // longer resolved.
                if (curHome != null && !curHome.activityInfo.packageName.equals(mContext.getPackageName())) {
                    if (checkGuideQuota()) {
                        ret = true;
                        HomeUtils.showHomeChooser(mContext);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Asks whether the activity with this class name should get a guide. It must be one of the
     * home activities found at init, and the guide quota is used up only when a name matches.
     */
    public boolean shouldGuideActivity(String name) {
        if (MultiAppUtils.isEnabledFeature()) {
            return false;
        }

        if (HomeUtils.isSystemHomeSet(mContext)
                || mLockHomeEnabled) {
            return false;
        }

        if (mResolveInfos != null) {
            for (ResolveInfo info : mResolveInfos) {
                if (info.activityInfo.name.equals(name)) {
                    return checkGuideQuota();
                }
            }
        }
        return false;
    }

    /**
     * Applies the same gates as shouldGuideActivity but needs no match, so each true result uses
     * up one guide prompt.
     */
    public boolean shouldGuide(int position) {
        if (MultiAppUtils.isEnabledFeature()) {
            return false;
        }

        if (HomeUtils.isSystemHomeSet(mContext)
                || mLockHomeEnabled) {
            return false;
        }

        return checkGuideQuota();
    }

    public void openDesktopSettings(Context context) {
        Intent intent = new Intent(context, DesktopSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * commit writes synchronously before returning. Disabling also releases the lock through
     * HomeUtils at once, while enabling only stores the flag until applyLockHome runs.
     */
    public void setLockHomeEnabled(boolean enabled) {
        mLockHomeEnabled = enabled;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(LOCK_HOME_KEY, mLockHomeEnabled);
        editor.commit();
        if (!enabled) {
            HomeUtils.setLockHome(mContext, false);
        }
    }

    public boolean isLockHomeEnabled() {
        return mLockHomeEnabled;
    }

    /**
     * A no-op while the flag is off, so it is safe to call each time the lock should be
     * reasserted.
     */
    public void applyLockHome() {
        if (mLockHomeEnabled) {
            HomeUtils.setLockHome(mContext, true);
        }
    }

    private void saveLockHomeInfo(String now) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LOCK_HOME_INFO_KEY, now + SEPARATOR + mLockHomeCount);
        editor.commit();

    }

    /**
     * Same day with count 2 gives 3 and returns true. With count 3 it returns false and nothing is
     * saved. On a new day the count restarts at 1 under the new date.
     */
    private boolean checkLockHomeQuota() {
        String now = DateUtils.formatDate("yyyyMMdd");

        if (now.equals(mLockHomeDate)) {
            if (mLockHomeCount >= MAX_DAILY_COUNT) {
                return false;
            }
            mLockHomeCount++;
        } else {
            mLockHomeCount = 1;
            mLockHomeDate = now;
        }

        // Saved only when a use is granted, so the stored info always reflects the last counted
        // prompt.
        saveLockHomeInfo(now);
        return true;
    }

    private void saveGuideHomeInfo(String now) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(GUIDE_HOME_INFO_KEY, now + SEPARATOR + mGuideHomeCount);
        editor.commit();

    }

    /**
     * Works like checkLockHomeQuota but uses its own date, count and key, so guide prompts and
     * lock prompts never use up each other's quota.
     */
    private boolean checkGuideQuota() {
        String now = DateUtils.formatDate("yyyyMMdd");

        if (now.equals(mGuideHomeDate)) {
            if (mGuideHomeCount >= MAX_DAILY_COUNT) {
                return false;
            }
            mGuideHomeCount++;
        } else {
            mGuideHomeCount = 1;
            mGuideHomeDate = now;
        }

        saveGuideHomeInfo(now);
        return true;
    }

}
