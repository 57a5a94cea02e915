/*
 * Two-level image cache. A lookup tries memory first, then disk, and copies disk hits back into
 * memory; a put writes to both levels. Both levels receive the URL as its hashCode string, so they
 * agree on keys, and the disk level hashes that string again for its file names.
 */
package base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class DualImageCache implements ImageLoader.ImageCache {
	private final String TAG = "MyImageCache";
	private ImageLoader.ImageCache memCache, diskCache;

	public DualImageCache(Context ctx, String diskCacheName, int memSize, int diskMaxSize, Bitmap.CompressFormat compressFormat, int quality) {
		memCache = new MemImageCache(memSize);
		diskCache = new DiskImageCache(ctx, diskCacheName, diskMaxSize, compressFormat, quality);
	}

	/**
	 * Only the disk level is cleared; entries already in memory remain.
	 */
	public void clearDisk() {
		((DiskImageCache)diskCache).clearCache();
	}

	public ImageLoader.ImageCache getMemCache() {
		return memCache;
	}

	public ImageLoader.ImageCache getDiskCache() {
		return diskCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		try {
			String key = toKey(url);

			Bitmap bitmap = memCache.getBitmap(key);
	
			if (bitmap == null) {
				bitmap = diskCache.getBitmap(key); // retieve from disk cache
				if (bitmap != null) {
					memCache.putBitmap(key, bitmap); //restore back to mm cache
				} else {
					return null;
				}
			}
	
			return bitmap;
		} catch (NullPointerException e) {
    		// Any NullPointerException here, for example from a null url, is rethrown as
    		// IllegalStateException.
    		throw new IllegalStateException("Cache Not initialized");
    	}
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
        try {
            // A put swallows NullPointerException instead, so a null key or null bitmap is
            // silently ignored.
            key = toKey(key);
        
            memCache.putBitmap(key, bitmap);
            diskCache.putBitmap(key, bitmap);
        } catch (NullPointerException e) {
        }
	}
	
	private String toKey(String url) {
		// The key is the String hashCode in decimal, for example a negative hash gives a key
		// starting with a minus sign. It never starts with '#', so MemImageCache passes it through
		// unchanged.
		return String.valueOf(url.hashCode());
	}
}
