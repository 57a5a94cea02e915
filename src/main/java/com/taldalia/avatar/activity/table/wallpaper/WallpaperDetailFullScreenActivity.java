/*
 * Shows one wallpaper full screen from the URL in the intent extra wallpaperUrlForFullScreen, with
 * a back button that finishes the activity. onCreate hides the action bar when there is one, then
 * sets the layout, finds the views, wires the button and starts the image load. It switches the
 * window to full screen last.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.BaseActivity;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;

public class WallpaperDetailFullScreenActivity extends BaseActivity
{
	private ImageButton mIbtnBackWallpaperFullScreen;
	private TableNetworkImageViewForRecyclerView nNwivWallpaperFullScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// getActionBar() returns null when the theme has no action bar, so it is checked before
		// hiding.
		if(getActionBar() != null)
		{
			getActionBar().hide();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tlt_activity_wallpaper_detail_full_screen);

		// initial view on screen
		initView();

		// initial event on screen
		initEvent();

		// full screen
		fullscreen(true);
	}

	private void initView()
	{
		// get view by id
		mIbtnBackWallpaperFullScreen = (ImageButton) findViewById(R.id.ibtn_activity_wallpaper_detail_full_screen_back);
		nNwivWallpaperFullScreen = (TableNetworkImageViewForRecyclerView) findViewById(R.id.nwiv_activity_wallpaper_deail_full_screen_pic);
	}

	private void initEvent()
	{
		// set click event for btn will finish this activity
		mIbtnBackWallpaperFullScreen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// get image url from intent
		String imageUrl = getIntent().getStringExtra("wallpaperUrlForFullScreen");

		// set image url for view
		nNwivWallpaperFullScreen.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
	}

	// set full screen 
	private void fullscreen(boolean enable)  
	{  
		// With true, sets FLAG_FULLSCREEN through the window attributes and lets the layout extend
		// past the screen edges; with false, clears both flags. onCreate only passes true.
		if (enable)   
		{  
			WindowManager.LayoutParams lp = getWindow().getAttributes();  
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
			getWindow().setAttributes(lp);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
		}   
		else   
		{  
			WindowManager.LayoutParams attr = getWindow().getAttributes();  
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			getWindow().setAttributes(attr);  
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
		}  
	}
}
