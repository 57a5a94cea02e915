/*
 * Singleton that owns one two-level image cache and four Volley ImageLoaders built on it. Two
 * loaders use the full memory-plus-disk cache and two use only its memory level; one of each pair
 * is a VariableCornerImageLoader. init must run before any other call: until then the loaders are
 * null and the bitmap accessors throw IllegalStateException. All loaders share RequestManager's
 * request queue, so that manager's context has to be set first.
 */
package base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import base.utils.image.variablecorner.VariableCornerImageLoader;
import base.utils.network.RequestManager;

public class ImageCacheManager {

	private static ImageCacheManager instance;

	private ImageLoader memLoader;
	private ImageLoader dualLoader;
	private ImageLoader cachedMemLoader;
	private ImageLoader cachedDualLoader;
	private DualImageCache cache;

	/**
	 * Creates the shared instance lazily on first call; this check is not synchronized.
	 */
	public static ImageCacheManager getInstance() {
		if(instance == null){
			instance = new ImageCacheManager();
		}
		return instance;
	}
	
	public ImageCacheManager(){}
	
    /**
     * Calling init again replaces the cache and all four loaders. Loaders handed out earlier keep
     * using the old cache.
     */
    public void init(Context context, String dirName, int memSize, int diskSize, Bitmap.CompressFormat compressFormat, int quality){
    	cache = new DualImageCache(context, dirName, memSize, diskSize, compressFormat, quality);
		ImageLoader.ImageCache memCache = cache.getMemCache(); //分离统一的cache
		
		dualLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(), cache);
		memLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(), memCache);
		cachedDualLoader = new VariableCornerImageLoader(RequestManager.getInstance().getRequestQueue(), cache); //带圆角的加载器
		cachedMemLoader = new VariableCornerImageLoader(RequestManager.getInstance().getRequestQueue(), memCache); //带圆角的加载器
    }

	public Bitmap getBitmap2(String url, boolean isMemoryCache) {
        try {
            // The memory path passes the url straight to the memory level, while the dual path
            // hashes it first. A bitmap stored one way is therefore not found the other way.
            return isMemoryCache ? cache.getMemCache().getBitmap(url) : cache.getBitmap(url);
    	} catch (NullPointerException e) {
    		throw new IllegalStateException("Cache Not initialized");
    	}
    }
	
	public void putBitmap2(String url, Bitmap bitmap, boolean isMemoryCache) {
        try {
            // Mirrors getBitmap2: a memory-only put stores under the raw url, and a dual put
            // stores in both levels under the hashed key.
            if (isMemoryCache) cache.getMemCache().putBitmap(url, bitmap); else cache.putBitmap(url, bitmap);
        } catch (NullPointerException e) {
    		throw new IllegalStateException("Cache Not initialized");
    	}
	}
	
    public ImageLoader getImageLoader(boolean isMemoryCache){
    	// true selects the loader backed only by memory; false selects the one backed by memory
    	// and disk.
    	return isMemoryCache ? memLoader : dualLoader;
    }
	
    public ImageLoader getCachedImageLoader(boolean isMemoryCache){
    	return isMemoryCache ? cachedMemLoader : cachedDualLoader;
    }
    
    public void clearCache() {
    	// Clears only the disk level, and does nothing before init.
    	if (cache != null) {
    		cache.clearDisk();
    	}
    }
}
