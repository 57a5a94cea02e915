/*
 * Decodes an image from the app's assets, scales it to the device's icon size and caches it in one
 * static field for later calls. setup must run first, because it supplies the context and the
 * target size.
 */
package com.taldalia.avatarlauncher.folder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.LauncherApp;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {
	private static Context sContext;
	private static int sIconSize;
	private static Bitmap sBitmap = null;
	public static Bitmap loadBitmap(String assetPath) {
		// A decode runs only when nothing is cached or the cached bitmap was recycled. Otherwise
		// the cached bitmap is returned, whatever path is passed.
		if (sBitmap == null || sBitmap.isRecycled()) {
			AssetManager assets = sContext.getResources().getAssets();
			InputStream is = null;
			try {
				is = assets.open(assetPath);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap.getWidth() != sIconSize || bitmap.getHeight() != sIconSize) {
					Bitmap scaled_bmp = 
							Bitmap.createScaledBitmap(bitmap, sIconSize, sIconSize, true);
					bitmap.recycle();
					sBitmap = scaled_bmp;
				} else {
					sBitmap = bitmap;
				}
			} catch (IOException e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
					
				}
			}
		}
		return sBitmap;
	}
	
	public static void setup(Context context) {
		sContext = context;
		DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		sIconSize = grid.iconSizePx;
	}
}
