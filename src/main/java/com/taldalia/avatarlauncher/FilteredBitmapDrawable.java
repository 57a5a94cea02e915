package com.taldalia.avatarlauncher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable drawn with filtering, so scaled previews and icons stay smooth. */
public class FilteredBitmapDrawable extends BitmapDrawable {
    public FilteredBitmapDrawable(Bitmap bitmap) {
        super(LauncherApp.getInstance().getResources(), bitmap);
        setFilterBitmap(true);
        setAntiAlias(true);
    }
}
