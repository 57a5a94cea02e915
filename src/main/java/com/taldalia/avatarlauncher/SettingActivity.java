/*
 * Shows a settings menu over a blurred copy of the wallpaper, where each button closes the menu
 * after acting. When Utils.isOverLollipop holds, a button only sets a result code for the caller
 * to act on. Otherwise it acts itself by starting an activity or sending a broadcast limited to
 * this app's package. Any touch release that reaches the activity also closes it, and finish
 * always plays the exit animation.
 */
package com.taldalia.avatarlauncher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatarlauncher.theme.TaldaliaThemeActivity;
import com.taldalia.avatarlauncher.theme.util.ThemeHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import base.utils.widget.WallpaperBlur;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowStyle(getWindow());
		setContentView(R.layout.setting_activity);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 模糊背景
		Drawable blurDrawable = null;
		// The screen's pixel size is used both to locate a cached blurred image and to size a
		// fresh blur.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		String blurCachePath = WallpaperBlur.blurCachePath(this, dm.widthPixels, dm.heightPixels);
		// A cached file is used when it exists; if it fails to decode, the window keeps its
		// default background and no new blur is made.
		if(new File(blurCachePath).exists()){
			Bitmap blurBitmap = BitmapFactory.decodeFile(blurCachePath);
			if(blurBitmap != null){
				blurDrawable = new BitmapDrawable(blurBitmap);
			}
		}else{
			blurDrawable = WallpaperBlur.blurDrawable(this, WallpaperManager.getInstance(this).getDrawable(),
					dm.widthPixels, dm.heightPixels);
		}
		if (blurDrawable != null) {
			getWindow().setBackgroundDrawable(blurDrawable);
		}
		findViewById(R.id.set_deflaut_explain);
		View setDeflautBtn = findViewById(R.id.set_deflaut_button);
		setDeflautBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this, DesktopSettingActivity.class);
				SettingActivity.this.startActivity(intent);
				SettingActivity.this.finish();
			}
		});

		View themeSettingBtn = findViewById(R.id.theme_setting);
		themeSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isOverLollipop()){
					// Each button sets its own result code (21, 22, 24, 26, 27 or 28), so the
					// caller can tell which one was pressed.
					setResult(24);
				}else {
					startThemeActivity();
				}
				SettingActivity.this.finish();
			}
		});

		View shareSettingBtn = findViewById(R.id.share_setting);
		shareSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOverLollipop()) {
					setResult(27);
				} else {
					Intent shareSetIntent = new Intent("com.taldalia.avatarlauncher.action.shareselquery");
					// setPackage limits the broadcast to receivers in this app's package.
					shareSetIntent.setPackage(getPackageName());
					sendBroadcast(shareSetIntent);
				}
				SettingActivity.this.finish();
			}
		});

		View MultiappSettingBtn = findViewById(R.id.multiapp_setting);
		// The button is hidden when the feature is disabled, but its listener is still attached.
		if (LauncherUtilities.isDisabledFeature()) {
			MultiappSettingBtn.setVisibility(View.GONE);
		}
		MultiappSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isOverLollipop()){
					setResult(26);
				}else {
					Intent multiAppIntent = new Intent("com.taldalia.avater.action.gotoallmultiapp");
					multiAppIntent.setPackage(getPackageName());
					sendBroadcast(multiAppIntent);
				}
				SettingActivity.this.finish();
			}
		});
		View widgetSettingBtn = findViewById(R.id.widget_setting);
		widgetSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOverLollipop()) {
					setResult(21);
				} else {
					Intent widgetSetIntent = new Intent("com.taldalia.avatarlauncher.action.widgetselquery");
					widgetSetIntent.setPackage(getPackageName());
					sendBroadcast(widgetSetIntent);
				}
				SettingActivity.this.finish();
			}
		});
		View systemSettingBtn = findViewById(R.id.system_setting);
		systemSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOverLollipop()) {
					setResult(22);
				} else {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					SettingActivity.this.startActivity(intent);
				}
				SettingActivity.this.finish();
			}
		});
		TextView loginTv = (TextView) findViewById(R.id.login_set_title);
		// A cached user's name replaces the login title; the same check decides between the user
		// center and the login screen on click.
		if(AppGlobals.getCachedUser() != null){
			loginTv.setText(AppGlobals.getCachedUser().getName());
		}
		findViewById(R.id.login_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Utils.isOverLollipop()) {
					setResult(28);
				} else if(AppGlobals.getCachedUser()!= null) {
					AtActivityManager.userCenter(SettingActivity.this);
				}else		{
					AtActivityManager.userLogin(SettingActivity.this);
				}
				SettingActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here, so a release outside the buttons
		// closes the menu.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish so every closing path, from a button or a touch, gets no enter
		// animation and the theme exit animation.
		overridePendingTransition(0, R.anim.taldalia_theme_anim_exit);
	}
	
	private void startThemeActivity() {
		Intent intent = new Intent(this, TaldaliaThemeActivity.class);
		intent.putExtra("type", 0);
		// NEW_TASK is set because the theme screen is started as this activity finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
}
