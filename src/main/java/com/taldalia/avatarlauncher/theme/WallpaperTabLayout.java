/*
 * Builds a wallpaper-picker tab with four rows of tiles: source tiles (online, local picker, live
 * wallpaper), built-in drawables named by a string-array resource, image files scanned from the
 * download directory on a background task, and images added by URI. Each tile carries a
 * WallpaperItem tag, and one shared click listener moves the highlight and then calls the item's
 * onClick2. The items that set a wallpaper share the lastActionTime throttle, so only one request
 * starts per two-second window. setContext must run first, because it inflates the layout and
 * assigns the row fields that later calls write into; reset() scans the download directory again
 * and rebuilds the file row.
 */
package com.taldalia.avatarlauncher.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.taldalia.avatar.AtController;
import com.taldalia.avatar.activity.table.StartActivity;
import com.taldalia.avatarlauncher.CheckableFrameLayout;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.theme.util.MediaTypes;
import com.taldalia.avatarlauncher.theme.util.ThemeItem;
import com.taldalia.avatarlauncher.theme.util.ThemeItemComparator;
import com.taldalia.avatarlauncher.theme.util.WallpaperSetter;
import com.taldalia.avatarlauncher.theme.widget.ThemeLinearLayout;

import base.common.download.d.DownloadConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class WallpaperTabLayout extends ThemeLinearLayout {
	private static final String LOG_TAG = "TabWallpaperLayout";

	/**
	 * Minimum gap in milliseconds between two wallpaper-setting clicks, checked against
	 * lastActionTime by every wallpaper-setting item.
	 */
	private static final int RELOAD_INTERVAL_MS = 2000;
	
	public static final String WALLPAPER_DIR = DownloadConstants.WALLPAPER_DIR;
	
	/**
	 * Cap on how many downloaded files get a tile; files whose thumbnail fails to load do not
	 * count toward it.
	 */
	private static final int MAX_PREVIEW_COUNT = 15;
	
	private LinearLayout onlineList;
	private LinearLayout builtInList;
	private LinearLayout localList;
	private LinearLayout masterList;
	private View.OnClickListener tileClickListener;
	private View.OnLongClickListener tileLongClickListener;
	/**
	 * The one tile currently shown as selected, or null; the click listener clears it before
	 * marking another, so at most one tile is selected.
	 */
	private View selectedTile;

	/**
	 * Time in milliseconds of the last accepted wallpaper request, shared by the file, URI and
	 * resource items; 0 means no request has been made yet.
	 */
	private long lastActionTime;
	
	private Context hostContext;
	private OnTileClickListener tileSelectListener = null;
	private int columnCount;

	/**
	 * Passed unchanged to WallpaperSetter by every wallpaper-setting item.
	 */
	private int requestMode;

	/**
	 * Base for every tile's tag: the defaults make an item not selectable and not deletable, and
	 * its click does nothing until a subclass overrides onClick2.
	 */
	public static abstract class WallpaperItem {
		protected View itemView;

		public void bindView(View v) {
			itemView = v;
		}

		public void onClick2(Context context) {

		}

		public boolean isSelectable() {
			return false;
		}

		public boolean isDeletable() {
			return false;
		}

		/**
		 * Only deletable items get a content description; requires bindView to have run, since
		 * itemView is set there.
		 */
		public void setDescription(CharSequence description) {
			if (isDeletable()) {
				itemView.setContentDescription(description);
			}
		}
	}

	public WallpaperTabLayout(Context context, int columnCount, int requestMode) {
		super(context);
		this.columnCount = columnCount;
		this.requestMode = requestMode;
	}

	@Override
	public void setContext(Context context) {
		// The row fields are null until this runs, so reset() and addLocalWallpaper depend on it
		// having been called.
		super.setContext(context);
		View content = inflate(context, R.layout.taldalia_theme_tab_wallpaper, this);
		this.hostContext = context;
		setupViews(content);
	}

	protected void setupViews(View content) {
		// Listeners must exist before any tile is built, because each tile stores the listener
		// value at the moment setOnClickListener runs, and a null field would leave the tile with
		// no click handling.
		createClickListeners();
		addSourceTiles(content);
		setupBuiltInList(content);
		setupScrollPosition(content);
	}

	protected void createClickListeners() {
		tileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallpaperItem item = (WallpaperItem) v.getTag();
				if (item.isSelectable()) {
					// The highlight moves only for items whose isSelectable returns true; every
					// click still reaches onClick2 below.
					if (selectedTile != null) {
						selectedTile.setSelected(false);
						selectedTile = null;
					}
					selectedTile = v;
					v.setSelected(true);
				}
				item.onClick2(hostContext);
			}
		};

		tileLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long click toggles the tile's delete button and attaches a fresh delete handler
				// each time, bound to this tile and its item.
				final CheckableFrameLayout t = (CheckableFrameLayout)v;
				final WallpaperItem item = (WallpaperItem) t.getTag();
				ImageButton ib = (ImageButton) t.findViewById(R.id.delete);
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Only file items can be deleted. The tile is removed from the
						// downloaded-file row only after File.delete succeeds, so a failed delete
						// leaves the tile in place.
						if (item instanceof FileWallpaperItem) {
							FileWallpaperItem fwi = (FileWallpaperItem) item;
							if (fwi == null || fwi.path == null || fwi.path.isEmpty()) {
								return;
							}
							File f = new File(fwi.path);
							if (f.exists()) {
								if (f.delete()) {
									if (onlineList != null) {
										onlineList.removeView(t);
									}
								}
							}	
						}	
					}
				});
				if (ib.getVisibility() == View.VISIBLE) {
					ib.setVisibility(View.GONE);
				} else {
					ib.setVisibility(View.VISIBLE);
				}
				// Returning true consumes the long click, so no normal click follows it.
				return true;
			}
		};
	}

	/**
	 * Each tile is inserted at index 0, so the row ends up in reverse order of insertion: online,
	 * then local picker, then live wallpaper.
	 */
	protected void addSourceTiles(View content) {
		masterList = (LinearLayout) content.findViewById(R.id.master_wallpaper_list);
		FrameLayout tile = (FrameLayout) LayoutInflater.from(hostContext).inflate(
				R.layout.taldalia_theme_tile_live_wallpaper, masterList, false);
		setWallpaperItemPaddingToZero(tile);
		masterList.addView(tile, 0);
		WallpaperItem item = new LiveWallpaperItem();
		tile.setTag(item);
		item.bindView(tile);
		tile.setOnClickListener(tileClickListener);

		FrameLayout tile2 = (FrameLayout) LayoutInflater.from(hostContext).inflate(
				R.layout.taldalia_theme_tile_local_wallpaper, masterList, false);
		setWallpaperItemPaddingToZero(tile2);
		masterList.addView(tile2, 0);
		WallpaperItem item2 = new LocalWallpaperItem();
		tile2.setTag(item2);
		item2.bindView(tile2);
		tile2.setOnClickListener(tileClickListener);

		FrameLayout onlineTile = (FrameLayout) LayoutInflater.from(hostContext).inflate(R.layout.taldalia_theme_tile_online_wallpaper, masterList, false);
		setWallpaperItemPaddingToZero(onlineTile);
		masterList.addView(onlineTile, 0);
		WallpaperItem item3 = new OnlineWallpaperItem();
		onlineTile.setTag(item3);
		item3.bindView(onlineTile);
		onlineTile.setOnClickListener(tileClickListener);

		countSelectableTiles();
	}

	protected void setupBuiltInList(View content) {
		ArrayList<ResourceWallpaperItem> wallpapers = loadBuiltInWallpapers();
		builtInList = (LinearLayout) content.findViewById(R.id.build_in_wallpaper_list);
		BuiltInWallpaperAdapter adapter = new BuiltInWallpaperAdapter(hostContext, wallpapers);
		fillList(builtInList, adapter, false, false);
		onlineList = (LinearLayout) content.findViewById(R.id.online_wallpaper_list);
		// The loader started here writes into onlineList when it finishes, so onlineList has to be
		// assigned before this call.
		reset();
		localList = (LinearLayout) content.findViewById(R.id.local_wallpaper_list);
	}

	private void setupScrollPosition(View content) {
		final HorizontalScrollView scrollView = (HorizontalScrollView) content
				.findViewById(R.id.wallpaper_scroll_container);
		// Only in right-to-left layout: once the first layout pass has produced real widths, the
		// view scrolls to x equal to the master row's width. The listener then removes itself so
		// later layouts leave the scroll position alone.
		if (scrollView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollView.scrollTo(masterList.getWidth(), 0);
					scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}
	
    /**
     * Inflates a new tile only when no view is passed in for reuse. A null drawable leaves the
     * image as the layout defines it.
     */
    public static View createTileView(LayoutInflater inflater, int position, View view,
            ViewGroup parent, Drawable drawable) {
        View tile = view;
        if (view == null) {
            tile = inflater.inflate(R.layout.taldalia_theme_tile, parent, false);
        }

        setWallpaperItemPaddingToZero((FrameLayout)tile);
        ImageView image = (ImageView)tile.findViewById(R.id.tile_image);
        if (drawable != null) {
            image.setImageDrawable(drawable);
            drawable.setDither(true);
        }
        return tile;
    }

	/**
	 * Wraps the existing foreground so it reports no padding, and zeroes the frame's own padding,
	 * so the tile image fills the whole frame.
	 */
	static void setWallpaperItemPaddingToZero(FrameLayout frameLayout) {
		frameLayout.setPadding(0, 0, 0, 0);
		frameLayout.setForeground(new PaddingFreeDrawable(frameLayout.getForeground()));
	}

	/**
	 * Adapter views are built with no convertView, so each position gets a new tile. The tile is
	 * inserted at index i so the row keeps the adapter order, and autoselect clicks only the first
	 * tile.
	 */
	private void fillList(ViewGroup list, BaseAdapter adapter, boolean longClick, boolean autoselect) {

		int numTiles = adapter.getCount();
		for (int i = 0; i < numTiles; i++) {
			FrameLayout tile = (FrameLayout) adapter.getView(i, null, list);
			list.addView(tile, i);
			WallpaperItem item = (WallpaperItem) adapter.getItem(i);
			tile.setTag(item);
			item.bindView(tile);
			if (longClick) {
				enableLongClick(tile);
			}
			tile.setOnClickListener(tileClickListener);
			if (i == 0 && autoselect) {
				tileClickListener.onClick(tile);
			}
		}
	}

	private void enableLongClick(View tile) {
		tile.setOnLongClickListener(tileLongClickListener);
	}

	/**
	 * Falls back to an empty list when the resource's package cannot be found, so the built-in row
	 * is simply left empty.
	 */
	private ArrayList<ResourceWallpaperItem> loadBuiltInWallpapers() {

		ArrayList<ResourceWallpaperItem> buildInWallpapers = new ArrayList<ResourceWallpaperItem>(24);

		Pair<ApplicationInfo, Integer> resourceIds = getWallpaperArrayResourceId();
		if (resourceIds != null) {
			try {
				Resources resources = context().getPackageManager().getResourcesForApplication(resourceIds.first);
				buildInWallpapers = readWallpaperList(resources, resourceIds.first.packageName, resourceIds.second);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return buildInWallpapers;
	}

	private Context context() {
		return hostContext;
	}

	public Pair<ApplicationInfo, Integer> getWallpaperArrayResourceId() {
		// Finds the package that owns R.array.wallpapers and returns its ApplicationInfo together
		// with the array id, or null when the package manager does not know that package.
		String currentPackageName = getResources().getResourcePackageName(R.array.wallpapers);
		Pair<ApplicationInfo, Integer> resourceIds = null;
		try {
			ApplicationInfo remotePackage = hostContext.getPackageManager().getApplicationInfo(currentPackageName, 0);
			resourceIds = new Pair<ApplicationInfo, Integer>(remotePackage, R.array.wallpapers);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return resourceIds;
	}

	/**
	 * For each array entry, e.g. "beach", the entry needs a drawable named "beach" and a thumbnail
	 * named "beach_small". Entries without the main drawable are logged and skipped. Entries
	 * without the thumbnail are skipped without a log.
	 */
	private ArrayList<ResourceWallpaperItem> readWallpaperList(Resources resources, String packageName, int id) {
		ArrayList<ResourceWallpaperItem> list = new ArrayList<ResourceWallpaperItem>(24);
		String[] entries = resources.getStringArray(id);
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int wallpaperId = resources.getIdentifier(entry, "drawable", packageName);
			if (wallpaperId == 0) {
				Log.e(LOG_TAG, "Couldn't find wallpaper " + entry);
				continue;
			}
			int wallpaperThumbId = resources.getIdentifier(entry + "_small", "drawable",
					packageName);
			if (wallpaperThumbId != 0) {
				Drawable thumb = resources.getDrawable(wallpaperThumbId);
				ResourceWallpaperItem item = new ResourceWallpaperItem(resources, wallpaperId, thumb);
				list.add(item);
				String logs = "add: [" + packageName + "]: " + entry + " (" + resources + ")";
				Log.d(LOG_TAG, logs);
			}
		}
		return list;
	}

	class WallpaperEntry {
		String name;
		String path;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	/**
	 * Replaces everything from the last dot onward: "sea.png" becomes "sea_small.jpg" and
	 * "a.b.jpg" becomes "a.b_small.jpg". A name with no dot gives null.
	 */
	public static String toThumbnailPath(String wallpaperPath) {
		int lastDot = wallpaperPath.lastIndexOf(".");
		if (lastDot < 0)
			return null;
		return wallpaperPath.substring(0, lastDot) + "_small.jpg";
	}

	/**
	 * Uses a cached "_small.jpg" file when one exists. Otherwise it decodes the full image,
	 * downsamples it, writes it as the cache file and returns it. Returns null when neither file
	 * exists or the image cannot be decoded.
	 */
	public static Drawable loadThumbnail(Resources resources, String dir, String wallpaperPath) {
		String thumbnailPath = toThumbnailPath(wallpaperPath);
		File thumbnailFile;
		Drawable thumb = null;

		InputStream istr = null;
		thumbnailFile = new File(dir, thumbnailPath);
		try {
			if (thumbnailFile.exists()) {
				istr = new FileInputStream(thumbnailFile.getPath());
				thumb = new BitmapDrawable(resources, BitmapFactory.decodeStream(istr));
			} else {
				File file = new File(dir, wallpaperPath);
				if (file.exists()) {
					istr = new FileInputStream(file.getPath());
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					if (bitmap != null) {
						bitmap = compressBitmap(bitmap);
						saveThumbnail(bitmap, dir, thumbnailPath);
						thumb = new BitmapDrawable(resources, bitmap);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (istr != null) {
				try {
					istr.close();
					istr = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return thumb;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. I/O errors are only printed, so the caller still
	 * gets its thumbnail even when the cache file was not written.
	 */
	public static void saveThumbnail(Bitmap bitmap, String dir, String thumbnailPath) {
		FileOutputStream fos = null;
		File file = new File(dir, thumbnailPath);
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Encodes the bitmap as JPEG and decodes it again with sample size 8, which divides each side
	 * by 8: a 1920x1080 image becomes 240x135. If encoding throws, the original bitmap is
	 * returned.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream isBm = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 8;
			isBm = new ByteArrayInputStream(baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(baos != null)
					baos.close();
				if(isBm != null)
					isBm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Opens the system live wallpaper chooser using the context passed to onClick2.
	 */
	public static class LiveWallpaperItem extends WallpaperItem {
		@Override
		public void onClick2(Context context) {
			Intent pickWallpaper = new Intent();
			pickWallpaper.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			context.startActivity(pickWallpaper);
		}
	}

	public class LocalWallpaperItem extends WallpaperItem {
		@Override
		public void onClick2(Context context) {
			// Hands the click to the outer listener, which must be set through
			// setOnTileClickListener before this tile is clicked.
			tileSelectListener.onTileClick();
		}
	}
	
	public class OnlineWallpaperItem extends WallpaperItem {
		@Override
		public void onClick2(Context context) {
			// Until the prompt has been accepted, the start activity opens only after the user
			// confirms the dialog; rejecting does nothing.
			if (!AtController.isAgreedPrompt()) {
				AtController.showPromptDialog(hostContext,new AtController.PromptDialogClickListener() {

					@Override
					public void onClickConfirm() {
						Intent i = new Intent(hostContext, StartActivity.class);
						i.putExtra("type", 1);
						// NEW_TASK is set because hostContext may not be an Activity, and starting
						// an activity from a non-Activity context needs that flag.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						hostContext.startActivity(i);
					}

					@Override
					public void onClickReject() {
					}
				});
			} else {
				Intent i = new Intent(hostContext, StartActivity.class);
				i.putExtra("type", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				hostContext.startActivity(i);
			}
		}
	}
	
	/**
	 * Adapter over downloaded file items; fillList uses only getCount, getItem and getView from
	 * it.
	 */
	private static class WallpaperTileAdapter extends BaseAdapter implements ListAdapter {
		private LayoutInflater inflater;
		private ArrayList<FileWallpaperItem> items;

		WallpaperTileAdapter(Context context, ArrayList<FileWallpaperItem> itemList) {
			inflater = LayoutInflater.from(context);
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public FileWallpaperItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Drawable thumb = items.get(position).thumbnail;
			if (thumb == null) {
				Log.e(LOG_TAG, "Error decoding thumbnail for wallpaper #" + position);
			}
			return createTileView(inflater, position, convertView, parent, thumb);
		}
	}
	
	public  class UriWallpaperItem extends WallpaperItem {

		private Uri uri;

		public UriWallpaperItem(Uri uri) {
			this.uri = uri;
		}

		@Override
		public void onClick2(Context context) {
			// Throttle example: a request accepted at t=10000 blocks a click at 11500 (gap 1500,
			// not above 2000) with a toast, while a click at 12001 is accepted and resets the
			// time.
			if((lastActionTime == 0 || System.currentTimeMillis() - lastActionTime > RELOAD_INTERVAL_MS)){
				lastActionTime = System.currentTimeMillis();
				WallpaperSetter.setWallpaper(context, 1, uri,requestMode,false);	
				
			}else{
				Toast.makeText(hostContext, hostContext.getString(R.string.taldalia_theme_loading_wallpaper), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class FileWallpaperItem extends WallpaperItem {

		private String path;
		private Drawable thumbnail;

		public FileWallpaperItem(String path, Drawable thumbnail) {
			this.path = path;
			this.thumbnail = thumbnail;
		}

		@Override
		public void onClick2(Context context) {
			// Same two-second throttle as the URI item, but it hands WallpaperSetter the file path
			// instead.
			if((lastActionTime == 0 || System.currentTimeMillis() - lastActionTime > RELOAD_INTERVAL_MS)){
				lastActionTime = System.currentTimeMillis();
				WallpaperSetter.setWallpaper(context, 0, path,requestMode,false);	
				
			}else{
				Toast.makeText(hostContext, hostContext.getString(R.string.taldalia_theme_loading_wallpaper), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private static class BuiltInWallpaperAdapter extends BaseAdapter implements ListAdapter {
		private LayoutInflater inflater;
		private ArrayList<ResourceWallpaperItem> items;

		BuiltInWallpaperAdapter(Context context, ArrayList<ResourceWallpaperItem> itemList) {
			inflater = LayoutInflater.from(context);
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ResourceWallpaperItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Drawable thumb = items.get(position).thumbnail;
			if (thumb == null) {
				Log.e(LOG_TAG, "Error decoding thumbnail for wallpaper #" + position);
			}
			return createTileView(inflater, position, convertView, parent, thumb);
		}
	}

	public class ResourceWallpaperItem extends WallpaperItem {
		private int resourceId;
		private Drawable thumbnail;
		private Resources resources;

		public ResourceWallpaperItem(Resources resources, int resourceId, Drawable thumbnail) {
			this.resources = resources;
			this.resourceId = resourceId;
			this.thumbnail = thumbnail;
		}

		@Override
		public void onClick2(Context context) {

			// Same throttle as the other items; this one hands WallpaperSetter the drawable
			// resource id, which belongs to the resources read in readWallpaperList.
			if ((lastActionTime == 0 || System.currentTimeMillis() - lastActionTime > RELOAD_INTERVAL_MS)) {
				lastActionTime = System.currentTimeMillis();
				WallpaperSetter.setWallpaper(context, 2, resourceId,requestMode,false);

			} else {
				Toast.makeText(hostContext, hostContext.getString(R.string.taldalia_theme_loading_wallpaper),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Scans the download directory on the pool executor and builds the file row on the main thread
	 * in onPostExecute, because that step touches views.
	 */
	private class LocalWallpaperLoader extends AsyncTask<Integer, Integer, ArrayList<ThemeItem>> {
		
		String dir=WALLPAPER_DIR;
		
		@Override
		protected ArrayList<ThemeItem> doInBackground(Integer... params) {
			ArrayList<ThemeItem> res = scanLocalFiles(params);
			return res;
		}
	
		@Override
		protected void onPostExecute(ArrayList<ThemeItem> result) {
			showLocalWallpapers(result);
		}

		protected ArrayList<ThemeItem> scanLocalFiles(Integer... params) {
			ArrayList<ThemeItem> result = new ArrayList<ThemeItem>(24);
			File file = new File(dir);
			MediaTypes.MediaType mediaType = null;
			if (file.exists()) {
				// listFiles returns null when the path is not a readable directory; the null check
				// leaves the result empty in that case.
				File[] files = file.listFiles();
				if (files != null)
					for (int i = 0; i < files.length; i++) {
						File f = files[i];
						if (!f.isDirectory()) {
							mediaType = MediaTypes.getMediaType(f.getPath());
							if (MediaTypes.isImage(mediaType)) {
								// Skips the thumbnail files that loadThumbnail writes next to the
								// originals, so thumbnails never get tiles of their own.
								if(!f.getName().contains("_small.jpg")){
									ThemeItem entry = new ThemeItem();
									entry.setName(f.getName());
									entry.setPath(f.getPath());
									entry.setTime(f.lastModified());
									result.add(entry);
								}
							}
						}
					}

			}
			// Sorted with ThemeItemComparator, which can use the name, path and modification time
			// set above.
			Collections.sort(result, new ThemeItemComparator());
			return result;
		}

		protected void showLocalWallpapers(ArrayList<ThemeItem> result) {

			ArrayList<FileWallpaperItem> localWallpapers = new ArrayList<FileWallpaperItem>(24);

			int count = result.size();
			for (int i = 0; i < count; i++) {
				ThemeItem entry = result.get(i);
				// Once 15 thumbnails have loaded, later entries are passed over. With 20 files and
				// 2 that fail to decode, the first 15 that decode get tiles.
				if(localWallpapers.size() < MAX_PREVIEW_COUNT){	
					Drawable drawable = loadThumbnail(getResources(), dir, entry.getName());
					if (drawable != null) {
						FileWallpaperItem item = new FileWallpaperItem(entry.getPath(), drawable);
						localWallpapers.add(item);
					}
				}
			}
			
			WallpaperTileAdapter onlineWallpaperList = new WallpaperTileAdapter(hostContext, localWallpapers);
			// Clears the previous tiles first, so calling reset() again replaces the row instead
			// of adding to it. The tiles get long-click delete and are not auto-selected.
			onlineList.removeAllViews();
			fillList(onlineList, onlineWallpaperList, true, false);
		}

	}
	
	public void setOnTileClickListener(OnTileClickListener clickListener) {
		tileSelectListener = clickListener;
	}
	
	public interface OnTileClickListener {
		public void onTileClick();
	}

	/**
	 * Single-level LevelListDrawable that shows the wrapped drawable at level 0 and always reports
	 * zero padding.
	 */
	static class PaddingFreeDrawable extends LevelListDrawable {
		public PaddingFreeDrawable(Drawable drawable) {
			addLevel(0, 0, drawable);
			setLevel(0);
		}

		@Override
		public boolean getPadding(Rect padding) {
			padding.set(0, 0, 0, 0);
			return true;
		}
	}

    // Walks the source tiles and counts the deletable ones.
    private void countSelectableTiles() {
        int childrenCount = masterList.getChildCount();
        Resources res = getResources();
        int countSelectable = 0;
        for (int searchLabels = 0; searchLabels < 2; ++searchLabels) {
            for (int i = 0; i < childrenCount; ++i) {
                View tile = masterList.getChildAt(i);
                LinearLayout testMe;
                int childCount;
                int start;
                // A tile tagged with a WallpaperItem is checked on its own, as the range i to i+1
                // of the master row. Any other child is treated as a LinearLayout, and all of its
                // children are checked.
                if (tile.getTag() instanceof WallpaperItem) {
                    testMe = masterList;
                    childCount = i + 1;
                    start = i;
                } else {
                    testMe = (LinearLayout)tile;
                    start = 0;
                    childCount = testMe.getChildCount();
                }
                for (int j = start; j < childCount; ++j) {
                    View child = testMe.getChildAt(j);
                    WallpaperItem item = (WallpaperItem)child.getTag();
                    // Only the first of the two passes adds to the count.
                    if (item.isDeletable() && searchLabels == 0) {
                        countSelectable++;
                    }
                }
            }
        }
    }
    
	/**
	 * Decodes the picked image with sample size 8 to use as its thumbnail. The tile is inserted at
	 * index 0 of the local row, so the newest pick comes first. If the URI cannot be opened, the
	 * exception is printed and nothing is added.
	 */
	public void addLocalWallpaper(Uri uri) {
		InputStream istr = null;
		try {
			istr = new BufferedInputStream(hostContext.getContentResolver().openInputStream(uri));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 8;
			Drawable thumb = new BitmapDrawable(hostContext.getResources(),BitmapFactory.decodeStream(istr, null, opts));
			FrameLayout tile = (FrameLayout) LayoutInflater.from(hostContext).inflate(
					R.layout.taldalia_theme_tile, localList, false);
			setWallpaperItemPaddingToZero(tile);
			ImageView image = (ImageView) tile.findViewById(R.id.tile_image);
			image.setImageDrawable(thumb);
			localList.addView(tile, 0);
			WallpaperItem item = new UriWallpaperItem(uri);
			tile.setTag(item);
			item.bindView(tile);
			countSelectableTiles();
			tile.setOnClickListener(tileClickListener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (istr != null) {
				try {
					istr.close();
					istr = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void reset() {
		// Each call starts a new scan on the shared pool executor; the last scan to finish decides
		// what the downloaded-file row shows.
		new LocalWallpaperLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
