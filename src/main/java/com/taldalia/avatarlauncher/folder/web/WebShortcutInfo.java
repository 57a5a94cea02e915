/*
 * A recommended web shortcut that can be saved to the launcher database. onAddToDatabase writes
 * the icon URI and the component's package field, which loadWebApps fills with the URL, and notes
 * whether an icon existed at save time. If an icon arrives later, setIcon has
 * AppConfig.moveItemInDatabase rewrite the item at its current position.
 */
package com.taldalia.avatarlauncher.folder.web;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.taldalia.avatarlauncher.AppConfig;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.folder.moreApp.RecommendShortcutInfo;

public class WebShortcutInfo extends RecommendShortcutInfo {
    
    private boolean hasIcon = true;

	public WebShortcutInfo(Context context) {
		super(context);
		customIcon = true;
	}
	
	@Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put("uri", uri);
        values.put("intent", intent.getComponent().getPackageName());
        if (mIcon == null) {
        	hasIcon = false;
        } else {
        	hasIcon = true;
        }
    }
	
	@Override
	public void setIcon(Bitmap b) {
		super.setIcon(b);
		
		// The rewrite happens only when an icon arrives for an item that was saved without one.
		if (b != null) {
			if (!hasIcon) {
				AppConfig.moveItemInDatabase(LauncherApp.getInstance().getContext(), this, this.container, this.screenId, this.cellX, this.cellY);
			}
		}
	}

}
