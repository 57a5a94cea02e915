package com.taldalia.avatarlauncher;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The container of a cell layout's item views (CellLayout.getShortcutsAndWidgets): a folder
 * page's or the clone panel's icons are its children.
 */
public abstract class FolderPageContainer extends ViewGroup {
    public FolderPageContainer(Context context) {
        super(context);
    }
}
