package com.taldalia.avatar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
        Intent intent = intentFor(start);
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        show(activity, type.getSimpleName());
        return activity;
    }

    /** Writes the activity's window to target/screens/<name>.png and prints its visible texts. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
