package com.taldalia.avatarlauncher;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host step (robolectric.properties names it for every start and test): Robolectric's wallpaper
 * manager keeps the wallpaper that was set but gives no drawable of it; a device gives the system
 * wallpaper as a bitmap drawable, its built-in default_wallpaper while none is set, as the city
 * picker expects.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper == null) {
            wallpaper = BitmapFactory.decodeResource(Resources.getSystem(),
                    com.android.internal.R.drawable.default_wallpaper);
        }
        return wallpaper == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
