/*
 * Shows one swipeable weather page per saved city and keeps a ViewPager, its page indicator and
 * the shared WeatherManager singleton in step. On creation it registers a change listener on the
 * manager, then runs a consent prompt and a location-permission check. Once permission is granted
 * it locates the device, reusing a fix under an hour old, turns the coordinates into a city key
 * over HTTP and saves that city through the manager. Manager callbacks drive page selection, the
 * indicator and a progress dialog, which the location path also uses. onDestroy unregisters the
 * callbacks, saves the manager state and nulls the manager field.
 */
package com.taldalia.avatar.weather;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.location.LocationCallback;
import base.utils.location.LocationInfo;
import base.utils.location.LocationManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.weather.Location;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ScreenLockManager;
import com.taldalia.avatar.utils.SystemIntents;
import com.taldalia.avatar.weather.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 天气界面
 */
public class WeatherActivity extends FragmentActivity {
	/**
	 * Each instance of this activity holds its own views and adapter for the listener to work on.
	 */
	private ViewPager mViewPager = null;
	private WeatherPagerAdapter mFragAdapter = null;
	private ViewPagerIndicator mViewPagerIndicator = null;
	private WeatherManager mWeatherManager = null;

	/**
	 * Set whenever a manager callback has already chosen the page, so the next onResume skips its
	 * jump to the located city once and then clears the flag.
	 */
	private boolean updateCurrentItem = false;

	/**
	 * Reacts to manager changes by action code. Actions 0 and 5 select the manager's current page
	 * and reset the indicator. Actions 1 and 6 do the same and also show a loading dialog. Action
	 * 2 closes that dialog. Action 4 acts like 5 only when at least one city exists; otherwise it
	 * opens the city picker. Action 7 queues a refresh of the next city.
	 */
	private WeatherChangeListener mModifyListener = new WeatherChangeListener() {
		@Override
		public void onModify(int action, String key) {
			// Runs before any setCurrentItem so the pager's page count already matches the
			// manager's city count.
			mFragAdapter.notifyDataSetChanged();
			switch (action) {
				case 0:
					mViewPager.setCurrentItem(mWeatherManager.getCurrentIndex());
					updateCurrentItem = true;
					mViewPagerIndicator.setPages(mWeatherManager.getCityCount(),
							mWeatherManager.getCurrentIndex());
					break;
				case 1:
				case 6:
					mViewPager.setCurrentItem(mWeatherManager.getCurrentIndex());
					updateCurrentItem = true;
					mViewPagerIndicator.setPages(mWeatherManager.getCityCount(),
							mWeatherManager.getCurrentIndex());
					mFragAdapter.notifyDataSetChanged();
					// Replaces the shared dialog field; a later action 2, action 7 or
					// onNetworkError cancels whichever dialog is current.
					dialog = new ProgressDialog(WeatherActivity.this);
					dialog.setMessage(getString(R.string.at_weather_loading));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				case 2:
					if (dialog != null) {
						dialog.cancel();
					}
					break;
				case 4:
					if (checkNumOfCurFragments()) {
						mViewPager.setCurrentItem(mWeatherManager.getCurrentIndex());
						updateCurrentItem = true;
						mViewPagerIndicator.setPages(mWeatherManager.getCityCount(),
								mWeatherManager.getCurrentIndex());
						mFragAdapter.notifyDataSetChanged();
					}
					break;
				case 5:
					mViewPager.setCurrentItem(mWeatherManager.getCurrentIndex());
					updateCurrentItem = true;
					mViewPagerIndicator.setPages(mWeatherManager.getCityCount(),
							mWeatherManager.getCurrentIndex());
					mFragAdapter.notifyDataSetChanged();
					break;
				case 7:
					// 更新下一个城市，跳过当前页
					String nextKey;
					// With no key the chain starts at index 0. Otherwise it takes the city after
					// the key and steps over the current page. Example: key at index 2 with
					// current index 3 gives 3, which matches the current page, so index 4 is
					// refreshed. A null key from getCityKey stops the chain.
					if (key == null) {
						nextKey = mWeatherManager.getCityKey(0);
					} else {
						int index = mWeatherManager.indexOfCity(key) + 1;
						if (index == mWeatherManager.getCurrentIndex()) {
							index++;
						}
						nextKey = mWeatherManager.getCityKey(index);
					}
					if (nextKey != null) {
						final String cityKey = nextKey;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The refresh runs 250 ms later, after onDestroy may have nulled
								// the manager, so it is checked again here.
								if(mWeatherManager != null){
									mWeatherManager.updateWeather(cityKey, true, null);
								}
							}
						}, 250);
					}
					if (dialog != null) {
						dialog.cancel();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onNetworkError() {
			if (dialog != null) {
				dialog.cancel();
			}
			mWeatherManager.showToast(R.string.at_weather_unnetwork);
		}
	};
	private Handler mHandler;
	private boolean isFirstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// On Lollipop and later, content is drawn behind transparent status and navigation bars so
		// the wallpaper fills the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.weather_activity_main);

