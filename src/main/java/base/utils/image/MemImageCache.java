/*
 * In-memory LRU bitmap cache for Volley whose size limit counts bitmap bytes rather than entries.
 * Before every get and put, a key starting with '#' (the form Volley's ImageLoader uses for its
 * cache keys) is replaced by its hashCode string.
 */
package base.utils.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class MemImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private final String TAG = "MemImageCache";

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // An entry's weight is its bitmap's byte count. For example, a 100 by 100 ARGB_8888 bitmap
        // has 400 row bytes and weighs 40000, so maxSize is a byte budget.
        return sizeOfBitmap(key, value);
    }

    public MemImageCache(int maxSize){
      super(maxSize);
    }
    
    protected int sizeOfBitmap(String key, Bitmap bitmap){
      return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(toKey(key));
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(toKey(key), bitmap);
    }

    private String toKey(String url) {
        // Other keys, including DualImageCache's numeric keys, pass through unchanged.
        if (url.startsWith("#")) {
            return String.valueOf(url.hashCode());
        } else {
            return url;
        }
    }

}
