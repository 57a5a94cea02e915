/*
 * Draws a folder's home-screen icon as one bitmap: the theme's folder image scaled to icon size,
 * with up to four of the folder's icons in a two-by-two grid over it. fromFolderInfo registers the
 * icon as a listener on its FolderInfo. After that, adding or removing an item redraws the
 * preview, and a rename changes the text. The open-folder view is built on first use and is bound
 * to the hosting Launcher's drag controller.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * The home-screen icon of a folder: small copies of its first icons over the theme's folder image,
 * with the folder's title.
 */
public class FolderIcon extends BubbleTextView implements FolderInfo.FolderInfoListener {
    private static final int PREVIEW_ITEMS = 4;
    private FolderInfo info;
    private Folder folder;

    public FolderIcon(Context context) {
        super(context);
    }

    /**
     * The info is set before refresh, which reads its contents and title. The tag lets the click
     * and drag handlers read the info back from the view.
     */
    public static FolderIcon fromFolderInfo(Context context, FolderInfo info, IconCache iconCache) {
        FolderIcon icon = new FolderIcon(context);
        icon.info = info;
        icon.setTag(info);
        info.addListener(icon);
        icon.refresh(iconCache);
        return icon;
    }

    /** The open-folder view of this icon, made and bound on first use. */
    public Folder getFolder() {
        if (folder == null) {
            // The context must be a Launcher, because the folder takes that activity's drag
            // controller.
            folder = Folder.createFolder(getContext());
            folder.setDragController(((Launcher) getContext()).getDragController());
            folder.setFolderIcon(this);
            folder.bindFolderInfo(info);
        }
        return folder;
    }

    /** Takes a dragged item (back) into the folder. */
    public void acceptDrag(DropTarget.DragObject d) {
        // The dragged info must be a ShortcutInfo. Adding it notifies the listeners, so this icon
        // redraws its own preview.
        info.addItem((ShortcutInfo) d.dragInfo);
    }

    public FolderInfo getFolderInfo() {
        return info;
    }

    public CharSequence getFolderIconTitle() {
        return info.title;
    }

    public void refresh() {
        refresh(LauncherApp.getInstance().getIconCache());
    }

    private void refresh(IconCache iconCache) {
        int size = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(Bitmap.createScaledBitmap(ThemeManager.getInstance().getFolderIcon(), size, size, true), 0, 0, null);
        ArrayList<ShortcutInfo> items = info.contents;
        // Each slot is half the icon size, inset 2 px on every side. For a 96 px icon, item i=3
        // goes to slot (48,48) and is drawn 44 px square at (50,50).
        int half = size / 2;
        for (int i = 0; i < Math.min(PREVIEW_ITEMS, items.size()); i++) {
            Bitmap icon = items.get(i).getIcon(iconCache);
            // An item without an icon leaves its slot empty, so the folder image shows through.
            if (icon != null) {
                int x = (i % 2) * half, y = (i / 2) * half;
                canvas.drawBitmap(Bitmap.createScaledBitmap(icon, half - 4, half - 4, true), x + 2, y + 2, null);
            }
        }
        // A null title is shown as empty text.
        updateTitleAndIcon(info.title == null ? "" : info.title.toString(), preview);
    }

    /** Runs the action once the view has finished its current animation. */
    public void runWhenViewAnimated(View view, Runnable action) {
        // A running animation delays the action by its whole duration, not just the time left.
        // Otherwise the action is posted to run on the view's next message-queue pass.
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            view.postDelayed(action, view.getAnimation().getDuration());
        } else {
            view.post(action);
        }
    }

    @Override
    public void onItemAdded(ShortcutInfo item) {
        refresh();
    }

    @Override
    public void onItemRemoved(ShortcutInfo item) {
        refresh();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        setText(title);
    }
}
