/*
 * Holds the sizing values for the recommended-app panel: extra window height, cell width scale,
 * icon size and scale, and the grid's column and row counts. The grid counts are chosen once, when
 * the class is first loaded, from DeviceProfile.isLargeScreen(), and the per-page item count is
 * worked out from them.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import com.taldalia.avatarlauncher.DeviceProfile;

public class FolderLayoutConfig {
	/**
     * 高度增加像素
     */
    public final static int EXTRA_HEIGHT = 144;
    
    /**
     * 宽度缩放比例
     */
    public static final float WIDTH_SCALE = 1.2f;
    
    /**
     * 图片大小
     */
    public final static int ICON_SIZE = 40;
    
    /**
     * icon缩放比例
     */
    public static final float ICON_SCALE = 35.0f / ICON_SIZE;
    
    /**
     * 悬浮窗高度比例
     */
    public static float PANEL_SCALE = 0.6f;
    
    /**
     * 列数
     */
    public static int COLUMN_COUNT = 3;
    
    /**
     * 行数
     */
    public static int ROW_COUNT = 3;
    
    /**
     * 一页显示的个数 = COLUMN_COUNT * ROW_COUNT
     */
    public static int MAX_ITEMS_PER_PAGE = COLUMN_COUNT * ROW_COUNT;
    
    static {
        // Large screens get 4 columns by 5 rows, 20 items per page, and others 3 by 3, 9 per page.
        // MAX_ITEMS_PER_PAGE is worked out again here because its field initializer ran before
        // this block, with the 3 by 3 defaults.
        if (DeviceProfile.isLargeScreen()) {
            ROW_COUNT = 5;
            COLUMN_COUNT = 4;
            MAX_ITEMS_PER_PAGE = COLUMN_COUNT * ROW_COUNT;
        } else {
            COLUMN_COUNT = 3;
        	ROW_COUNT = 3;
        	MAX_ITEMS_PER_PAGE = COLUMN_COUNT * ROW_COUNT;
        }
    };

}
