/*
 * Holds a folder's shortcuts and title, and tells every registered listener, such as its
 * home-screen icon, after each add, removal or rename.
 */
package com.taldalia.avatarlauncher;

import java.util.ArrayList;

/**
 * A folder on the home screen and the shortcuts in it (whose container is this folder's id).
 */
public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
    public String folderType;
    private final ArrayList<FolderInfoListener> listeners = new ArrayList<FolderInfoListener>();

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }

    public void addItem(ShortcutInfo item) {
        contents.add(item);
        // The loop walks a copy of the listener list, so a callback can register another listener
        // without breaking the iteration.
        for (FolderInfoListener l : new ArrayList<FolderInfoListener>(listeners)) {
            l.onItemAdded(item);
        }
    }

    public void removeItem(ShortcutInfo item) {
        // Listeners are told even when the item was not in the folder.
        contents.remove(item);
        for (FolderInfoListener l : new ArrayList<FolderInfoListener>(listeners)) {
            l.onItemRemoved(item);
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        for (FolderInfoListener l : new ArrayList<FolderInfoListener>(listeners)) {
            l.onTitleChanged(title);
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per change.
     */
    public void addListener(FolderInfoListener listener) {
        listeners.add(listener);
    }

    public interface FolderInfoListener {
        void onItemAdded(ShortcutInfo item);

        void onItemRemoved(ShortcutInfo item);

        void onTitleChanged(CharSequence title);
    }
}
