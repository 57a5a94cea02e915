/*
 * Sets the device wallpaper from a file path, content Uri, resource id or InputStream, scaled so
 * its height equals emptyHeight. setWallpaper casts object to the type that sourceType selects and
 * passes it to one of four loaders; a null object or an unknown sourceType does nothing. Each
 * loader decodes and uniformly scales the bitmap, saves a copy and broadcasts a notice through
 * saveAndBroadcast. It then calls WallpaperManager.setBitmap either on the calling thread or on a
 * new Thread. The entry points are static synchronized, so they run one at a time on the class
 * lock, though the background setBitmap runs outside it.
 */
package com.taldalia.avatarlauncher.theme.util;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import base.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperSetter {
	/**
	 * The switch in setWallpaper matches the literals 0 to 3 rather than these names, so the
	 * constants must keep these values.
	 */
	public static final int SOURCE_STRING = 0;
	public static final int SOURCE_URI = 1;
	public static final int SOURCE_RESOURCE = 2;
	public static final int SOURCE_STREAM = 3;

	/**
	 * Scales the image to emptyHeight and sets it as wallpaper; when isSync
	 * is false the wallpaper is set on a new Thread.
	 * 
	 * @param context
	 * @param sourceType
	 * @param object
	 * @param emptyHeight
	 * @param isSync
	 */
	public static synchronized void setWallpaper(Context context, int sourceType, Object object,
			int emptyHeight,boolean isSync) {
		switch (sourceType) {
			case 0: {
				// An object of the wrong type for sourceType throws ClassCastException here, and
				// setWallpaper does not catch it.
				String path = (String) object;
				if (path != null) {
					setFromPath(context, path, emptyHeight,isSync);
				}
				break;
			}
			case 1: {
				Uri uri = (Uri) object;
				if (uri != null) {
					setFromUri(context, uri, emptyHeight,isSync);
				}
				break;
			}
			case 2: {
				Integer resId = (Integer) object;
				if (resId != null) {
					setFromResource(context, resId, emptyHeight,isSync);
				}
				break;
			}
			case 3: {
				InputStream is = (InputStream) object;
				if (is != null) {
					setFromStream(context, is, emptyHeight,isSync);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	private synchronized static void setFromPath(final Context c, final String path, int emptyHeight,boolean isSync) {
		final WallpaperManager wm = WallpaperManager.getInstance(c);

		try {
			// 获取原始尺寸信息
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This decode reads only the dimensions, so opts.outHeight gives the source height
			// without allocating the pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			// Example: emptyHeight 1920 and a source 960 pixels high give dy 2.0, so a 540×960
			// image becomes 1080×1920. The width uses the same factor, which keeps the aspect
			// ratio.
			float dy = ((float) emptyHeight) / opts.outHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(dy, dy);
			// If the file cannot be decoded, bm is null and the exception that follows is caught
			// below, so nothing is saved or set.
			Bitmap bm = BitmapFactory.decodeFile(path);
			final Bitmap newMap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			// The broadcast goes out before setBitmap is called, so a receiver may run before the
			// wallpaper changes.
			saveAndBroadcast(c, newMap);
			if (isSync) {
				try {
					wm.setBitmap(newMap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// In this mode setBitmap runs after the method has returned and released the class
				// lock; an IOException is only printed.
				new Thread() {
					public void run() {
						try {
							wm.setBitmap(newMap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private synchronized static void setFromResource(final Context c, int resId, int emptyHeight,boolean isSync) {
		final WallpaperManager wm = WallpaperManager.getInstance(c);
		// Unlike the path and Uri loaders, this one decodes the full bitmap once and takes the
		// height from it. A null decode skips every later step without an error.
		Bitmap bm = BitmapFactory.decodeResource(c.getResources(), resId);
		if (bm != null) {
			float dy = ((float) emptyHeight) / bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(dy, dy);
			final Bitmap newMap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			saveAndBroadcast(c, newMap);
			if (isSync) {
				try {
					wm.setBitmap(newMap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread() {
					public void run() {
						try {
							wm.setBitmap(newMap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		
	}
	
	private synchronized static void setFromUri(final Context c, Uri uri, int emptyHeight, boolean isSync) {
		final WallpaperManager wm = WallpaperManager.getInstance(c);
		ContentResolver resolver = c.getContentResolver();
		InputStream boundsStream = null;
		InputStream is = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Decoding consumes a stream, so the Uri is opened twice, once for bounds and once for
			// pixels. The finally block closes both streams.
			boundsStream = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(boundsStream, null, opts);

			float dy = ((float) emptyHeight) / opts.outHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(dy, dy);
			is = resolver.openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(is);
			final Bitmap newMap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			saveAndBroadcast(c, newMap);

			if (isSync) {
				try {
					wm.setBitmap(newMap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread() {
					public void run() {
						try {
							wm.setBitmap(newMap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (boundsStream != null) {
				try {
					boundsStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private synchronized static void setFromStream(final Context c,InputStream istream, int emptyHeight,boolean isSync) {
		final WallpaperManager wm = WallpaperManager.getInstance(c);
		
		// The caller's stream is read here but not closed, so closing it stays with the caller.
		Bitmap bm = BitmapFactory.decodeStream(istream);
		if (bm != null) {
			float dy = ((float) emptyHeight) / bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(dy, dy);
			final Bitmap newMap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			saveAndBroadcast(c, newMap);
			if (isSync) {
				try {
					wm.setBitmap(newMap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread() {
					public void run() {
						try {
							wm.setBitmap(newMap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}

	}
	
    private static void saveAndBroadcast(Context c,Bitmap bitmap) {
	    if (bitmap == null) {
	        return;
        }
        // Every call passes the same name to BitmapUtils.saveBitmap.
        BitmapUtils.saveBitmap(c,bitmap, "shiyueselfbmp");
        Intent intent = new Intent("com.taldalia.avatarlauncher_wallpaper_set");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(c.getPackageName());
        c.sendBroadcast(intent);
    }

}