		// Taken with the application context because the singleton outlives this activity.
		mWeatherManager = WeatherManager.getInstance(getApplicationContext());
		mWeatherManager.addListener(mModifyListener);

		setBackground();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		mHandler = new Handler();
		// Lets the first onResume skip the empty-city permission recheck, because checkPermission
		// below already starts that flow.
		isFirstStart = true;

		mFragAdapter = new WeatherPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mFragAdapter);
		checkPermission();

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Passes a fractional position for smooth indicator motion. For example, page 1
				// scrolled 40% toward page 2 gives 1.4.
				mViewPagerIndicator.setCurrentItem(arg0 + arg1);
			}

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Each scroll-state change writes the pager's page back as the manager's current
				// index.
				int index = mViewPager.getCurrentItem();
				mWeatherManager.setCurrentIndex(index);
			}
		});

		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeatherActivity.this, WeatherMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.at_menu_left_in,
						R.anim.at_menu_left_out);
			}
		});

		findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nine is the city limit; at nine a toast is shown instead of the city picker.
				if (mWeatherManager.getCityCount() == 9) {
					mWeatherManager.showToast(R.string.at_weather_max_cities);
				} else {
					Intent intent = new Intent();
					intent.setClass(WeatherActivity.this, Popular_cities.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds one WeatherFragment per city and passes the city key under "Key". Returning
	 * POSITION_NONE makes every notifyDataSetChanged re-instantiate the pages.
	 * FragmentPagerAdapter then reuses existing fragments by position, so instantiateItem rebinds
	 * each fragment to the key now at its position.
	 */
	private class WeatherPagerAdapter extends FragmentPagerAdapter {
		public WeatherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new WeatherFragment();
			Bundle data = new Bundle();
			data.putString("Key",
					mWeatherManager.getCityKey(position));
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			return mWeatherManager.getCityCount();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			WeatherFragment fragment = (WeatherFragment) super.instantiateItem(
					container, position);
            fragment.updateKey(mWeatherManager.getCityKey(position));
			return fragment;
		}
	}

	// 动态获取运行时权限定位(授予权限)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 1 matches the one sent from checkLocPermission. If the user denies, the
		// existing cities are shown, or the city picker opens when there are none.
		switch (requestCode) {
			case 1:
				if (permissions.length > 0 && grantResults.length > 0
						&& permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startLocating();
					} else {
						checkNumOfCurFragments();
						initView();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
		}
	}

	private ProgressDialog dialog;
	@Override
	protected void onResume() {
		super.onResume();
		if (updateCurrentItem) {
			updateCurrentItem = false;
		} else {
			// Without a pending page choice, the pager jumps to the located city's page;
			// indexOfCity returns -1 when that city isn't saved, and nothing changes.
			int index = mWeatherManager.indexOfCity(mWeatherManager
					.getLocationKey());
			if (index != -1) {
				mViewPager.setCurrentItem(index);
				mFragAdapter.notifyDataSetChanged();
			}
		}

		// After the first resume, returning with no cities restarts the location-permission flow.
		if (isFirstStart == true) {
			isFirstStart = false;
		} else if (mWeatherManager.getCityCount() == 0) {
			checkLocPermission();
		}
		ScreenLockManager.addLockScreenFlags(getWindow());

		MobclickAgent.onPageStart(AppGlobals.weatherName);
		MobclickAgent.onResume(this);
		mWeatherManager.markUpdateTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppGlobals.weatherName);
		MobclickAgent.onPause(this);
		mWeatherManager.onLocationChanged("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWeatherManager.removeListener(mModifyListener);
		LocationManager.getInstance().removeListener(locationListener);
		LocationManager.getInstance().stop();
		mWeatherManager.saveState();
		// The delayed refresh and the location response handler check for this null before
		// touching the manager.
		mWeatherManager = null;
		ScreenLockManager.getInstance().removeWindow(getWindow());
	}

	private void setBackground() {
		ImageView bgImage = (ImageView) findViewById(R.id.wallpaper_id);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		// The screen size is used to size the wallpaper bitmap; a null bitmap leaves the layout's
		// own image in place.
		wm.getDefaultDisplay().getSize(outSize);
		Bitmap bm = NetworkUtils.getWallpaperBitmap(this, bgImage, outSize.x,
				outSize.y);
		if (bm != null) {
			bgImage.setImageBitmap(bm);
		}
		ScreenLockManager.getInstance().addWindow(getWindow());
	}

	private void initView() {
		// Selects a page only when cities exist and the current index isn't -1.
		if (mWeatherManager.getCityCount() != 0) {
			if (mWeatherManager.getCurrentIndex() != -1) {
				mViewPager.setCurrentItem(mWeatherManager.getCurrentIndex());
				mViewPagerIndicator.setPages(mWeatherManager.getCityCount(),
						mWeatherManager.getCurrentIndex());
			}
		}
	}

	/**
	 * Opens the city picker and returns false when no city is saved; callers go on only on true.
	 */
	private boolean checkNumOfCurFragments() {
		if (mWeatherManager.getCityCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, Popular_cities.class);
			startActivity(intent);
			return false;
		}
		return true;
	}

	private void checkPermission() {
		// Location checks start only after the prompt is accepted; rejecting it closes the
		// activity.
		if (!AtController.isAgreedPrompt()) {
			AtController.showPromptDialog(this, new AtController.PromptDialogClickListener() {
				@Override
				public void onClickConfirm() {
					checkLocPermission();
				}

				@Override
				public void onClickReject() {
					finish();
				}
			});
		} else {
			checkLocPermission();
		}
	}

	//检查定位权限
	private void checkLocPermission() {
		if (Utils.checkLocPermission(this)) {
			startLocating();
		} else {
			// While the permission request is pending, initView shows the cities already saved.
			Utils.doLocPremissionQuery(this, 1);
			initView();
		}
	}

	//开始经纬度定位
	private void startLocating() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.at_weather_loc_ing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		LocationInfo info = LocationManager.getInstance().getInfo();
		long now = System.currentTimeMillis();
		// 一小时内的缓存定位直接使用
		if (now - info.timestamp <= 60 * 60 * 1000 && now >= info.timestamp) {
			dealLocation(info, true);
		} else {
			LocationManager.getInstance().addListener(locationListener);
			LocationManager.getInstance().start();
		}
	}

	/**
	 * One-shot callback: the first fix or error unregisters it and stops location updates.
	 */
	private LocationCallback locationListener = new LocationCallback() {

		@Override
		public void onLocation(LocationInfo info) {
			LocationManager.getInstance().removeListener(this);
			LocationManager.getInstance().stop();
			dealLocation(info, false);
		}

		@Override
		public void onError(int errorCode, String msg) {
			dialog.cancel();
			//定位失败，显示原页面
			initView();
			//提示用户打开网络
			gotoNetworkSysSetting();
			LocationManager.getInstance().removeListener(this);
			LocationManager.getInstance().stop();
		}
	};

	private void dealLocation(final LocationInfo info, final boolean silent) {
		// Latitude and longitude fill the q parameter as "lat,lon".
		String locationUrl = String
				.format(WeatherApi.host() + "/locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=YOUR_API_KEY&language=zh&partner=examplepartner",
						info.latitude, info.longitude);
		AtApiUtils.get(locationUrl, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleLocationJson(response);
			}

			public void handleLocationJson(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					Location gsonModel = gson.fromJson(jsonObject.toString(),
							Location.class);
					// An empty key from the response counts as a location failure, the same as a
					// bad reply or an HTTP error.
					if (!StringUtils.isEmpty(gsonModel.getKey())) {
						String key = gsonModel.getKey(), name = gsonModel
								.getLocalizedName();
						dialog.cancel();
						mWeatherManager.saveLocationCity(key, name, true);
						if (!silent) {
							// Only a fresh fix shows the success toast; a reused cached fix stays
							// silent.
							mWeatherManager.showToast(R.string.at_weather_loc_suc);
						}
						initView();
					} else {
						dialog.cancel();
						//定位失败，显示原页面
						initView();
						//提示用户打开网络
						gotoNetworkSysSetting();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.cancel();
					// The response may arrive after onDestroy has nulled the manager, so the view
					// and dialog fallback is skipped then.
					if (mWeatherManager != null) {
						//定位失败，显示原页面
						initView();
						//提示用户打开网络
						gotoNetworkSysSetting();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialog.cancel();
				//定位失败，显示原页面
				initView();
				//提示用户打开网络
				gotoNetworkSysSetting();
			}
		}, "locTag", 1);
	}

	//提示用户打开网络
	private void gotoNetworkSysSetting() {
		// Both buttons run checkNumOfCurFragments, so with no cities the picker opens; the first
		// listener also opens system settings.
		NetworkUtils.showDialog(this, false,
				getString(R.string.at_weather_unnetwork),
				getString(R.string.at_no_work_by_network),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkNumOfCurFragments();
						SystemIntents.openSettings(WeatherActivity.this);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkNumOfCurFragments();
					}
				});
	}

}
