/*
 * Stores bitmaps as compressed files in a size-bounded LRU directory under the app's cache dir,
 * and serves as a Volley ImageLoader cache. Every get, put and lookup first turns the key into an
 * MD5 hex name. Each entry holds one stream, written by Bitmap.compress and read back by
 * BitmapFactory. If opening the store fails, the cache field stays null: puts do nothing, and
 * reads and lookups come back empty. Clearing deletes the store and reopens it in the same
 * directory with the same limits.
 */
package base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class DiskImageCache implements ImageLoader.ImageCache {
    private final String TAG = "ImageCache";

    private DiskLruCache diskCache;
    private boolean disabled = false;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private static final int appVersion = 1;
    private static final int valueCount = 1;
    /**
     * Buffer size in bytes for both the compress output stream and the decode input stream.
     */
    private static int bufferSize = 8 * 1024;
    private int quality = 70;
    private File directory;
    private int maxSize;

    /**
     * maxSize is the DiskLruCache byte limit. quality (0–100) is passed to Bitmap.compress, which
     * ignores it for lossless formats such as PNG.
     */
    public DiskImageCache(Context ctx, String dirName, int maxSize, Bitmap.CompressFormat compressFormat, int quality) {
        try {
            directory = getCacheFile(ctx, dirName);
            diskCache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
            this.compressFormat = compressFormat;
            this.quality = quality;
            // Format and quality are stored only when the open succeeds. On failure the JPEG and
            // 70 defaults remain.
            this.maxSize = maxSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the store with the saved directory and limits. DiskLruCache.delete leaves the old
     * instance closed, so this must follow it.
     */
    private void reopenCache() {
        try {
            diskCache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            // Index 0 is the single value slot in each entry, matching valueCount of 1.
            out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            // Returns false when compression fails, so the caller aborts the edit instead of
            // committing a partial file.
            return bitmap.compress(compressFormat, quality, out);
        } finally {
            if (out != null)
                out.close();
        }
    }

    private String cacheKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, falls back to the key's hashCode as decimal text,
            // which may start with a minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    private File getCacheFile(Context ctx, String uniqueName) {
        String basePath = ctx.getCacheDir().getPath();
        return new File(basePath + File.separator + uniqueName);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // No store was opened, so the put is silently dropped.
        if (diskCache == null)
            return;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(cacheKey(key));
            // edit returns null while another editor holds the same entry, and this write is then
            // skipped.
            if (editor == null)
                return;
            // Commits only after a successful write. A failed compress aborts, so no incomplete
            // value becomes readable.
            if (writeBitmap(bitmap, editor)) {
                diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            // On I/O failure the open edit is aborted, and any error from that abort is ignored,
            // so the method never throws.
            try {
                if (editor != null)
                    editor.abort();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        // Returns null on a miss or a decode failure. It also returns null when the store failed
        // to open, because the generic catch swallows the resulting exception.
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(cacheKey(key));
            if (snapshot == null)
                return null;
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, bufferSize);
                // decodeStream returns null for data it cannot decode, and that null is passed
                // back as a miss.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            // The snapshot is closed on every path to release its input stream.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    public boolean containsKey(String key) {
        boolean contained = false;
        if (diskCache == null)
            return false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(cacheKey(key));
            // A non-null snapshot means the entry exists and has been committed.
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;
    }

    public void clearCache() {
        try {
            // delete removes the directory's files and closes the store, so it must be reopened
            // before further use.
            diskCache.delete();
            reopenCache();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getDirectory() {
        // Falls back to the configured directory when the store failed to open.
        return diskCache != null ? diskCache.getDirectory() : directory;
    }
}
