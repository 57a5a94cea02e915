/*
 * Shows a home-screen item as a single line of title under its icon, with text size, icon padding
 * and icon size all taken from the device profile. Every constructor runs init, so each instance
 * gets the same style whichever way it is inflated or built. applyFromShortcutInfo tags the view
 * with the item and fills in the title and icon through updateTitleAndIcon. Folder and transit
 * modes change only the line count or the text.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.taldalia.avatarlauncher.view.AppIconTextView;

/**
 * The icon view of a home-screen item: its icon above its title; the item is the tag.
 */
public class BubbleTextView extends AppIconTextView {
    private boolean inFolder;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors; the profile is read at construction, so a later profile
     * change does not restyle views already built.
     */
    private void init() {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setMaxLines(1);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, boolean promiseStateChanged) {
        // Resolves the item's bitmap through the icon cache, then defers to the bitmap overload.
        applyFromShortcutInfo(info, info.getIcon(iconCache), promiseStateChanged);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, Bitmap icon, boolean promiseStateChanged) {
        setTag(info);
        // A null title is shown as empty text rather than failing on toString.
        updateTitleAndIcon(info.title == null ? "" : info.title.toString(), icon);
    }

    public void updateTitleAndIcon(String title, Bitmap icon) {
        setText(title);
        // A null bitmap keeps whatever top drawable the view already had; only the text changes.
        if (icon != null) {
            int size = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
            Drawable d = new BitmapDrawable(getResources(), icon);
            // setCompoundDrawables draws each drawable at its own bounds, so without this the icon
            // would have no size; the bitmap is scaled to the profile's square icon size.
            d.setBounds(0, 0, size, size);
            setCompoundDrawables(null, d, null, null);
        }
    }

    /** Items in a folder show their titles in two lines. */
    public void setItemIsInFolder(boolean inFolder) {
        this.inFolder = inFolder;
        // Outside a folder the title goes back to one ellipsized line.
        setMaxLines(inFolder ? 2 : 1);
    }

    /** The parked copy in the transit row shows no title. */
    public void prepareForTransit() {
        setText("");
    }
}
