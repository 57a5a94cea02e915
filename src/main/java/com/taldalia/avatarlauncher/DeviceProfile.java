/*
 * Works out the home screen's layout sizes from the display metrics. Grid and icon sizes come from
 * the nearest profile in a config file, or from a fallback that depends on screen size. Cell,
 * hotseat, folder and padding sizes are then derived from them. The constructor also stores the
 * application context in a static field, which the static helpers read; until a profile is built,
 * those helpers return false or 0.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.renrevik.xml.XmlParserException;
import com.taldalia.avatarlauncher.util.NavigationBarHelper;
import com.taldalia.avatarlauncher.util.Utilities;
import com.taldalia.avatarlauncher.xml.XmlDeviceProfiles;
import com.taldalia.avatarlauncher.xml.XmlDeviceProfiles.XmlDeviceProfile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes of the home screen for this display: grid, cells, icons, bars. The grid and icon sizes come
 * from the deviceprofiles config (the profile closest to the display); if it can't be read, they
 * are computed from the display.
 */
public class DeviceProfile {
    /**
     * Kept as floats, as the profile gives them; cell width, cell height and folder width truncate
     * them to int, so 4.5 columns divides as 4.
     */
    public float numColumns;
    public float numRows;
    public int numHotseatIcons;
    public boolean isLandscape;
    public int widthPx;
    public int heightPx;
    public int availableWidthPx;
    /**
     * Display height minus the status bar height.
     */
    public int availableHeight;
    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    public int cellWidthPx;
    public int cellHeightPx;
    /** The cell size of folder pages (Folder's names for the cell size). */
    public int cellWidth;
    public int cellHeight;
    public int cellCount;
    public float allAppsNumCols;
    public int folderWidth;
    public int folderTabHeight;
    public int searchBarHeightPx;
    public int pageIndicatorHeightPx;
    public int hotseatHeightPx;
    public int edgeMarginPx;
    public float tabTextSize;
    public float tabSelectedTextSize;
    public float anchorX;
    public float anchorY;

    /**
     * Overwritten by each construction and read by the static helpers below.
     */
    private static Context appContext;

    public DeviceProfile(Context context) {
        // Must be set before isLargeScreen runs in the fallback branch; otherwise the first build
        // would see a null context and pick the small grid.
        appContext = context.getApplicationContext();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        widthPx = dm.widthPixels;
        heightPx = dm.heightPixels;
        isLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        XmlDeviceProfile profile = closestProfile(context, dm);
        int hotseatIconSizePx;
        if (profile != null) {
            numColumns = profile.numColumns;
            numRows = profile.numRows;
            // The cast truncates any fractional hotseat count.
            numHotseatIcons = (int) profile.numHotseatIcons;
            iconSizePx = DensityUtils.dpToPx(profile.iconSize, dm);
            iconTextSizePx = DensityUtils.dpToPx(profile.iconTextSize, dm);
            hotseatIconSizePx = DensityUtils.dpToPx(profile.hotseatIconSize, dm);
        } else {
            // Without a readable profile, a large screen gets 5 by 6 and other screens 4 by 5,
            // with one hotseat icon per column.
            boolean large = isLargeScreen();
            numColumns = large ? 5 : 4;
            numRows = large ? 6 : 5;
            numHotseatIcons = (int) numColumns;
            iconSizePx = res.getDimensionPixelSize(R.dimen.app_icon_size);
            iconTextSizePx = DensityUtils.dpToPx(12, dm);
            hotseatIconSizePx = iconSizePx;
        }
        allAppsNumCols = numColumns;
        // Truncated product, e.g. 4 by 5 gives 20 cells, 4.5 by 5 gives 22.
        cellCount = (int) (numColumns * numRows);
        iconDrawablePaddingPx = DensityUtils.dpToPx(4, dm);
        edgeMarginPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        searchBarHeightPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
        pageIndicatorHeightPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        // Hotseat icon plus four edge margins: a 132 px icon with a 22 px margin gives 220 px.
        hotseatHeightPx = hotseatIconSizePx + 4 * edgeMarginPx;
        availableWidthPx = widthPx;
        availableHeight = heightPx - NavigationBarHelper.getStatusBarHeight(context);
        // E.g. 1920 px minus a 63 px status bar gives 1857; minus a 132 search bar, 66 indicator
        // and 220 hotseat leaves 1439 px.
        int workspaceHeight = availableHeight - searchBarHeightPx - pageIndicatorHeightPx - hotseatHeightPx;
        // E.g. (1080 - 2 * 22) / 4 = 259 px, with the remainder of the division dropped.
        cellWidthPx = (availableWidthPx - 2 * edgeMarginPx) / (int) numColumns;
        // 1439 / 5 = 287 px here; the max keeps a cell at least one icon tall when the bars take
        // most of the height.
        cellHeightPx = Math.max(workspaceHeight / (int) numRows, iconSizePx);
        cellWidth = cellWidthPx;
        cellHeight = cellHeightPx;
        // Columns times cell width, so it can fall short of the available width by the margins and
        // the rounding remainder.
        folderWidth = cellWidthPx * (int) numColumns;
        folderTabHeight = searchBarHeightPx;
        tabTextSize = DensityUtils.dpToPx(14, dm);
        tabSelectedTextSize = DensityUtils.dpToPx(16, dm);
        // The centre of the full display, not of the available area.
        anchorX = widthPx / 2f;
        anchorY = heightPx / 2f;
    }

