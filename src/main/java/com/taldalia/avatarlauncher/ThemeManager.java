/*
 * Loads a launcher theme packed as a zip in the app's files directory, uses its images to restyle
 * app, shortcut and folder icons, and sets the wallpaper from it. setup must supply the context
 * before init runs. init normalises the screen size, builds a device key, reads the
 * package-to-image table from theme_config, opens the current theme through initTheme, then copies
 * the built-in themes out of raw resources on a background thread. setTheme and restoreTheme copy
 * a chosen zip over current_theme.zip on their own threads and reload it with initTheme.
 * initTheme, setWallpaper and the icon getters are synchronized on the singleton because they
 * share zipFile, the files index and the decoded mask, cover and background bitmaps.
 */
package com.taldalia.avatarlauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.avatar.cardpool.model.AppChangeInfo;

import com.taldalia.avatarlauncher.theme.util.WallpaperSetter;

import demo.example.com.libex.database.AppInfoCache;
import demo.example.com.libex.database.LibDBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeManager {
    /**
     * Value of Message.what that setTheme sends to the caller's Handler once the new theme and its
     * wallpaper are in place.
     */
    public static final int MSG_FINISH = 0;
    /**
     * Name of the private SharedPreferences file that initTheme writes and getCurrentTheme and
     * getCurrentThemeSource read.
     */
    public static final String TALDALIA_THEME_SETTINGS = "taldalia_theme_settings";
    /**
     * Preference key for the path of the zip being read, normally the working copy in the files
     * directory.
     */
    public static final String TALDALIA_CURRENT_THEME = "taldalia_current_theme";
    /**
     * Preference key under which initTheme stores its currentThemeSource argument, the path the
     * working copy was made from.
     */
    public static final String TALDALIA_CURRENT_THEME_SOURCE = "taldalia_current_theme_source";
    /**
     * Fixed name of the working copy in the files directory; every theme switch overwrites this
     * file before initTheme opens it.
     */
    public static final String TALDALIA_CURRENT_THEME_NAME = "current_theme.zip";
    public static final String TALDALIA_DEFAULT_THEME_NAME = "default_theme_0.zip";

    /**
     * init tests Build.MODEL with String.contains against this whole joined string, so a model
     * matches when its text appears anywhere in it, not only as a complete entry.
     */
    public static final String TALDALIA_NEED_CODE = "TALDALIA_X00GD," +
            "TALDALIA_Z01HDA,TALDALIA_Z012DE";
    /**
     * Raw resource that getDefaultTheme writes into the working file when the device key has no
     * entry in TALDALIA_DEFAULT_THEME_BY_DEVICE.
     */
    public static final int TALDALIA_DEFAULT_THEME_RESID = R.raw.default_theme_0;

    public static final String TAG = "ThemeManager";
	/**
	 * Created on the first getInstance call; every caller then shares this one object.
	 */
	private static ThemeManager mInstance;

    /**
     * One icon element of theme_config: the image file under icon/ in the theme zip, and the
     * package and class it replaces. Fields stay null until initThemeConfig sets them.
     */
    class IconConfig {
        String imageName;
        String packageName;
        String className;


        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

    }

    private Context context;
    /**
     * Build.MODEL, with the id-code property appended for models in TALDALIA_NEED_CODE; it selects
     * the entry in TALDALIA_DEFAULT_THEME_BY_DEVICE.
     */
    private String mKey;

    /**
     * Filled by initThemeConfig in XML order. Lookups stop at the first match, so an earlier entry
     * shadows any later one for the same package and class.
     */
    private ArrayList<IconConfig> icons = new ArrayList<IconConfig>();
    /**
     * Theme archive the getters read from. initTheme opens the replacement before closing this
     * one, so it stays null only until the first successful initTheme.
     */
    private ZipFile zipFile = null;

    /**
     * Index of the zip's non-directory entries by full path, such as icon/1080x1920/app_mask.png;
     * initTheme rebuilds it for each theme.
     */
    private Map<String,ZipEntry> files = new HashMap<String,ZipEntry>();

    /**
     * Icon scale in percent from config.xml. The getters shrink icons only when it lies between 1
     * and 99, so 100, 0 or larger values leave icons at full size.
     */
    private int resize = 100;

    /**
     * Theme images decoded once per initTheme. Each stays null when the zip lacks its file, and
     * the getters then skip that step.
     */
    private Bitmap folderIcon = null;
    private Bitmap themeMaskIcon = null;
    private Bitmap appMaskIcon = null;
    private Bitmap themeCoverIcon = null;
    private Bitmap appCoverIcon = null;
    /**
     * Backgrounds theme_icon_background_0.png, _1.png and so on, read in order until the first
     * missing index.
     */
    private ArrayList<Bitmap> backgroundIcons = new ArrayList<Bitmap>();


    /**
     * Resolution after init's normalisation; it names the icon/<W>x<H>/ folder that masks and
     * covers are read from.
     */
    private int screenWidth;
    private int screenHeight;

    public static final int TALDALIA_THEME_DEFAULT_RESOLUTION_WIDTH = 1080;
    public static final int TALDALIA_THEME_DEFAULT_RESOLUTION_HEIGHT = 1920;

    /**
     * Maps a device key to a comma-separated list of built-in theme file names; the first name is
     * that device's default theme.
     */
    public static final HashMap<String,String> TALDALIA_DEFAULT_THEME_BY_DEVICE = new HashMap<String, String>();
    /**
     * Maps a built-in theme file name to its raw resource id. getDefaultTheme and buildInTheme
     * unbox the lookup into an int, so a listed name without an entry here throws
     * NullPointerException in those calls.
     */
    public static final HashMap<String,Integer> TALDALIA_BUILD_IN_THEME = new HashMap<String, Integer>();
    static {
        TALDALIA_BUILD_IN_THEME.put(TALDALIA_DEFAULT_THEME_NAME, R.raw.default_theme_0);
    }

    /**
     * Supported portrait resolutions as width to height; init keeps the screen size only when both
     * values match one pair.
     */
    public static final HashMap<Integer,Integer> TALDALIA_THEME_SUPPORT_RESOLUTION = new HashMap<Integer, Integer>();

    static {
        TALDALIA_THEME_SUPPORT_RESOLUTION.put(720,1280);
        TALDALIA_THEME_SUPPORT_RESOLUTION.put(1080,1920);
    }

    public static final boolean TALDALIA_THEME_SWITCH = true;

    /**
     * Shared by createBitmap(Drawable, int, int) under a lock on mCanvas. mRect holds the
     * drawable's bounds while it is drawn so they can be put back afterwards.
     */
    private final Canvas mCanvas = new Canvas();
    private final Rect mRect = new Rect();

    /**
     * Returns the shared instance, creating it on the first call; setup and init still have to run
     * on it before any theme is read.
     */
    public static ThemeManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeManager();
        }
        return mInstance;
    }

    /**
     * Stores the context used for resources, preferences and the files directory. init and the
     * theme loading read this field, so this call must come first.
     */
    public void setup(Context context) {
        this.context = context;
    }

    /**
     * Set by getDefaultTheme when no working copy existed yet, which marks the first theme load;
     * init then applies the theme wallpaper once and clears the flag.
     */
    private boolean isFirst = false;

    /**
     * The order of steps matters: getCurrentTheme can call getDefaultTheme, which extracts the
     * default theme and sets isFirst, so the isFirst check has to follow initTheme.
     */
    public void init(Context context,int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        Integer resolutionHeight = TALDALIA_THEME_SUPPORT_RESOLUTION.get(this.screenWidth);
        // Only exact portrait pairs from TALDALIA_THEME_SUPPORT_RESOLUTION are kept. 720x1280 stays,
        // while 1440x2560 or a landscape 1280x720 falls back to 1080x1920, which picks the
        // icon/<W>x<H>/ folders read in initTheme.
        if(resolutionHeight == null  || (resolutionHeight != null && resolutionHeight != this.screenHeight)){
            this.screenWidth = TALDALIA_THEME_DEFAULT_RESOLUTION_WIDTH;
            this.screenHeight = TALDALIA_THEME_DEFAULT_RESOLUTION_HEIGHT;
        }

        // Listed models get the ro.config.idcode property appended; for example, model "M" with id
        // code "7" gives the key "M_7".
        if (TALDALIA_NEED_CODE.contains(Build.MODEL)) {
            mKey = Build.MODEL + "_" + SystemPropertyReader.getSystemProperty(context, "ro.config.idcode");
        } else {
            mKey = Build.MODEL;
        }
        Log.e(TAG,"key=" + mKey);

        // Reads the package-to-image table, then opens the zip. Both must finish before the
        // getters return themed icons.
        initThemeConfig();
        initTheme(getCurrentTheme(), getCurrentThemeSource());
        
        if (isFirst) {
            setWallpaper(false);
            isFirst = false;
        }
        
        // Extracts every built-in theme for this device into the files directory off the calling
        // thread. copyRawToData skips files already present, so later launches only write themes
        // that are missing.
        new Thread() {
            public void run() {
                buildInTheme();
            };
        }.start();
    }

    /**
     * Returns the stored working-copy path. With nothing stored it calls getDefaultTheme, which
     * has the side effect of writing the default theme to current_theme.zip.
     */
    public String getCurrentTheme() {
        SharedPreferences sp = context.getSharedPreferences(TALDALIA_THEME_SETTINGS, Context.MODE_PRIVATE);
        String currentTheme = sp.getString(TALDALIA_CURRENT_THEME, null);
        if (currentTheme == null) {
            return getDefaultTheme();
        } else {
            return currentTheme;
        }
    }
    /**
     * The built-in default theme's copy in the files dir while no theme has been applied yet.
     */
    public String getCurrentThemeSource() {
        SharedPreferences sp = context.getSharedPreferences(TALDALIA_THEME_SETTINGS, Context.MODE_PRIVATE);
        // Example: a key mapped to "b.zip,c.zip" yields a default path in the files directory
        // ending in b.zip, the file buildInTheme writes; an unmapped key yields
        // default_theme_0.zip.
        String builtIn = TALDALIA_DEFAULT_THEME_BY_DEVICE.containsKey(mKey)
                ? TALDALIA_DEFAULT_THEME_BY_DEVICE.get(mKey).split(",")[0] : TALDALIA_DEFAULT_THEME_NAME;
        String currentThemeSource = sp.getString(TALDALIA_CURRENT_THEME_SOURCE,
                context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + builtIn);
        return currentThemeSource;
    }

    /**
     * Chooses the raw resource for the device's first listed theme, or
     * TALDALIA_DEFAULT_THEME_RESID, and writes it to current_theme.zip. An existing working copy
     * is deleted first because copyRawToData leaves existing targets alone; a missing one marks
     * the first run through isFirst. The path is returned even if the copy failed; initTheme's
     * ZipFile open then throws, and the previous theme stays active.
     */
    private String getDefaultTheme() {
        String themes = null;
        int themeId = TALDALIA_DEFAULT_THEME_RESID;
        if (TALDALIA_DEFAULT_THEME_BY_DEVICE.containsKey(mKey)) {
            themes = TALDALIA_DEFAULT_THEME_BY_DEVICE.get(mKey);
            String[] t = themes.split(",");
            themeId = TALDALIA_BUILD_IN_THEME.get(t[0]);
            Log.e(TAG,"themes=" + themes + ",resId=" + themeId);
        }

        Log.e(TAG,"resId=" + themeId);
        String currentTheme = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + TALDALIA_CURRENT_THEME_NAME;
        File file = new File(currentTheme);
        if (!file.exists()) {
            isFirst = true;
        } else {
            file.delete();
        }
        copyRawToData(TALDALIA_CURRENT_THEME_NAME, themeId);
        return currentTheme;
    }

    /**
     * Returns the last path component only when the file exists; otherwise, including for an empty
     * path, returns null.
     */
    public static String getFileName(String path) {
        File file = new File(path);
        if(file.exists()){
            return  file.getName();
        }
        return  null;
    }

    /**
     * Copies each theme listed for the device key, or default_theme_0.zip when the key is
     * unmapped, from raw resources into the files directory under its own name. Runs on the thread
     * started by init, and a resource id of 0 is skipped.
     */
    private void buildInTheme() {
        String themes = TALDALIA_DEFAULT_THEME_NAME;
        if (TALDALIA_DEFAULT_THEME_BY_DEVICE.containsKey(mKey)) {
            themes = TALDALIA_DEFAULT_THEME_BY_DEVICE.get(mKey);
        }
        Log.e(TAG,"themes=" + themes);
        String[] t = themes.split(",");
        for (String str : t) {
            int resId = TALDALIA_BUILD_IN_THEME.get(str);
            if (resId != 0) {
                copyRawToData(str,resId);
            }
        }
    }
    /**
     * Extracts raw resource resId to filename in the files directory, copying in 1 KB chunks.
     */
    private void copyRawToData(String filename, int resId) {
        InputStream is = null;
        FileOutputStream fos = null;

        String targetPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + filename;
        File targetFile = new File(targetPath);
        // Existing targets are left untouched. A failed copy prints the stack trace and deletes
        // the partial file so a later call extracts it again.
        if (!targetFile.exists()) {
            try {
                is = context.getResources().openRawResource(resId);
                fos = new FileOutputStream(targetFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                // This catch runs before the IOException branch, so for this exception the stack
                // trace is printed and the file is not deleted.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                targetFile.delete();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Overwrites dest with a byte copy of src. dest is deleted before src is checked, so a missing
     * src leaves no working copy, and the following initTheme falls back to getDefaultTheme.
     */
    private void copyRawToData(String dest, String src) {
        InputStream is = null;
        FileOutputStream fos = null;

        File destFile = new File(dest);
        if (destFile.exists()) {
            destFile.delete();
        }

        File srcFile = new File(src);
        if (srcFile.exists()) {
            try {
                is = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns each icon element of res/xml/theme_config into an IconConfig. Attributes are read by
     * position, 1 to 3 for image, package and class, and position 0 is not read, so the attribute
     * order in the XML decides the mapping. A missing resource returns with the list unchanged; a
     * parse error keeps the entries read so far.
     */
    private void initThemeConfig() {
        XmlResourceParser xrp;
        try {
            xrp = context.getResources().getXml(R.xml.theme_config);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("icon".equals(xrp.getName())) {
                        IconConfig iconConfig = new IconConfig();
                        iconConfig.setImageName(xrp.getAttributeValue(1));
                        iconConfig.setPackageName(xrp.getAttributeValue(2));
                        iconConfig.setClassName(xrp.getAttributeValue(3));
                        icons.add(iconConfig);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the zip at themePath on a new thread. It copies the zip over the working file,
     * reloads it with themePath as the recorded source, sets its wallpaper with notify true, then
     * sends MSG_FINISH. The Handler receives the message on its own looper.
     */
    public void setTheme(final String themePath, final Handler handler) {
        final String currentTheme = context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + TALDALIA_CURRENT_THEME_NAME;
        new Thread() {
            public void run() {
                copyRawToData(currentTheme, themePath);
                initTheme(currentTheme,themePath);
                setWallpaper(true);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_FINISH;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Does the same copy and reload as setTheme but sends no completion message; temp true skips
     * the wallpaper change.
     */
    public void restoreTheme(final String themePath, final boolean temp) {
        final String currentTheme = context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + TALDALIA_CURRENT_THEME_NAME;
        new Thread() {
            public void run() {
                copyRawToData(currentTheme, themePath);
                initTheme(currentTheme,themePath);
                if(!temp)
                    setWallpaper(true);
            };
        }.start();
    }

    /**
     * Opens themePath, falling back to getDefaultTheme when the file is missing, and records the
     * opened path and the source in preferences. If opening throws, it returns before zipFile or
     * the caches change, so the previous theme stays active. Being synchronized keeps the icon
     * getters from reading a half-rebuilt index.
     */
    public synchronized void initTheme(String themePath,String currentThemeSource) {
        SharedPreferences sp = context.getSharedPreferences(TALDALIA_THEME_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        ZipFile oldZip = zipFile;
        try {
            File currentTheme = new File(themePath);
            if(currentTheme.exists()){
                zipFile = new ZipFile(currentTheme);
            }else{
                themePath = getDefaultTheme();
                zipFile = new ZipFile(themePath);
            }
            editor.putString(TALDALIA_CURRENT_THEME, themePath);
            editor.putString(TALDALIA_CURRENT_THEME_SOURCE, currentThemeSource);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The old archive is closed only after the new one has opened, and not at all when both
        // are the same object.
        if (oldZip != null && oldZip != zipFile) {
            try {
                oldZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        // files is cleared only after the new zip has opened, so every later lookup reads entries
        // of the new archive.
        files.clear();

        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            if (!entry.isDirectory()) {
                files.put(entry.getName(), entry);
            }
        }
        // Reset before reading config.xml so that a theme without a resize attribute does not
        // inherit the previous theme's value.
        resize = 100;
        InputStream is = null;
        try {
            ZipEntry entry = files.get("config.xml");
            if (entry != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dolder = factory.newDocumentBuilder();
                is = zipFile.getInputStream(entry);
                if (is != null) {
                    Document doc = dolder.parse(is);
                    if (doc != null) {
                        Element root = doc.getDocumentElement();
                        if (root != null) {
                            String newResize = root.getAttribute("resize");
                            // matches needs the whole string to be digits: "85" is taken, while
                            // "85%", "-5" or an empty attribute keep 100.
                            if (newResize.matches("^[0-9]+")) {
                                resize = Integer.parseInt(newResize);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        backgroundIcons.clear();
        // Indexes must be consecutive: with _0, _1 and _3 present, only two backgrounds load.
        int i = 0;
        while (true) {
            Bitmap bitmap = createBitmap("icon/theme_icon_background_" + String.valueOf(i) + ".png");
            if (bitmap == null) break;
            backgroundIcons.add(bitmap);
            i++;
        }

        // Each mask and cover is looked up in the normalised resolution folder, then in the
        // swapped one; at 1080x1920 that is icon/1080x1920/ first and icon/1920x1080/ second.
        appMaskIcon = createBitmap("icon/" + screenWidth + "x" + screenHeight + "/app_mask.png");
        if (appMaskIcon == null) {
            appMaskIcon = createBitmap("icon/" + screenHeight + "x" + screenWidth + "/app_mask.png");
        }
        themeMaskIcon = createBitmap("icon/" + screenWidth + "x" + screenHeight + "/theme_icon_mask.png");
        if (themeMaskIcon == null) {
            themeMaskIcon = createBitmap("icon/" + screenHeight + "x" + screenWidth + "/theme_icon_mask.png");
        }
        appCoverIcon = createBitmap("icon/" + screenWidth + "x" + screenHeight + "/app_cover.png");
        if (appCoverIcon == null) {
            appCoverIcon = createBitmap("icon/" + screenHeight + "x" + screenWidth + "/app_cover.png");
        }
        themeCoverIcon = createBitmap("icon/" + screenWidth + "x" + screenHeight + "/theme_icon_cover.png");
        if (themeCoverIcon == null) {
            themeCoverIcon = createBitmap("icon/" + screenHeight + "x" + screenWidth + "/theme_icon_cover.png");
        }
        // A theme without this file leaves folderIcon null, and getFolderIcon then decodes the
        // app's own folder drawable.
        folderIcon = createBitmap("icon/theme_icon_folder.png");
    }

    /**
     * Sets the wallpaper from the current zip, trying wallpaper_default.jpg, then .png, then a
     * name with a space before .png. With no such entry, or no stream for it, it passes the
     * platform's default_wallpaper resource id instead, and it does nothing if that id is 0.
     * notify is passed through to WallpaperSetter.
     */
    public synchronized void setWallpaper(boolean notify) {
        WallpaperManager.getInstance(context);
        InputStream is = null;
        try {
            ZipEntry entry = files.get("wallpaper_default.jpg");
            if (entry == null) {
                entry = files.get("wallpaper_default.png");
            }
            if (entry == null) {
                entry = files.get("wallpaper_default .png");
            }
            if (entry != null) {
                is = zipFile.getInputStream(entry);
                if (is == null) {
                    Resources system = Resources.getSystem();
                    int resId = system.getIdentifier("default_wallpaper","drawable","android");
                    if(resId != 0){
                        WallpaperSetter.setWallpaper(context,2,resId,screenHeight,notify);
                    }
                } else {
                    WallpaperSetter.setWallpaper(context,3,is,screenHeight,notify);
                }
            } else {
                Resources system = Resources.getSystem();
                int resId = system.getIdentifier("default_wallpaper","drawable","android");
                if(resId != 0){
                    WallpaperSetter.setWallpaper(context,2,resId,screenHeight,notify);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The base image is the theme folder icon, or else the app's icon_folder drawable, which is
     * then cached in folderIcon. The theme mask clips it first, and the theme cover is drawn on
     * top.
     */
    public synchronized Bitmap getFolderIcon() {
        if (folderIcon == null) {
            folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
        }
        Bitmap icon = folderIcon;
        if (themeMaskIcon != null) {
            icon = mergeMaskToOriginal(icon, themeMaskIcon);
        }
        if (themeCoverIcon != null) {
            icon = mergeCoverToOriginal(icon, themeCoverIcon);
        }
        return icon;
    }



	/**
	 * Themes a shortcut bitmap through an optional shrink, the app mask, a random background, then
	 * the theme mask and theme cover; the app cover is not used here. A null icon is returned as
	 * null.
	 */
	public synchronized Bitmap getShortcutIcon(Bitmap icon) {
        Bitmap bitmapResult =  icon;
        Bitmap background = null;
        if (bitmapResult != null) {
            if (backgroundIcons.size() > 0) {
                // Math.random()*100 truncates to 0..99 before the modulo; with three backgrounds,
                // a draw of 58 picks index 58 % 3 = 1.
                int index = (int)(Math.random() * 100) % backgroundIcons.size();
                background = backgroundIcons.get(index);
            }
            if (this.resize > 0 && this.resize < 100) {
                icon = getResizeBitmapByPercent(icon, this.resize);
            }
            if (this.appMaskIcon != null) {
                bitmapResult = mergeMaskToOriginal(icon, appMaskIcon);
            } else {
                bitmapResult = icon;
            }
            if (background != null) {
                bitmapResult = mergeBackgroundToOriginal(bitmapResult, background);
            }
            if (themeMaskIcon != null) {
                bitmapResult = mergeMaskToOriginal(bitmapResult, themeMaskIcon);
            }
            if (themeCoverIcon != null) {
                bitmapResult = mergeCoverToOriginal(bitmapResult, themeCoverIcon);
            }
        }
        return bitmapResult;
    }

    /**
     * Returns only an image mapped in theme_config, with no compositing; returns null when nothing
     * is mapped or the file is not in the zip.
     */
    public synchronized Bitmap getThemeIcon(String componentName, String className) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(componentName)) {
            String imageName = this.getImageNameFormThemeConfig(componentName, className);
            if (imageName != null && !"".equals(imageName)){
                bitmap = createBitmap("icon/" + imageName);
            }
        }
        return bitmap;
    }

    /**
     * With no theme open, returns defaultIcon unchanged. A mapped theme image is used as is, while
     * a default icon goes through shrink, app mask, random background and app cover. Both kinds
     * then get the theme cover and, last, the theme mask, so the mask also clips the cover.
     */
    public synchronized Bitmap getAppIcon(Bitmap defaultIcon, String componentName, String className) {
        Bitmap background = null;
        Bitmap bitmapResult = null;
        if (zipFile != null) {
            if (backgroundIcons.size() > 0) {
                int index = (int)(Math.random() * 100) % backgroundIcons.size();
                background = backgroundIcons.get(index);
            }
            if (!TextUtils.isEmpty(componentName)) {
                String imageName = this.getImageNameFormThemeConfig(componentName, className);
                if (imageName != null && !"".equals(imageName)){
                    bitmapResult = createBitmap("icon/" + imageName);
                }
            }
            if (bitmapResult == null) {
                if (this.resize > 0 && this.resize < 100) {
                    defaultIcon = getResizeBitmapByPercent(defaultIcon, this.resize);
                }
                if (this.appMaskIcon != null) {
                    bitmapResult = mergeMaskToOriginal(defaultIcon, appMaskIcon);
                } else {
                    bitmapResult = defaultIcon;
                }
                if (background != null) {
                    bitmapResult = mergeBackgroundToOriginal(bitmapResult, background);
                }
                if (appCoverIcon != null) {
                    bitmapResult = mergeCoverToOriginal(bitmapResult, appCoverIcon);
                }
            }
            if (themeCoverIcon != null) {
                bitmapResult = mergeCoverToOriginal(bitmapResult, themeCoverIcon);
            }
            if (themeMaskIcon != null) {
                bitmapResult = mergeMaskToOriginal(bitmapResult, themeMaskIcon);
            }
        } else {
            bitmapResult = defaultIcon;
        }
        return bitmapResult;
    }

    /**
     * Runs the same pipeline as the three-argument getAppIcon and also requires a context. With
     * addBadge, the platform drawable ic_corp_icon_badge_twinapps is drawn over the whole icon
     * after masking, so the badge is not clipped; if the platform lacks it, no badge is added.
     */
    public synchronized Bitmap getAppIcon(Bitmap defaultIcon, String componentName, String className, boolean addBadge) {
        Bitmap background = null;
        Bitmap bitmapResult = null;
        if (context != null && zipFile != null) {
            if (backgroundIcons.size() > 0) {
                int index = (int)(Math.random() * 100) % backgroundIcons.size();
                background = backgroundIcons.get(index);
            }
            if (!TextUtils.isEmpty(componentName)) {
                String imageName = this.getImageNameFormThemeConfig(componentName, className);
                if (imageName != null && !"".equals(imageName)){
                    bitmapResult = createBitmap("icon/" + imageName);
                }
            }
            if (bitmapResult == null) {
                if (this.resize > 0 && this.resize < 100) {
                    defaultIcon = getResizeBitmapByPercent(defaultIcon, this.resize);
                }
                if (this.appMaskIcon != null) {
                    bitmapResult = mergeMaskToOriginal(defaultIcon, appMaskIcon);
                } else {
                    bitmapResult = defaultIcon;
                }
                if (background != null) {
                    bitmapResult = mergeBackgroundToOriginal(bitmapResult, background);
                }
                if (appCoverIcon != null) {
                    bitmapResult = mergeCoverToOriginal(bitmapResult, appCoverIcon);
                }
            }
            if (themeCoverIcon != null) {
                bitmapResult = mergeCoverToOriginal(bitmapResult, themeCoverIcon);
            }
            if (themeMaskIcon != null) {
                bitmapResult = mergeMaskToOriginal(bitmapResult, themeMaskIcon);
            }
            if (addBadge) {
                Resources system = Resources.getSystem();
                int resId = system.getIdentifier("ic_corp_icon_badge_twinapps","drawable","android");
                if(resId != 0){
                    Drawable taldaliaBadge = system.getDrawable(resId);
                    bitmapResult = mergeBadgeToOriginal(bitmapResult, taldaliaBadge);
                }
            }
        } else {
            bitmapResult = defaultIcon;
        }
        return bitmapResult;
    }

	/**
	 * Returns an AppChangeInfo whose bitmap stays the passed icon when there is no context or
	 * theme. With canUsc, a record in the LibDBManager store for this component takes precedence.
	 * Its title is copied whenever the record exists, and its icon is used when the icon file
	 * exists. That icon skips the theme table and default compositing but still gets the theme
	 * cover, mask and badge.
	 */
	public synchronized AppChangeInfo getAppIcon(Context context, Bitmap icon, String componentName,
                                    String className, boolean addBadge, boolean canUsc) {
		AppChangeInfo info = new AppChangeInfo();
		info.mChangeBmp = icon;
        Bitmap bitmap = null;
		if (context != null && zipFile != null) {
            if(canUsc){
                //查询USC里面改变后的图标
                LibDBManager.initIfNot(context);
                AppInfoCache appInfoCache = LibDBManager.queryAppInfo(componentName,className,-1);
                // The ternary applies to the whole && chain: the file is checked only for a
                // non-null, non-empty path other than the literal "null", and any other record
                // counts as having no icon.
                if(appInfoCache != null &&
                        appInfoCache.iconPath != null &&
                        ( appInfoCache.iconPath != null && appInfoCache.iconPath.length() > 0 && !appInfoCache.iconPath.equals("null")) ? new File(appInfoCache.iconPath).exists() : false){
                    Drawable usc = Drawable.createFromPath(appInfoCache.iconPath);
                    if(usc != null) bitmap = LauncherUtilities.createIconBitmap(usc, context);
                }
                if(appInfoCache != null){
                    info.mChangeTitle = appInfoCache.appName;
                }
            }
            Bitmap background = null;
            if (backgroundIcons.size() > 0) {
                int index = (int)(Math.random() * 100) % backgroundIcons.size();
                background = backgroundIcons.get(index);
            }
            if(bitmap == null){
                if (!TextUtils.isEmpty(componentName)) {
                    String imageName = this.getImageNameFormThemeConfig(componentName, className);
                    if (imageName != null && !"".equals(imageName)){
                        bitmap = createBitmap("icon/" + imageName);
                    }
                }
                if (bitmap == null) {
                    if (this.resize > 0 && this.resize < 100) {
                        icon = getResizeBitmapByPercent(icon, this.resize);
                    }
                    if (this.appMaskIcon != null) {
                        bitmap = mergeMaskToOriginal(icon, appMaskIcon);
                    } else {
                        bitmap = icon;
                    }
                    if (background != null) {
                        bitmap = mergeBackgroundToOriginal(bitmap, background);
                    }
                    if (appCoverIcon != null) {
                        bitmap = mergeCoverToOriginal(bitmap, appCoverIcon);
                    }
                }

            }

            if (themeCoverIcon != null) {
                bitmap = mergeCoverToOriginal(bitmap, themeCoverIcon);
            }
            if (themeMaskIcon != null) {
                bitmap = mergeMaskToOriginal(bitmap, themeMaskIcon);
            }
            if (addBadge) {
                Resources system = Resources.getSystem();
                int resId = system.getIdentifier("ic_corp_icon_badge_twinapps","drawable","android");
                if(resId != 0){
                    Drawable taldaliaBadge = system.getDrawable(resId);
                    bitmap = mergeBadgeToOriginal(bitmap, taldaliaBadge);
                }
            }
            info.mChangeBmp = bitmap;
        }
        return info;
    }

    /**
     * Scans the theme_config entries for componentName and className and returns null when nothing
     * matches.
     */
    private String getImageNameFormThemeConfig(String componentName, String className) {
        String imageName = null;
        for (int i = 0; i < icons.size(); i ++) {
            IconConfig config = icons.get(i);
            // Exact match on both names in config order; the first hit wins. An empty
            // className matches any class of a matching package.
            if (config.getPackageName().equals(componentName)
                    && (className.isEmpty() || config.getClassName().equals(className))) {
                imageName = config.getImageName();
                break;
            }
        }
        return imageName;
    }

    /**
     * Decodes the zip entry at the exact path fileName; returns null when that path is not in
     * files or reading throws.
     */
    private Bitmap createBitmap(String fileName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            if (files.get(fileName) == null) {
                return null;
            }
            is = zipFile.getInputStream(files.get(fileName));
            Drawable drawable = new BitmapDrawable(context.getResources(), is);
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Renders icon into a new ARGB bitmap of width by height. Only a drawable larger than the
     * target in some dimension keeps its aspect ratio: a 200x100 icon into 100x100 gives ratio 2
     * and h = 100/2 = 50, drawn at (0,25)-(100,75). Smaller or square drawables are stretched to
     * fill the target. A bitmap with no density first gets the display density, which changes its
     * intrinsic size. The drawable's bounds are restored after drawing.
     */
    private Bitmap createBitmap(Drawable icon, int width, int height) {
        synchronized (mCanvas) {
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            final int iconWidth = icon.getIntrinsicWidth();
            final int iconHeight = icon.getIntrinsicHeight();
            int w = width;
            int h = height;
            if (iconWidth > 0 && iconHeight > 0 && (width < iconWidth || height < iconHeight)) {
                final float ratio = (float) iconWidth / iconHeight;
                if (iconWidth > iconHeight) {
                    h = (int) (width / ratio);
                } else if (iconHeight > iconWidth) {
                    w = (int) (height * ratio);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = mCanvas;
            canvas.setBitmap(bitmap);
            final int left = (width - w) / 2;
            final int top = (height - h) / 2;
            mRect.set(icon.getBounds());
            icon.setBounds(left, top, left + w, top + h);
            icon.draw(canvas);
            icon.setBounds(mRect);
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    /**
     * Decodes an image file through BitmapDrawable; a missing file is logged and yields null.
     */
    private Bitmap createBitmap(File file) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            Drawable drawable = new BitmapDrawable(context.getResources(), is);
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Shrinks the drawing inside an output of the original size, leaving a transparent border. For
     * a 100x50 bitmap at 80, x = 20*50/200 = 5, so the image fills (5,5)-(95,45): 90% of the width
     * but 80% of the height.
     */
    public Bitmap getResizeBitmapByPercent(Bitmap bitmap, int percent) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Rect oldRect = new Rect(0, 0, width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Inset per side is taken from the height and applied to both axes. With percent 80 on a
        // 100x100 bitmap, x = 20*100/200 = 10 and the source lands in (10,10)-(90,90), an 80x80
        // square centred in a canvas that keeps the original size.
        int x = (100 - percent) * height / 200;
        Rect newRect = new Rect(x, x, width - x, height - x);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff); // white
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(bitmap, oldRect, newRect, paint);
        return output;
    }

    /**
     * The output has the size of bitmap. The mask is fitted to that size and drawn first; the
     * bitmap is then drawn with SRC_IN, so it keeps only the pixels where the mask has alpha, with
     * its alpha multiplied by the mask's.
     */
    public Bitmap mergeMaskToOriginal(Bitmap bitmap, Bitmap mask) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Rect oldRect = new Rect(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Drawable drawable = new BitmapDrawable(context.getResources(),mask);
        Bitmap maskBitmap = createBitmap(drawable, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xFF424242;
        paint.setColor(color);
        canvas.drawBitmap(maskBitmap, oldRect, oldRect, paint);

        Rect newRect = new Rect(0, 0, width, height);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, oldRect, newRect, paint);

        return output;
    }
	
	/**
	 * Draws the background fitted to the icon's size, then the icon over it with SRC_OVER.
	 * Transparent parts of the icon show the background, and the result keeps the icon's size.
	 */
	public Bitmap mergeBackgroundToOriginal(Bitmap bitmap, Bitmap background) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Rect oldRect = new Rect(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Drawable drawable = new BitmapDrawable(context.getResources(),background);
        Bitmap backgroundBitmap = createBitmap(drawable, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xffffffff;
        paint.setColor(color);
        canvas.drawBitmap(backgroundBitmap, oldRect, oldRect, paint);

        Rect newRect = new Rect(0, 0, width, height);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(bitmap, oldRect, newRect, paint);

        return output;
    }

    /**
     * Copies bitmap into a new bitmap of the same size and draws badge on top, stretched to the
     * full bounds. This call also changes the badge drawable's bounds.
     */
    public Bitmap mergeBadgeToOriginal(Bitmap bitmap, Drawable badge){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Rect oldRect = new Rect(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        canvas.drawBitmap(bitmap, oldRect, oldRect, paint);

        badge.setBounds(0, 0, width, height);
        badge.draw(canvas);
        return (Bitmap) output;
    }

    /**
     * Layers in the opposite order to mergeBackgroundToOriginal: the icon goes down first, and the
     * cover, fitted to the icon's size, is drawn over it with SRC_OVER.
     */
    public Bitmap mergeCoverToOriginal(Bitmap bitmap, Bitmap cover) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        Rect oldRect = new Rect(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Drawable drawable = new BitmapDrawable(context.getResources(),cover);
        Bitmap coverBitmap = createBitmap(drawable, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        canvas.drawBitmap(bitmap, oldRect, oldRect, paint);

        Rect newRect = new Rect(0, 0, width, height);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(coverBitmap, oldRect, newRect, paint);

        return output;
    }


}
