/*
 * Backs up and inspects launcher state for a single shared instance, which is created on first
 * use. saveWallpaper writes the current wallpaper as a JPEG into a backup directory and records
 * its file name in a properties file there. exportCurrentTheme copies the current theme file.
 * Other members build fresh backup or restore directory paths, keep an enabled flag, a workspace
 * string and a package set in the "br_config" preferences, and scan a favorites XML or a
 * BEGIN:VAPP text file for packages that are not installed. saveSelectedApps feeds the XML scan
 * into the saved set, which isMissingApp and containsApp later query.
 */
package com.taldalia.avatarlauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherBackup {


	/**
	 * Evaluated once when the class loads and ends with a slash, so newBackupPath appends
	 * "backup_" plus a millisecond timestamp directly.
	 */
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/taldalia/launcher/";
	
	private static final String TAG_FAVORITES = "favorites";
	private static final String TAG_FAVORITE = "favorite";
	private static final String ATTR_PACKAGE_NAME = "packageName";
	private static final String ATTR_CONTAINER = "container";
	
	/**
	 * Markers for the text format read by readMissingApps: a record opens with a BEGIN:VAPP line,
	 * carries prefixed package and class lines, and closes with an END:VAPP line.
	 */
	private static final String end = "END:VAPP";
	private static final String mid = "PAKAGENAME:";
	private static final String mid1 = "ClASSNAME:";
	private static final String begin = "BEGIN:VAPP";
	
	public static final String WORKSPACE_FILE = "br_workspace.xml";
	public static final String PROPERTIES_FILE = "br.properties";
	
	public static final String KEY_WALLPAPER = "property_wallpaper";
	public static final String KEY_THEME = "property_theme";

	/**
	 * Values of a favorite's container attribute; readMissingFavorites checks only favorites whose
	 * container equals one of these two.
	 */
	static final int CONTAINER_DESKTOP = -100;
	static final int CONTAINER_HOTSEAT = -101;
    
    public static final String PREFS_NAME = "br_config";

	private static LauncherBackup instance;
	
	/**
	 * The first call creates the instance and every later call returns that same object; all
	 * fields are static constants, so it carries no per-instance state.
	 */
	public static LauncherBackup getInstance() {
		if (instance == null) {
			instance = new LauncherBackup();
		}
		return instance;
	}
	
    /**
     * 备份当前壁纸
     * 
     * @param context
     * @param wallpaperDir wallpaper path 
     * @see {@link #KEY_WALLPAPER}
     */
    public void saveWallpaper(Context context, String wallpaperDir){
        // 备份壁纸之前首先要保证壁纸文件夹的存在
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // Cast to BitmapDrawable further down to get the pixels for JPEG encoding.
        Drawable wallpaperDrawable = manager.getDrawable();
        
        File wallpaperDirFiler = new File(wallpaperDir);
        if(!wallpaperDirFiler.exists()){
            wallpaperDirFiler.mkdirs();
        }
        
        // 壁纸文件名保存在属性文件中，不存在时生成新的文件名
        String wallpaperPath = readProperty(wallpaperDir + File.separator + PROPERTIES_FILE, KEY_WALLPAPER);
    	if (wallpaperPath == null || wallpaperPath.isEmpty()) {
    		// The file name is "wallpaper_" plus the current milliseconds and ".jpg", and it is
    		// stored at once so later calls reuse it.
    		wallpaperPath = "wallpaper_" + System.currentTimeMillis() + ".jpg";
    		// save to properties 
    		writeProperty(wallpaperDir + File.separator + PROPERTIES_FILE, KEY_WALLPAPER, wallpaperPath);
    	}
        File wallpaperFile = new File(wallpaperDir + "/" + wallpaperPath);
        // If the recorded file is already present, nothing is written. The wallpaper is therefore
        // saved once per directory, and later wallpaper changes are not captured while that file
        // remains.
        if (wallpaperFile.exists()) {
			return;
		}
        
        Bitmap bitmap = ((BitmapDrawable)wallpaperDrawable).getBitmap();   
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //ByteArrayOutputStream对象不是文件输出流，不需要关闭?
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
        byte[] buffer = baos.toByteArray();
        FileOutputStream fos = null;
    		try {
    			fos = new FileOutputStream(wallpaperFile);
    			fos.write(buffer);
    		} catch (Exception e) {
    			e.printStackTrace();
    			// A partly written file is removed; otherwise the exists check above would skip
    			// every later attempt.
    			wallpaperFile.delete();
    		} finally {
    			try {
    				if (fos != null) {
    					fos.close();
    				}
    				if (baos != null) {
    					baos.close();
    				}
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
        
    }

    /**
     * 备份当前桌面主题
     * 
     * @param context
     * @param targetDir
     * @see {@link #KEY_THEME}
     */
	public boolean exportCurrentTheme(Context context, String targetDir) {
		// Returns copyFile's result for the theme path that ThemeManager reports.
		String currenrTheme = ThemeManager.getInstance().getCurrentTheme();
		return copyFile(currenrTheme, targetDir);
	}
	
	/**
	 * Copies in 1 KB chunks and overwrites the target. It returns false when opening, reading,
	 * writing or closing fails. A missing source returns true without creating the target.
	 */
	private boolean copyFile(String sourceFilePath, String targetPath) {
		InputStream is = null;
		FileOutputStream os = null;
		boolean success = false;
		File source = new File(sourceFilePath);
		if (!source.exists()) {
			return true;
		}
		try {
			File target = new File(targetPath);
			is = new FileInputStream(source);
			os = new FileOutputStream(target);
			byte[] bt = new byte[1024];
			int len = 0;
			while ((len = is.read(bt)) != -1) {
				os.write(bt, 0, len);
			}
			os.flush();
			success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
            }
		}
		return success;
	}
	
	
	/**
	 * Returns everything after the last slash, extension included, but only when the path contains
	 * both a slash and a dot somewhere. For example, "/a/b/theme.zip" gives "theme.zip", while
	 * "/a/b/theme" gives null.
	 */
	public String getFileName(String path) {
		int slashIndex = path.lastIndexOf("/");
		int dotIndex = path.lastIndexOf(".");
		String name = null;
		if(slashIndex != -1 && dotIndex != -1) {
			name = path.substring(slashIndex + 1, path.length());
		}

		return name;
	}
	
	/**
	 * Returns null when the file does not exist, when the key is absent, or when loading throws.
	 */
	public String readProperty(String filePath, String key) {
		Properties pro = new Properties();
		FileInputStream in = null;
		String value = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			in = new FileInputStream(file);
			pro.load(in);
			value = pro.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return value;

	}

	/**
	 * 写入属性文件中
	 * 
	 * @param filePath
	 * @param key
	 * @param value
	 */
	public void writeProperty(String filePath, String key, String value) {
		// Keeps every other key: an existing file is loaded first, then rewritten with all entries
		// plus the new value for key. A missing file is created empty, and only the one entry is
		// stored.
		Properties pro = new Properties();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				in = new FileInputStream(file);
				pro.load(in);
				Enumeration<?> en = pro.propertyNames();
				while (en.hasMoreElements()) {
					String strKey = (String) en.nextElement();
					if (!strKey.equals(key)) {
						String strValue = pro.getProperty(strKey);
						pro.setProperty(strKey, strValue);
					}

				}
			}
			// Opened only after the load, because opening with append false truncates the file and
			// would wipe the entries before they were read.
			out = new FileOutputStream(file, false);
			pro.setProperty(key, value);
			pro.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes every earlier backup_ directory under BASE_DIR, so at most one backup survives. The
	 * returned path has no trailing separator and is not created here.
	 */
	public String newBackupPath() {
		File root = new File(BASE_DIR);
		File[] listFiles = root.listFiles();
		if (listFiles != null && listFiles.length > 0) {
			for(File dir : listFiles) {
				if (dir.isDirectory() && dir.getName().startsWith("backup_")) {
					deleteRecursively(dir);
				}
			}
		}
		return BASE_DIR + "backup_" + System.currentTimeMillis();
	}
	
	/**
	 * Same scheme as newBackupPath, but for restore_ directories under the app's internal files
	 * directory.
	 */
	public String newRestorePath(Context context) {
		String dataDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
		File root = new File(dataDir);
		File[] listFiles = root.listFiles();
		if (listFiles != null && listFiles.length > 0) {
			for(File dir : listFiles) {
				if (dir.isDirectory() && dir.getName().startsWith("restore_")) {
					deleteRecursively(dir);
				}
			}
		}
		return dataDir + File.separator + "restore_" + System.currentTimeMillis();
	}
	
	/**
	 * Works depth first: children are removed before their parent, because File.delete does not
	 * remove a non-empty directory.
	 */
	public void deleteRecursively(File root) {
		if (!root.exists()) {
			return;
		}
		if (root.isFile()) {
			root.delete();
		} else if (root.isDirectory()) {
			File[] listFiles = root.listFiles();
			if (listFiles == null || listFiles.length == 0) {
				root.delete();
				return;
			}
			for(File child : listFiles) {
				deleteRecursively(child);
			}
			root.delete();
		}
	}
	
	public boolean isEnabled(Context context) {
		// The flag defaults to false until setEnabled stores a value.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("enabled", false);
	}

	public void setEnabled(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("enabled", enable);
		editor.commit();
	}
	
	/**
	 * The result depends only on the external storage root. This "restore" directory is separate
	 * from the internal restore_ directories made by newRestorePath.
	 */
	public static String getRestoreDir(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "restore";
	}
	
	public static String getIconsDir(Context context) {
		return getRestoreDir(context) + File.separator + "appIcons";
	}
	
	public String getWorkspace(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("workspace", null);
	}
	
	public void setWorkspace(Context context, String workspace) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("workspace", workspace);
		editor.commit();
	}
	
	public void saveApps(Context context, Set apps) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putStringSet("apps", apps);
		editor.commit();
	}
	
	public Set getApps(Context context) {
		// Returns null when saveApps has never been called.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getStringSet("apps", null);
	}
	
	/**
	 * True only when the package was recorded by saveApps and is not installed now; false when no
	 * set has been saved.
	 */
	public boolean isMissingApp(Context context, String packageName) {
		Set apps = getApps(context);
		if (apps != null) {
			return apps.contains(packageName) && !isInstalled(context, packageName);
		}
		return false;
	}
	
	public boolean containsApp(Context context, String packageName) {
		Set apps = getApps(context);
		if (apps != null) {
			return apps.contains(packageName);
		}
		return false;
	}
	
	/**
	 * A null or empty name gives false, as does NameNotFoundException. GET_UNINSTALLED_PACKAGES
	 * also matches packages that were uninstalled but kept their data.
	 */
	public boolean isInstalled(Context context, String pkgName){  
        boolean ret = false;    

        try {  
            if ((pkgName != null) && !pkgName.isEmpty()) {   
            	ret = context.getPackageManager().getApplicationInfo(pkgName,
            			PackageManager.GET_UNINSTALLED_PACKAGES) != null;
			}  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return ret;  
}  


	/**
	 * 保存选择的apps
	 * 
	 * @param checked
	 * @param apps
	 */
	public void saveSelectedApps(Context context, boolean checked, ArrayList<String> apps, String path) {
    	// Saves the intersection of the user's chosen packages with those readMissingFavorites
    	// finds missing in the XML at path. For example, chosen [a, b] and missing [b, c] save
    	// {b}. When unchecked, or when apps is null or empty, an empty set is saved, which
    	// replaces any earlier selection.
    	Set<String> selectedApps = new HashSet<String>();
    	selectedApps.clear();
		if (checked && apps != null) {
			if (apps.size() > 0) {
				ArrayList<String> missingApps = readMissingFavorites(context, path);
				for(String pkgName : missingApps) {
					if (apps.contains(pkgName)) {
						selectedApps.add(pkgName);
					}
				}
			}
    	}
		saveApps(context, (Set)selectedApps);
	}

    /**
     * Reads the BEGIN:VAPP text file line by line and returns the package of each record whose app
     * is not installed, checked when the END line is reached. A missing file gives an empty list;
     * an exception ends the scan and keeps the packages found so far.
     */
    public ArrayList<String> readMissingApps(Context context,String path) {
    	File file = new File(path);
    	FileInputStream fileInStream = null;
		try {
			fileInStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ArrayList<String> paths = new ArrayList<String>();
		InputStreamReader reader = null;
		if (fileInStream != null) {
			paths.clear();
			try {
				reader = new InputStreamReader(fileInStream);
				BufferedReader buffReader = new BufferedReader(reader);
				String line = null;
				BackupEntry entry = null;
				while ((line = buffReader.readLine()) != null) {
					if (line.startsWith(begin)) {
						entry = new BackupEntry();
					} else if (line.startsWith(mid)) {
						entry.packageName = line.substring(mid.length());
					} else if (line.startsWith(mid1)) {
						entry.className = line.substring(mid1.length());
					} else if (line.startsWith(end)) {
						boolean missing = !isInstalled(context, entry.packageName);
						if (missing) {
							paths.add(entry.packageName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInStream != null) {
						fileInStream.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return paths;
    }
	
	/**
	 * The root element must be "favorites"; otherwise expectStartTag throws, the exception is
	 * caught, and an empty list is returned. Every element under the root is visited, and only
	 * "favorite" elements on the desktop or hotseat have their packageName checked.
	 */
	public ArrayList<String> readMissingFavorites(Context context,String path) {
    	File file = new File(path);
    	FileInputStream fileInStream = null;
		ArrayList<String> paths = new ArrayList<String>();
		try {
			if (file.exists()) {
				fileInStream = new FileInputStream(file);
			}
			if (fileInStream != null) {
					// Read the root tag and verify that it's a favorites tag
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(fileInStream, "utf-8");
					expectStartTag(parser, TAG_FAVORITES);
					
					int type;
					// Depth of the root element: the loop ends at the end tag back at this depth,
					// or at the end of the document.
					int depth = parser.getDepth();
					while (((type = parser.next()) != XmlPullParser.END_TAG ||
							parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

						if (type == XmlPullParser.START_TAG) {
							String name = parser.getName();
							// Reset for each element, so an element without a container attribute
							// gets 0 and never matches the desktop or hotseat ids.
							long container = 0L;
							String containerValue = readAttribute(parser, ATTR_CONTAINER);
							if (containerValue != null) {
								// A non-numeric value throws NumberFormatException, which ends
								// parsing; packages already collected are still returned.
								container = Long.valueOf(containerValue);
							}
							if (TAG_FAVORITE.equals(name)) {
								if (container == CONTAINER_DESKTOP ||
										container == CONTAINER_HOTSEAT) {
									String packageName = readAttribute(parser, ATTR_PACKAGE_NAME);
									boolean missing = !isInstalled(context, packageName);
									if (missing) {
										paths.add(packageName);
									}
								}
							}
						}
					}
				}
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInStream != null) {
				try {
					fileInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return paths;
	}

    /**
     * Holds one text record's package and class between its BEGIN and END lines.
     */
    class BackupEntry {

    	public String packageName;
    	public String className;
    }
    
    /**
     * Looks in the app's res-auto namespace first and falls back to an attribute with no
     * namespace, so both prefixed and plain attributes are read.
     */
    private static String readAttribute(XmlPullParser parser, String key) {
    	String value = null;
    	value = parser.getAttributeValue("http://schemas.android.com/apk/res-auto/com.taldalia.avatarlauncher", key);
    	if (value == null) {
			value = parser.getAttributeValue(null, key);
		}
		return value;
    }
    
    /**
     * Skips everything up to the first start tag. It throws when the document has no start tag or
     * when that tag's name differs from tag, which leaves the parser positioned on the root
     * element.
     */
    private static final void expectStartTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			; // Drain comments and whitespace
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(tag)) {
			throw new XmlPullParserException("Unexpected start tag: found "
					+ parser.getName() + ", expected " + tag);
		}
	}

}
