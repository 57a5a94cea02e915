package com.taldalia.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The app's start in its host, Robolectric: Robolectric creates the Application class that the
 * manifest names, then this starts an activity as the system would. By default that is the
 * manifest's MAIN/LAUNCHER activity; the system property "start" names another activity class
 * or an intent action. The stand-in server runs first, the app's server address pointing at
 * it. The started window is drawn into target/screens/<name>.png and its
 * visible texts are printed.
 */
public final class AppStart {

    /** The stand-in of the app's server (stubs/server), started once. */
    private static StandInServer standIn;

    private AppStart() {
    }

    /**
     * Starts the stand-in server if needed and points the app's server address at it (the
     * system property that ApiConfig.host reads).
     */
    /** Runs the main thread's work until done holds, for up to 30 s (a busy machine answers slowly). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    public static StandInServer standIn() throws java.io.IOException {
        if (standIn == null) {
            standIn = new StandInServer(0, new File("stubs/server/data")).start();
        }
        System.setProperty("avatar.api.host", standIn.url());
        return standIn;
    }

    /** The intent the system would send for the given start (null or empty: the launcher). */
    public static Intent intentFor(String start) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        if (start == null || start.isEmpty() || start.startsWith("${")) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(packageName);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
            return main.setClassName(packageName, found.get(0).activityInfo.name);
        }
        try {
            Class.forName(start);
            return new Intent().setClassName(packageName, start);
        } catch (ClassNotFoundException notAClass) {
            Intent action = new Intent(start).setPackage(packageName);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(action, 0);
            if (info == null) {
                throw new IllegalArgumentException("no activity answers " + start);
            }
            return action.setClassName(packageName, info.activityInfo.name);
        }
    }

    /** The device's network and storage: a connected Wi-Fi, named as a device names it ("WIFI"), and mounted external storage. */
    public static void connectWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /** Starts the named start, draws it and prints its texts. */
    @SuppressWarnings("unchecked")
    public static Activity start(String start) throws Exception {
        standIn();
        connectWifi();
        com.taldalia.avatarlauncher.HostApps.installSamples(RuntimeEnvironment.getApplication());
        if (Boolean.getBoolean("agreed")) {
            // as the consent prompt's agree button stores it
            com.taldalia.avatar.prefs.AppPrefs.getInstance().setAgreeAccessAvatar();
        }
        Intent intent = intentFor(start);
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity, Long.getLong("settle", 10000));
        show(activity, type.getSimpleName());
        return activity;
    }

    /**
     * Runs the main thread while the app's requests are answered: until the window's views, texts
     * and images have not changed for 1.5 s, or capMillis has passed.
     */
    public static void settle(Activity activity, long capMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long changed = start;
        String last = null;
        while (System.currentTimeMillis() - start < capMillis) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Dialog dialog = topDialog();
            StringBuilder now = new StringBuilder();
            signature(activity.getWindow().getDecorView(), now);
            if (dialog != null) {
                signature(dialog.getWindow().getDecorView(), now);
            }
            if (!now.toString().equals(last)) {
                last = now.toString();
                changed = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - changed >= 1500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void signature(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(view.getClass().getName()).append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            out.append(System.identityHashCode(((ImageView) view).getDrawable()));
        }
        out.append(';');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                signature(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Writes the activity's window to target/screens/<name>.png and prints its visible texts. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = topDialog();
        View over = dialog == null ? null : dialog.getWindow().getDecorView();
        if (over != null && over.getWidth() > 0 && over.getHeight() > 0) {
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * attrs.dimAmount), 0, 0, 0));
            }
            int vertical = attrs.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int top = vertical == Gravity.TOP ? 0
                    : vertical == Gravity.BOTTOM ? height - over.getHeight() : (height - over.getHeight()) / 2;
            canvas.save();
            canvas.translate((width - over.getWidth()) / 2f, top);
            over.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
        for (String text : texts(root)) {
            System.out.println("  text: " + text);
        }
        if (over != null) {
            for (String text : texts(over)) {
                System.out.println("  dialog text: " + text);
            }
        }
    }

    /** The texts of the visible TextViews under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
