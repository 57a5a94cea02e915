/*
 * Holds the application context and runs the app-wide start-up. appContext, which getWakeLock and
 * AppGlobals read, stays null until init runs. It also drives the consent prompt: showPromptDialog
 * shows a dialog, and an agreed answer is saved to AppPrefs and passed to each registered
 * PromptPrefChangedListener. isAgreedPrompt reads that saved answer back. The wake lock is created
 * on first request and then shared, and apiUsed collects each address passed to addApiUsed.
 */
package com.taldalia.avatar;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.PowerManager;

import base.common.download.cache.DownloadDbManager;
import base.utils.NetworkUtils;
import base.utils.contacts.ContactSearcher;
import base.utils.image.ImageCacheManager;
import base.utils.location.LocationManager;
import base.utils.network.RequestManager;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.cache.AppCenterDao;
import com.taldalia.avatar.appcenter.untils.AnalyticsHelper;
import com.taldalia.avatar.appwidget.WidgetConstants;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.prefs.AccountPrefs;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.service.AppService;
import com.taldalia.avatar.ui.warning.GprsWarningDialog;
import com.taldalia.avatar.ui.warning.GprsWarningPrefs;
import com.taldalia.avatar.utils.ScreenLockManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's context holder, its start-up and the consent prompt that gates network, location
 * and widget actions.
 */
public class AtController {

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold any screen alive.
     */
    public static Context appContext;
    public static KeyguardManager mKeyguardManager;

    private static PowerManager.WakeLock wakeLock;
    private static final List<PromptPrefChangedListener> promptListeners = new ArrayList<>();
    /**
     * LinkedHashSet keeps each address once, in the order it was first added.
     */
    private static final Set<String> apiUsed = new LinkedHashSet<>();

    /** Asked for the user's answer to the consent prompt. */
    public interface PromptDialogClickListener {
        void onClickConfirm();

        void onClickReject();
    }

    /** Told when the user agrees to the consent prompt. */
    public interface PromptPrefChangedListener {
        void onPromptAgreed(boolean isAgreed);
    }

    /** The app-wide start-up, run once by the Application class. */
    public static void init(Context context) {
        // Taking the application context lets init be called with either an Activity or the
        // Application.
        appContext = context.getApplicationContext();
        mKeyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        AppPrefs.init(appContext);
        AccountPrefs.init(appContext);
        GprsWarningPrefs.init(appContext);
        CacheManager.init(appContext);
        RequestManager.getInstance().setContext(appContext);
        NetworkUtils.initDeviceId(appContext);
        LocationManager.getInstance().init(appContext);
        // Memory budget is one eighth of the heap limit in bytes, for example 32 MB on a 256 MB
        // heap. It sits alongside 50 MB (52428800 bytes) under "images", with PNG at quality 100.
        ImageCacheManager.getInstance().init(appContext, "images",
                (int) (Runtime.getRuntime().maxMemory() / 8), 50 * 1024 * 1024,
                Bitmap.CompressFormat.PNG, 100);
        ContactSearcher.getInstance().setContext(appContext);
        AppCenterDao.init(appContext);
        AppDataManager.setup(appContext);
        DownloadDbManager.initDatabase(appContext);
        ScreenLockManager.getInstance().register(appContext);
        AnalyticsHelper.enableNormalScenario(appContext);
        WidgetConstants.initPackageLists(appContext);
        // Comes last, after every store and manager above has been set up.
        AppService.start(appContext);
    }

    public static boolean isAgreedPrompt() {
        return AppPrefs.getInstance().isAgreeAccessAvatar();
    }

    /**
     * Shows the consent prompt. Agreeing records the answer, tells the listeners and calls
     * onClickConfirm; refusing (its reject button or Back) calls onClickReject and records nothing.
     */
    public static void showPromptDialog(Context context, final PromptDialogClickListener listener) {
        GprsWarningDialog dialog = new GprsWarningDialog(context);
        dialog.setListener(new GprsWarningDialog.GprsWarningListener() {
            @Override
            public void onResult(boolean allow) {
                // Only this branch saves the answer; a refusal leaves the stored answer as it was.
                if (allow) {
                    agreePrompt();
                    if (listener != null) {
                        listener.onClickConfirm();
                    }
                } else if (listener != null) {
                    listener.onClickReject();
                }
            }
        });
        // Cancelling the dialog, for example with Back, counts as a refusal, and the answer is not
        // saved.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onClickReject();
                }
            }
        });
        dialog.show();
    }

    public static void addPromptPrefChangedListener(PromptPrefChangedListener listener) {
        // Duplicates are ignored, so a listener registered twice is told only once.
        if (listener != null && !promptListeners.contains(listener)) {
            promptListeners.add(listener);
        }
    }

    public static void removePromptPrefChangedListener(PromptPrefChangedListener listener) {
        // Removing a listener that is not registered, or null, does nothing.
        promptListeners.remove(listener);
    }

    private static void agreePrompt() {
        AppPrefs.getInstance().setAgreeAccessAvatar();
        // Loops over a copy, so a listener can remove itself or add another during the callback
        // without a ConcurrentModificationException.
        for (PromptPrefChangedListener listener : new ArrayList<>(promptListeners)) {
            // Always true, because agreePrompt is only called when the user agrees.
            listener.onPromptAgreed(true);
        }
    }

    /**
     * Created once and then shared; the method is synchronized so two threads cannot each create a
     * lock.
     */
    public static synchronized PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "avatar:core");
            // Not reference-counted: one release frees the lock however many acquire calls came
            // before it.
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    /** Records each API address the client builds. */
    public static void addApiUsed(String url) {
        // LinkedHashSet is not thread-safe, so each add locks on the set itself.
        synchronized (apiUsed) {
            apiUsed.add(url);
        }
    }
}