    /**
     * The profile of deviceprofiles.xml (Utilities.openConfigStream) whose size is closest to the
     * display's, both taken in dp with the shorter side as width; null if the file can't be read.
     */
    private static XmlDeviceProfile closestProfile(Context context, DisplayMetrics dm) {
        XmlDeviceProfile[] profiles;
        // The stream is closed on every path; no stream means no profile.
        try (InputStream in = Utilities.openConfigStream(context, "deviceprofiles.xml")) {
            if (in == null) {
                return null;
            }
            profiles = new XmlDeviceProfiles().fromXML(in).deviceprofiles;
        } catch (XmlParserException | IOException e) {
            return null;
        }
        if (profiles == null) {
            return null;
        }
        // Shorter side as width makes the match independent of orientation: 1080 by 1920 px at
        // density 3 gives 360 by 640 dp.
        float width = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        float height = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
        XmlDeviceProfile closest = null;
        double best = Double.MAX_VALUE;
        for (XmlDeviceProfile p : profiles) {
            // Straight-line distance in dp; the strict less-than keeps the earlier of two equally
            // close profiles, and an empty array gives null.
            double distance = Math.hypot(p.minWidthDps - width, p.minHeightDps - height);
            if (distance < best) {
                best = distance;
                closest = p;
            }
        }
        return closest;
    }

    /** Padding around the workspace pages; orientation 0 = landscape, 1 = portrait. */
    public Rect getWorkspacePadding(int orientation) {
        // Rect order is left, top, right, bottom: in landscape the search bar is on the left and
        // the hotseat on the right; in portrait they are at the top and at the bottom, where the
        // page indicator is added.
        if (orientation == 0) {
            return new Rect(searchBarHeightPx, edgeMarginPx, hotseatHeightPx, edgeMarginPx);
        }
        return new Rect(edgeMarginPx, searchBarHeightPx, edgeMarginPx, hotseatHeightPx + pageIndicatorHeightPx);
    }

    public static boolean isTablet() {
        // False until a DeviceProfile has been built.
        return appContext != null && appContext.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isLargeScreen() {
        // 600 dp is the smallest-width threshold used for large screens.
        return appContext != null
                && appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasNavigationBar() {
        // A new helper is created on each call; nothing is cached.
        return appContext != null && new NavigationBarHelper(appContext).hasNavigationBar();
    }

    public static int getNavigationBarHeight() {
        return appContext == null ? 0 : new NavigationBarHelper(appContext).getNavigationBarHeight();
    }
}
