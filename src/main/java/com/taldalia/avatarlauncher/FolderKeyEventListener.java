package com.taldalia.avatarlauncher;

import android.view.KeyEvent;
import android.view.View;

/**
 * Keys on an icon of an open folder: Escape closes the folder; the others move the focus as usual.
 */
public class FolderKeyEventListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_UP
                && v.getContext() instanceof Launcher) {
            ((Launcher) v.getContext()).closeFolder(true);
            return true;
        }
        return false;
    }
}
