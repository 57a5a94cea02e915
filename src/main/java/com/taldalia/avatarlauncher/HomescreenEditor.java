/*
 * Lets the user pick which workspace page is the default home page, using buttons for the
 * previous, current and next page. setLauncher must be called before any click, because each click
 * reads the current page from the launcher's workspace. A click wraps neighbour pages around the
 * ends, stores the new default on the workspace and saves its index and id in the launcher's
 * shared preferences. setIcon redraws the on/off backgrounds by comparing each button's page with
 * the workspace default.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 首页设置
 */
public class HomescreenEditor extends LinearLayout {

    private static final String TAG = "HomescreenEditor";
    private static final String DEFAULT_SCREEN_KEY = "launcher.default_screen";
    private static final String DEFAULT_SCREEN_ID_KEY = "launcher.default_screen_id";
    private Launcher launcher;
    private SharedPreferences prefs;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;

    private static int LEFT_TAG = 101;
    private static int MIDDLE_TAG = 102;
    private static int RIGHT_TAG = 103;

    /**
     * Drawable ids for the highlighted and plain button backgrounds, assigned in onFinishInflate
     * and read by setIcon.
     */
    private int iconOnRes, iconOffRes;

    public HomescreenEditor(Context context) {
        this(context, null);
    }

    public HomescreenEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomescreenEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        leftImage = (ImageView) findViewById(R.id.left_image);
        middleImage = (ImageView) findViewById(R.id.middle_image);
        rightImage = (ImageView) findViewById(R.id.right_image);
        // The Integer tags are how the one shared click listener tells the three buttons apart.
        leftImage.setTag(LEFT_TAG);
        middleImage.setTag(MIDDLE_TAG);
        rightImage.setTag(RIGHT_TAG);
        leftImage.setOnClickListener(clickListener);
        middleImage.setOnClickListener(clickListener);
        rightImage.setOnClickListener(clickListener);
        // Only the middle button starts visible, but setIcon still sets backgrounds on the hidden
        // side buttons.
        leftImage.setVisibility(GONE);
        rightImage.setVisibility(GONE);

        iconOnRes = R.drawable.btn_home_on;
        iconOffRes = R.drawable.btn_home_off;

    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * For example, with five pages and page 0 showing, the left button makes page 4 the default,
     * because wrapPage(-1) returns 4.
     */
    public View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            int currentPage = launcher.getWorkspace().getCurrentPage();
            int newDefaultPage;
            if (index == LEFT_TAG) {
                newDefaultPage = wrapPage(currentPage - 1);
            } else if (index == MIDDLE_TAG) {
                newDefaultPage = currentPage;
            } else if (index == RIGHT_TAG) {
                newDefaultPage = wrapPage(currentPage + 1);
            } else {
                return;
            }
            // wrapPage returns -1 when the page count is zero and the left button is used (0 - 1
            // maps to 0 - 1 = -1), and then nothing is changed.
            if (newDefaultPage == -1) {
                return;
            }
            long newDefaultPageId = launcher.getWorkspace().getPageId(newDefaultPage);
            // -201 is a reserved page id that cannot become the default page
            if (newDefaultPageId == -201L) {
                return;
            }
            // The default must be set before setIcon runs, because setIcon compares each page
            // against getDefaultPage.
            launcher.getWorkspace().setDefaultPage(newDefaultPage);
            setIcon(currentPage);
            launcher.getWorkspace().setDefaultPageId(newDefaultPageId);
            prefs = launcher.getSharedPrefs();
            // apply updates the preferences in memory at once and writes them to disk in the
            // background.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(DEFAULT_SCREEN_KEY, newDefaultPage);
            editor.putLong(DEFAULT_SCREEN_ID_KEY, newDefaultPageId);
            editor.apply();
        }
    };

    /**
     * Uses the same wrapping as the click listener. With four pages, current page 3 and default
     * page 0, only the right button lights up, because wrapPage(4) returns 0.
     */
    public void setIcon(int currentPage) {
        int defaultPage = launcher.getWorkspace().getDefaultPage();
        if (currentPage == defaultPage) {
            middleImage.setBackgroundResource(iconOnRes);
        } else {
            middleImage.setBackgroundResource(iconOffRes);
        }
        if (wrapPage(currentPage - 1) == defaultPage) {
            leftImage.setBackgroundResource(iconOnRes);
        } else {
            leftImage.setBackgroundResource(iconOffRes);
        }
        if (wrapPage(currentPage + 1) == defaultPage) {
            rightImage.setBackgroundResource(iconOnRes);
        } else {
            rightImage.setBackgroundResource(iconOffRes);
        }
    }

    /**
     * Wraps one step past either end: -1 becomes the last index and pageCount becomes 0. Any other
     * value, including one further out of range, is returned unchanged.
     */
    private int wrapPage(int page) {
        if (page == -1) {
            page = launcher.getWorkspace().getPageCount() - 1;
        } else if (page == launcher.getWorkspace().getPageCount()) {
            page = 0;
        }
        return page;
    }

}
