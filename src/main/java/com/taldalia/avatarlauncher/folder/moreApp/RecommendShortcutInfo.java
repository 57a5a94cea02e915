/*
 * A shortcut for a recommended app whose icon comes from a URL. attachView binds it to a
 * BubbleTextView and, if no icon is loaded yet, starts an IconLoadTask on the thread pool. The
 * task checks the image cache, downloads a scaled bitmap on a miss and caches it, then on the main
 * thread stores it as mIcon and sets it as the view's top drawable. Until an icon arrives, getIcon
 * themes a rounded default icon that all instances share; release drops the view and recycles that
 * default.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.taldalia.avatar.utils.AtUtils;
import com.taldalia.avatarlauncher.BubbleTextView;
import com.taldalia.avatarlauncher.FilteredBitmapDrawable;
import com.taldalia.avatarlauncher.IconCache;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.ThemeManager;

import base.utils.image.ImageCacheManager;

public class RecommendShortcutInfo extends ShortcutInfo {
    
    protected Context context;
    
    public String uri;
    
    private BubbleTextView bubbleView;
    
    /**
     * Shared by every instance. The sizes are read from the device profile the first time a
     * shortcut is built.
     */
    private static Bitmap defaultIcon;
    
    private static int iconSize;
    
    private static int drawablePadding;
    
    private static final int DEFAULT_ICON_SIZE = 40;
    
    private static final int MAX_ICON_SIZE = 165;
    
    public RecommendShortcutInfo(Context context) {
        this.context = context;
        // 0 means the size has not been read yet; if the profile itself reports 0, it is read
        // again on each construction.
        if (iconSize == 0) {
            iconSize = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        }
        if (drawablePadding == 0) {
            drawablePadding = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconDrawablePaddingPx;
        }
    }
    
    private Bitmap getCachedDefaultIcon() {
		Bitmap bitmapDraw = null;
		// Rebuilt when missing or recycled, which happens after any shortcut calls release().
		if (defaultIcon == null || defaultIcon.isRecycled()) {
			bitmapDraw = createDefaultIcon();
			defaultIcon = LauncherUtilities.makeRoundedBitmap(
					bitmapDraw, DEFAULT_ICON_SIZE, true);
			return defaultIcon;
		}
		return defaultIcon;
	}
	
    private Bitmap createDefaultIcon() {
    	Bitmap bitmapDraw =  BitmapFactory.decodeResource(context.getResources(),
    			R.drawable.recommend_app_icon_default);
 		// The decoded resource is scaled to iconSize when needed, and the original is recycled
 		// only after it has been replaced.
 		if (bitmapDraw.getWidth() != iconSize
 				|| bitmapDraw.getHeight() != iconSize) {
 			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmapDraw, iconSize, iconSize, true);
 			bitmapDraw.recycle();
 			bitmapDraw = newBitmap;
 		}
 		return bitmapDraw;
    	
    }
	
	@Override
	public Bitmap getIcon(IconCache iconCache) {
		String className = getIntent().getComponent().getClassName();
		String packageName = getIntent().getComponent().getPackageName();
		// With no downloaded icon, the shared default is themed with empty package and class
		// names; otherwise the real component names are passed.
		if (mIcon == null || mIcon.isRecycled()) {
			return ThemeManager.getInstance().getAppIcon(getCachedDefaultIcon(), "", "", false);
		} else {
			return ThemeManager.getInstance().getAppIcon(mIcon,
					packageName, className, false);
		}
	}

    public String getUri() {
    	return uri;
    }
    
    /**
     * 释放已加载的图标
     */
	public void recycleIcon() {
		if (mIcon != null && !mIcon.isRecycled()) {
			mIcon.recycle();
			mIcon = null;
		}
	}
    
    /**
     * 绑定BubbleTextView，开启图片加载
     */
    public void attachView(BubbleTextView view) {
        bubbleView = view;
        // Loads only while no icon is set and a URI exists; each such call starts another task.
        if (mIcon == null && uri != null) {
            loadIconAsync();
        }
    }
    
    /**
     * 加载图片
     */
    public void loadIconAsync() {        
        IconLoadTask task = new IconLoadTask();
        // THREAD_POOL_EXECUTOR lets several icons download in parallel instead of one after
        // another on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void setIcon(Bitmap b) {
        super.setIcon(b);
    }

	public void setUri(String uri) {
		this.uri = uri;
	}
    
    @Override
	public void updateIcon(IconCache iconCache) {
		// 图标由异步任务加载
	}
    
    /**
     * 释放资源
     */
    public void release() {
        bubbleView = null;
		// defaultIcon is static, so releasing one shortcut recycles the default for all of them;
		// getCachedDefaultIcon builds it again on next use.
		if (defaultIcon != null) {
			if (!defaultIcon.isRecycled()) {
				defaultIcon.recycle();
				defaultIcon = null;
			}
		}
    }
    
    // 异步加载网络图标
    private class IconLoadTask extends AsyncTask<String, Integer, Bitmap> {
        
        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);            
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyIcon(result);
        }      
        
        protected Bitmap loadBitmap(String... params) {
            Bitmap bmp = null;
            // Tries the image cache before going to the network.
            bmp = ImageCacheManager.getInstance().getBitmap2(uri, true);
            // 缩略图
            if (bmp == null) {
                // With a known iconSize the download is decoded at that size; otherwise it is
                // fetched at full size.
                if (iconSize > 0) {
                    bmp = AtUtils.getBmpByUrl(uri, iconSize, iconSize);
                } else {
                    bmp = AtUtils.getBmpByUrl(uri);
                }
                if (bmp != null) {
                    // Only successful downloads are cached, so a failed URI is tried again on the
                    // next load.
                    ImageCacheManager.getInstance().putBitmap2(uri, bmp, true);
                }
            }
            return bmp;
        }

        protected void applyIcon(Bitmap bmp) {
            if (bmp != null) {
                String className = getIntent().getComponent().getClassName();
                String packageName = getIntent().getComponent().getPackageName();
                // mIcon is stored even when no view is attached, so a later getIcon call uses the
                // downloaded bitmap.
                mIcon = bmp;
                FilteredBitmapDrawable fbDraw = LauncherUtilities.toFilteredDrawable(
                        ThemeManager.getInstance().getAppIcon(bmp, packageName, className, false));
                // After release() bubbleView is null, so only the stored icon changes.
                if (fbDraw == null || bubbleView == null) {
                    return;
                }
                bubbleView.setCompoundDrawables(null, fbDraw, null, null);
                bubbleView.setCompoundDrawablePadding(drawablePadding);
            }
        }
    }

}
