/*
 * Plays one card video on a full page. onCreate reads the url and title extras and wires an
 * IjkVideoView to a VideoMediaController. startPlayback then plays at once on Wi-Fi, or first asks
 * through a non-cancelable dialog. Screen rotation has two sources that share the isLandscape,
 * orientationChanging and forced* flags: a manual toggle (the controller's fullscreen callback and
 * the back key, both through setLandscape) and a sensor listener that starts only once playback
 * begins. Each configuration change swaps the window's fullscreen flags and the toolbar. The home
 * button, a right fling or declining the dialog closes the page, and finish releases the player.
 */
package com.taldalia.avatar.cardpool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import base.utils.NetworkUtils;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.videoplayer.widget.media.IjkVideoView;
import com.taldalia.avatar.videoplayer.widget.media.MediaPlayerCallbacks;
import com.taldalia.avatar.videoplayer.widget.media.VideoMediaController;
import com.umeng.analytics.MobclickAgent;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CardVideoPlayerActivity extends Activity implements
		android.view.GestureDetector.OnGestureListener, View.OnTouchListener {

	private IjkVideoView videoView;
	private VideoMediaController mediaController;
	private View loadingView;
	private String videoUrl;
	private String videoTitle = null;
	GestureDetector gestureDetector;
	private RelativeLayout toolbarLayout;
	private ImageButton homeButton;
	private ImageButton favButton;
	private ImageButton shareButton;
	private OrientationEventListener orientationListener;
	private boolean isLandscape = false;
	/**
	 * Set true by setLandscape; while true, the sensor listener requests no orientation and only
	 * clears the flag once the device angle matches the forced orientation.
	 */
	private boolean orientationChanging = false;
	/**
	 * Cleared by a manual switch to landscape and set true again when the sensor confirms
	 * landscape; forcedPortrait below mirrors this for portrait.
	 */
	private boolean forcedLandscape = true;
	private boolean forcedPortrait = true;

	private MediaPlayerCallbacks.OnFullscreenToggleListener orientationCallback = new MediaPlayerCallbacks.OnFullscreenToggleListener() {
		@Override
		public void onFullscreenToggle() {
			// setLandscape takes the current state and flips it, so a portrait request passes
			// false and switches to landscape.
			setLandscape(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	};

	/**
	 * The favourite and share buttons are hidden but still get listeners; all three buttons depend
	 * on the toolbar ids in activity_card_video_player.
	 */
	private void initViews() {
		loadingView = findViewById(R.id.loading);
		toolbarLayout = (RelativeLayout) findViewById(R.id.webBtnLayout);
		homeButton = (ImageButton) findViewById(R.id.homeBtn);
		favButton = (ImageButton) findViewById(R.id.favBtn);
		shareButton = (ImageButton) findViewById(R.id.shareBtn);
		favButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AtActivityManager.openBrowserAlbumInfo(CardVideoPlayerActivity.this, "favor", createShareItem());
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AtActivityManager.openBrowserAlbumInfo(CardVideoPlayerActivity.this, "share", createShareItem());
			}
		});

		gestureDetector = new GestureDetector(this, this);
		// Touches on the whole layout are fed to the GestureDetector so that onFling can detect
		// the right-swipe close.
		findViewById(R.id.whole_layout).setOnTouchListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_video_player);
		Bundle extras = getIntent().getExtras();
		videoUrl = extras.getString("url");
		videoTitle = extras.getString("titleFromItem", null);
		// A non-empty url and a non-null title are both required; an empty title string is
		// accepted. On failure no player is built, so videoView stays null.
		if (videoUrl == null || videoUrl.isEmpty() || videoTitle == null) {
			finish();
		} else {
			initViews();
			mediaController = new VideoMediaController(this);
			mediaController.setMediaPlayerCallback(orientationCallback);
			videoView = (IjkVideoView) findViewById(R.id.video_view);
			videoView.setMediaController(mediaController);
			videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					// The loading view stays up until the first video frame renders; returning
					// false leaves the event unhandled for any other listener.
					if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						videoView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
					return false;
				}
			});
			startPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!videoView.isPlaying()) {
			mediaController.refreshState();
			videoView.start();
		}
		// The orientation listener exists only after playback has begun, which can be later than
		// this call when the Wi-Fi dialog is still open.
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		videoView.pause();
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	public void finish() {
		// 参数无效时在创建播放器之前就会关闭页面
		if (videoView != null) {
			videoView.releasePlayer();
		}
		super.finish();
		// Passing 0 as the enter animation and at_menu_right_out as the exit animation makes the
		// page slide out to the right.
		overridePendingTransition(0, R.anim.at_menu_right_out);
	}

	@Override
	public void onBackPressed() {
		// Only an exact SCREEN_ORIENTATION_LANDSCAPE request is intercepted: back first returns to
		// portrait, and a second back leaves the page.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setLandscape(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateUiForOrientation(newConfig.orientation);
	}

	private void startPlayback() {
		// Off Wi-Fi, nothing loads until the user confirms; Continue starts playback and the
		// sensor listener, and Cancel finishes the page.
		if (!NetworkUtils.isWifi(this)) {
			showWifiDialog(this, AlertDialog.THEME_HOLO_LIGHT, false,
					this.getString(R.string.at_safety_tips),
					this.getString(R.string.cardpool_no_wifi_hint),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							videoView.setVideoPath(videoUrl);
							videoView.start();
							startOrientationListener();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			videoView.setVideoPath(videoUrl);
			videoView.start();
			startOrientationListener();
		}
	}

	private void showWifiDialog(final Context c, int style, boolean cancelable,
								String title, String msg, DialogInterface.OnClickListener okListener,
								DialogInterface.OnClickListener cancelListener) {
		// The caller passes cancelable false, so the dialog can be closed only through one of its
		// two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(c, style);
		builder.setTitle(title).setMessage(msg)
				.setNegativeButton(R.string.cardpool_cancel, cancelListener)
				.setPositiveButton(R.string.cardpool_continue_play, okListener)
				.setCancelable(cancelable).show();
	}

	/**
	 * 监听屏幕旋转，根据传感器角度切换横竖屏
	 */
	private void startOrientationListener(){
		orientationListener = new OrientationEventListener(CardVideoPlayerActivity.this){
			@Override
			public void onOrientationChanged(int orientation) {
				// Angles 0–45, 315–359 and 135–225 count as portrait (upright or upside down).
				// ORIENTATION_UNKNOWN (-1, device flat) fits neither range and is ignored.
				if(orientation>=0&&orientation<=45||orientation>=315||orientation>=135&&orientation<=225){
					if(orientationChanging){
						// After a manual switch to portrait (isLandscape false), the manual lock
						// clears as soon as the device is held upright.
						if(!isLandscape||forcedLandscape){
							forcedPortrait = true;
							orientationChanging = false;
							isLandscape = false;
						}
					}else {
						// With no manual lock, a device turned upright while the screen is in
						// landscape returns it to portrait.
						if(isLandscape){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							isLandscape = false;
							orientationChanging = false;
						}
					}
				}else if(orientation>45&&orientation<135||orientation>225&&orientation<315){
					if(orientationChanging){
						// After a manual switch to landscape, the lock clears only once the device
						// is actually turned sideways, so holding it upright keeps the forced
						// landscape.
						if(isLandscape||forcedPortrait){
							forcedLandscape = true;
							orientationChanging = false;
							isLandscape = true;
						}
					}else {
						if(!isLandscape){
							// For example, 270 requests LANDSCAPE and 90 requests
							// REVERSE_LANDSCAPE, so the picture follows the side the device is
							// turned to.
							if(orientation>225&&orientation<315){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}else {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
							isLandscape = true;
							orientationChanging = false;
						}
					}
				}
			}
		};
		orientationListener.enable();
	}

	private void setLandscape(boolean landscape) {
		// The flag makes the sensor listener hold the orientation requested here until the device
		// angle agrees with it.
		orientationChanging = true;
		isLandscape = landscape;
		if (!isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isLandscape = true;
			forcedLandscape = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isLandscape = false;
			forcedPortrait = false;
		}
	}

	private void updateUiForOrientation(int orientation) {
		// In portrait, visibility 0 restores the system bars and the toolbar comes back.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(0);
			toolbarLayout.setVisibility(View.VISIBLE);
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			// Before KitKat only the navigation bar can be hidden, and it returns on the next
			// touch. From KitKat on, sticky immersive mode keeps both bars hidden and shows them
			// only briefly after a swipe.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
			toolbarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Packs the title and url into a "web" item for the favourite and share actions.
	 */
	private AtItem createShareItem() {
		AtItem item = new AtItem();
		item.setTitle(videoTitle);
		item.setSource(videoUrl);
		item.setType("web");
		return item;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the GestureDetector keep tracking the gesture, which it
		// needs in order to report onFling.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 右滑关闭页面
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 右滑
		if (e2.getRawX() - e1.getRawX() > 200) {
			// For example, a move from x=100 to x=350 (dx 250) with dy 40 and velocityX 900 px/s
			// closes the page; the same move at 400 px/s does not. The fling is never reported as
			// consumed.
			if (Math.abs(e2.getRawY() - e1.getRawY()) < 200
					&& velocityX > 500) {
				// 上下滑动幅度较小且横向速度足够时关闭
				CardVideoPlayerActivity.this.finish();
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The result is true on down, so the layout keeps getting the rest of the touch sequence.
		return gestureDetector.onTouchEvent(event);
	}
}
