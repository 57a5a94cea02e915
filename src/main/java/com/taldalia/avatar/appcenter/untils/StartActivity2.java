/*
 * Static helpers that open the app center's screens and outside targets. Most build an explicit
 * Intent for one Activity class, some attach extras under the public key constants, and then start
 * it from the given Context. A few branch on the data first: sub-page cards pick a single-card or
 * complex-card screen, and banners open either an app detail page or a URL. installSilently hands
 * an install to a named background thread.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import base.utils.PackageUtils2;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.activity.AppComplexCardActivity;
import com.taldalia.avatar.appcenter.activity.AppDetailPageActivity;
import com.taldalia.avatar.appcenter.activity.AppScreenPreviewActivity;
import com.taldalia.avatar.appcenter.activity.AppSingleCardActivity;
import com.taldalia.avatar.appcenter.activity.AppUseDetailActivity;
import com.taldalia.avatar.appcenter.activity.ClearApkFileActivity;
import com.taldalia.avatar.appcenter.activity.DownloadActivity;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.activity.MasterRankingActivity;
import com.taldalia.avatar.appcenter.activity.MyRewardActivity;
import com.taldalia.avatar.appcenter.activity.SearchAppActivity;
import com.taldalia.avatar.appcenter.activity.SplashActivity;
import com.taldalia.avatar.appcenter.activity.SuggestActivity;
import com.taldalia.avatar.appcenter.activity.SuggestHistoryActivity;
import com.taldalia.avatar.appcenter.activity.UninstallActivity;
import com.taldalia.avatar.appcenter.activity.UpdateAppActivity;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.BannerData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class StartActivity2 {

    /**
     * Intent extra keys written by the methods below; any screen that reads these extras must use
     * the same strings.
     */
    public static final String cardDataKey = "CardData";
    public static final String packageNameKey = "PackageName";
    public static final String inBannerKey = "InBanner";
    public static final String positionKey = "position";
    public static final String previewScreensKey = "app_preview_screens_key";
    public static final String previewScreenIndexKey = "app_preview_screen_index_key";


    /**
     * landingPosition is an optional varargs argument. Only its first element is used, only for
     * type-0 cards, and a value of 0 counts as absent and is not put in the Intent. For example,
     * startSubPage(ctx, card) or startSubPage(ctx, card, 0) add no position, while
     * startSubPage(ctx, card, 3) on a type-0 card adds position 3.
     */
    public static void startSubPage(Context activity, SubPageData cardInfo, int... landingPosition) {
        LogL.d("StartActivity startSubPage>>>>>" + cardInfo.mCardType);
        Intent intent = new Intent();
        // Type 0 goes to the single-card screen; every other value, including unknown ones, falls
        // through to the complex-card screen.
        if (cardInfo.mCardType == 0) {
            intent.setClass(activity, AppSingleCardActivity.class);
            if (landingPosition.length > 0 && landingPosition[0] != 0) {
                intent.putExtra(positionKey, landingPosition[0]);
            }
        } else {
            intent.setClass(activity, AppComplexCardActivity.class);
        }
        intent.putExtra(cardDataKey, cardInfo);
        activity.startActivity(intent);
    }

    /**
     * Type 1 opens the app detail page with inBanner set to true, and type 2 views mRedirectUrl
     * with an implicit VIEW intent. Any other type does nothing beyond the log line.
     */
    public static void startFromBanner(Context activity, BannerData bannerData) {
        LogL.d("StartActivity startFromBanner>>" + bannerData.toString());
        if (bannerData.mType == 1) {
            startAppDetailWithBanner(activity, bannerData.mPackageName, true);
        } else if (bannerData.mType == 2) {
            Intent intent = new Intent();
            // No target class is set, so the system picks an app that handles the URL; if none
            // does, startActivity throws ActivityNotFoundException.
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(bannerData.mRedirectUrl);
            intent.setData(contentUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Same implicit VIEW intent as banner type 2, but for any URL string; AppActionBtn uses it to
     * open the package-name field of type-1 entries as a link.
     */
    public static void startViewUrl(Context activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        activity.startActivity(intent);
    }


    /**
     * Does nothing when the list is null or empty; index is passed through without a range check.
     */
    public static void startAppScreenPreview(Context activity, ArrayList<String> imgUrls, int index) {
        if (imgUrls != null && imgUrls.size() > 0) {
            Intent intent = new Intent(activity, AppScreenPreviewActivity.class);
            intent.putExtra(previewScreensKey, imgUrls);
            intent.putExtra(previewScreenIndexKey, index);
            activity.startActivity(intent);
        }
    }


    public static void startAppStartManager(Context activity) {
        LogL.d("StartActivity startAppStartManager>>>>>" + activity);
    }

    public static void startClearCacheManager(Context activity) {
        LogL.d("StartActivity startClearCacheManager>>>>>" + activity);
    }

    public static void startUninstallPage(Context activity) {
        LogL.d("StartActivity startUninstallManager>>>>>");
        Intent intent = new Intent(activity, UninstallActivity.class);
        activity.startActivity(intent);
    }

    public static void startDownloadPage(Context context) {
        LogL.d("StartActivity startDownloadManager>>>>>");
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    public static void startMainPage(Context activity) {
        LogL.d("StartActivity startMainPage>>>>>");
        Intent intent = new Intent(activity, MainPageActivity.class);
        activity.startActivity(intent);
    }

    public static void startClearPage(Context activity) {
        LogL.d("StartActivity startClearPage>>>>>");
        Intent intent = new Intent(activity, ClearApkFileActivity.class);
        activity.startActivity(intent);
    }

    public static void startUpdatePage(Context activity) {
        LogL.d("StartActivity startUpdatePage>>>>>");
        Intent intent = new Intent(activity, UpdateAppActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Differs from a banner launch only in the inBannerKey extra, which is false here and true
     * from startFromBanner.
     */
    public static void startAppDetailPage(Context activity, String pkgName) {
        LogL.d("StartActivity startAppDetailPage>>>>>");
        startAppDetailWithBanner(activity, pkgName, false);
    }

    public static void startAppDetailWithBanner(Context activity, String pkgName, boolean inBanner) {
        Intent intent = new Intent(activity, AppDetailPageActivity.class);
        intent.putExtra(packageNameKey, pkgName);
        intent.putExtra(inBannerKey, inBanner);
        activity.startActivity(intent);
    }

    public static void startMasterRankingPage(Context activity) {
        LogL.d("StartActivity startMasterRankingPage>>>>>");
        Intent intent = new Intent(activity, MasterRankingActivity.class);
        activity.startActivity(intent);
    }

    public static void startSuggestPage(Context activity) {
        LogL.d("StartActivity startSuggestPage>>>>>");
        Intent intent = new Intent(activity, SuggestActivity.class);
        activity.startActivity(intent);
    }

    public static void startSuggestHistoryPage(Context activity) {
        LogL.d("StartActivity startSuggestHistoryPage>>>>>");
        Intent intent = new Intent(activity, SuggestHistoryActivity.class);
        activity.startActivity(intent);
    }


    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no
     * launchable activity, and in that case nothing happens.
     */
    public static void launchApp(Context activity, String pkgName) {
        LogL.d("StartActivity startAppDetailPage>>>>>");
        PackageManager pm = activity.getPackageManager();
        Intent it = pm.getLaunchIntentForPackage(pkgName);
        if (it != null) {
            activity.startActivity(it);
        }

    }

    public static void startSearchAppPage(Context activity) {
        LogL.d("StartActivity startSearchAppPage>>>>>");
        Intent intent = new Intent(activity, SearchAppActivity.class);
        activity.startActivity(intent);

    }


    public static void startMyRewardPage(Context activity) {
        LogL.d("StartActivity startMyRewardPage>>>>>");
        Intent intent = new Intent(activity, MyRewardActivity.class);
        activity.startActivity(intent);

    }


    /**
     * Returns at once; the install runs on a new thread named installSilent, and its Context comes
     * from AppDataManager rather than from the caller.
     */
    public static void installSilently(AppData pkg) {
        InstallRunnable installTask = new InstallRunnable(pkg);
        Thread thread = new Thread(installTask, "installSilent");
        thread.start();
    }

    /**
     * Keeps the AppData given at construction and reads its package name and install APK path only
     * when the thread runs, so changes made in between are seen.
     */
    private static class InstallRunnable implements Runnable {
        private AppData appData;

        InstallRunnable(AppData appData) {
            this.appData = appData;
        }

        @Override
        public void run() {
            Context context = AppDataManager.getInstance().getContext();
            LogL.d("StartActivity installFile>>" + appData.mPackageName);
            PackageUtils2.installApp(context, appData.mPackageName, appData.getInstallApkPath());
        }
    }


    public static void startSplashPage(Context activity) {
        LogL.d("startSplashPage>>>>>");
        Intent intent = new Intent(activity, SplashActivity.class);
        // Android rejects starting an activity from a non-Activity Context without
        // FLAG_ACTIVITY_NEW_TASK; this is the only method here that adds it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    public static void startUserDetailPage(Context activity) {
        LogL.d("StartActivity startUserDetailPage>>>>>");
        Intent intent = new Intent(activity, AppUseDetailActivity.class);
        activity.startActivity(intent);
    }

}
