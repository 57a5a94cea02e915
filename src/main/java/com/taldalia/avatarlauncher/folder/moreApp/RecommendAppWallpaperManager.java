/*
 * Builds two wallpaper-derived bitmaps for the recommended-apps folder. One is a blurred,
 * rounded-corner crop of the wallpaper, and the other is a darkened strip from the bottom of the
 * wallpaper. A single instance is created by getInstance and later fetched with
 * getExistingInstance, which throws if none exists yet. The blurred bitmap is guarded by a lock
 * and rebuilt by loadBlurredWallpaper or refresh. The overlay is built lazily once and then kept.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;

public class RecommendAppWallpaperManager {


	private static RecommendAppWallpaperManager instance;
	
	private Context context;

	private Bitmap overlayBitmap;
	private Bitmap blurredBitmap;

	/**
	 * Empty array used only as the monitor for reading and replacing blurredBitmap.
	 */
	private byte[] lock = new byte[0];

	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Only the first call uses its arguments; later calls return the existing instance with the
	 * original context and screen size.
	 */
	public static RecommendAppWallpaperManager getInstance(Context context,int screenWidth, int screenHeight) {
		if (instance == null) {
			instance = new RecommendAppWallpaperManager(context,screenWidth, screenHeight);
		}
		return instance;
	}
	

	public static RecommendAppWallpaperManager getExistingInstance() {
		if (instance == null)
			throw new RuntimeException("RecommendAppWallpaperManager is null");
		return instance;
	}

	private RecommendAppWallpaperManager(Context context, int screenWidth, int screenHeight) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Also called from inside loadBlurredWallpaper while the lock is already held; Java monitors
	 * are reentrant, so this does not block.
	 */
	private void recycleBlurredBitmap() {
		synchronized (lock) {
			if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
		}
	}

	public void release() {
		recycleBlurredBitmap();
	}

	public Bitmap getBlurredBitmap() {
		synchronized (lock) {
			return blurredBitmap;
		}
	}

	public void refresh() {
		loadBlurredWallpaper();
	}

	/**
	 * Holds the lock for the whole rebuild, so getBlurredBitmap waits for the new bitmap. If the
	 * wallpaper drawable or its conversion is null, the previous blurred bitmap is kept.
	 */
	public void loadBlurredWallpaper() {
		synchronized (lock) {

			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(context);

			Drawable wallpaper = wallpaperManager.getDrawable();
			if (wallpaper != null) {

				Bitmap bitmap = LauncherUtilities.drawableToBitmap(wallpaper, screenWidth,
						screenHeight);
				if (bitmap != null) {

					// Blurring at one fiftieth of the screen size keeps it cheap and widens the
					// blur once scaled back up; for 1080x1920 this is 21x38.
					int sw = screenWidth / 50;
					int sh = screenHeight / 50;

					// downscale before blurring, then scale back to screen size
					Bitmap blurred = LauncherUtilities.blurBitmap(
							LauncherUtilities.scaleBitmap(bitmap, sw, sh));
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}

					// Integer division runs before the multiply: for 1080x1920 the crop values are
					// 67, 384, 945 (1080/8*7) and 1152 (1920/5*3), with corner value 40.
					Bitmap cropped = LauncherUtilities.cropRoundedBitmap(
							LauncherUtilities.scaleBitmap(blurred, screenWidth, screenHeight),
							screenWidth / 16,
							screenHeight / 5,
							screenWidth / 8 * 7,
							screenHeight / 5 * 3, 40);
					if (!blurred.isRecycled()) {
						blurred.recycle();
					}

					// The old bitmap is recycled only after the new one is ready.
					recycleBlurredBitmap();
					blurredBitmap = cropped;
				}
			}
		}
	}
	
	public Drawable getOverlayDrawable() {

		// Built on first call only; refresh does not clear it, so later wallpaper changes do not
		// reach the overlay.
		if (overlayBitmap == null) {

			int barHeight = (int) context.getResources().getDimension(
					R.dimen.cloudapp_title_high);

			int navBarHeight = 0;
			if (DeviceProfile.hasNavigationBar())
				navBarHeight = DeviceProfile.getNavigationBarHeight();

			Bitmap src = LauncherUtilities.drawableToBitmap(WallpaperManager.getInstance(context)
					.getDrawable(), screenWidth, screenHeight);
			// Takes a full-width strip barHeight tall that ends just above the navigation bar;
			// with height 1920, bar 150 and nav bar 144, it starts at y 1626.
			Bitmap bitmap = Bitmap.createBitmap(src, 0, src.getHeight()
					- barHeight - navBarHeight, src.getWidth(), barHeight);

			overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlayBitmap);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());

			paint.setAntiAlias(true);
			// Alpha 128 applies to the black fill and, through the same paint, to the strip drawn
			// over it, so the strip ends up blended halfway toward black.
			paint.setColor(Color.argb(128, 0, 0, 0));

			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawRect(rect, paint);
			canvas.drawBitmap(bitmap, rect, rect, paint);

			src.recycle();
			bitmap.recycle();
		}

		// Each call wraps the same cached bitmap in a new drawable.
		return new BitmapDrawable(context.getResources(), overlayBitmap);
	}
}
