package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taldalia.avatarlauncher.compat.UserHandleCompat;

import java.util.HashMap;
import java.util.Iterator;

/**
 * App icons, made once per activity at icon size, themed by the current theme (ThemeManager) and
 * kept; the default icon stands in where an app has none.
 */
public class IconCache {
    private final Context context;
    private final HashMap<ComponentName, Bitmap> cache = new HashMap<ComponentName, Bitmap>();
    private Bitmap defaultIcon;

    public IconCache(Context context) {
        this.context = context;
    }

    public Bitmap getDefaultIcon(UserHandleCompat user) {
        if (defaultIcon == null) {
            defaultIcon = LauncherUtilities.createIconBitmap(new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_default_icon)), context);
        }
        return defaultIcon;
    }

    /** The icon of the activity the intent starts. */
    public synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return getDefaultIcon(UserHandleCompat.current());
        }
        Bitmap icon = cache.get(component);
        if (icon == null) {
            PackageManager pm = context.getPackageManager();
            Drawable d = null;
            try {
                d = pm.getActivityIcon(component);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: the default icon
            }
            icon = d == null ? getDefaultIcon(UserHandleCompat.current()) : LauncherUtilities.createIconBitmap(d, context);
            icon = ThemeManager.getInstance().getAppIcon(icon, component.getPackageName(), component.getClassName());
            cache.put(component, icon);
        }
        return icon;
    }

    public Drawable getIcon(ActivityInfo info) {
        return new BitmapDrawable(context.getResources(), getIcon(new Intent().setClassName(info.packageName, info.name)));
    }

    /** Forgets every icon (the theme changed). */
    public synchronized void flush() {
        cache.clear();
    }

    /** Forgets the icons of a package (it was removed or updated). */
    public synchronized void remove(String packageName) {
        Iterator<ComponentName> it = cache.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }
}
