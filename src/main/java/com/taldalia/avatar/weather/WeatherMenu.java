/*
 * Shows the saved cities in a drag-sortable list. Each row has the city name, a tinted
 * current-weather icon and the first daily forecast's min–max temperature. Dragging a row calls
 * weatherManager.moveCity, a row's delete button calls removeCity, and the add button opens
 * Popular_cities unless nine cities are already saved. A listener registered with WeatherManager
 * redraws the list on every change. When the change type is 4, the listener also sends the user to
 * Popular_cities once no cities remain. The menu closes when a touch reaches the activity or on a
 * fast leftward fling over the list or layout.
 */
package com.taldalia.avatar.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.weather.Forecast;
import com.taldalia.avatar.models.weather.MyWeatherInfo;
import com.taldalia.avatar.utils.TintUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class WeatherMenu extends Activity implements OnGestureListener,
		OnTouchListener {

	private MenuAdapter adapter;
	private GestureDetector gestureDetector;
	private int touchSlop;
	private WeatherManager weatherManager;
	/**
	 * On every change the adapter is told its data changed, so getCount and getView re-read the
	 * city list from weatherManager. Only type 4 also runs the empty-list check.
	 */
	private WeatherChangeListener listener = new WeatherChangeListener() {
		@Override
		public void onModify(int type, String key) {
			adapter.notifyDataSetChanged();
			switch (type) {
			case 4:
				hasCities();
				break;
			default:
				break;
			}
		}

		@Override
		public void onNetworkError() {

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the framework throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// From Lollipop on, the content is laid out behind transparent status and navigation bars.
		// The bottom spacer below therefore reserves the navigation bar's height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 透明状态栏
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		this.setContentView(R.layout.weather_menu);
		weatherManager = WeatherManager.getInstance(this.getApplicationContext());
		// This registration is undone in finish() and again in onDestroy().
		weatherManager.addListener(listener);
		adapter = new MenuAdapter(this);
		gestureDetector = new GestureDetector(this, this);
		touchSlop = ViewConfiguration.get(this.getApplicationContext()).getScaledTouchSlop();

		DragSortListView dragSortListView = (DragSortListView) this.findViewById(R.id.menu_listView);
		// The controller is both the float-view manager and the list's touch listener, so every
		// touch on the list also reaches gestureDetector (see createFloatViewManager).
		DragSortController mydsc = this.createFloatViewManager(dragSortListView);
		dragSortListView.setFloatViewManager(mydsc);
		dragSortListView.setOnTouchListener(mydsc);
		dragSortListView.setDragEnabled(true);
		dragSortListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Dropping a row back where it started does not call moveCity.
				if (from!=to) weatherManager.moveCity(from, to);
			}
		});

		dragSortListView.setAdapter(adapter);
		// 底部留出导航栏的高度
		LinearLayout bottomSpace = (LinearLayout)findViewById(R.id.at_weather_menu_bottom_space);
		LayoutParams layoutParams = bottomSpace.getLayoutParams();
		layoutParams.height = getNavigationBarHeight(this);
		bottomSpace.setLayoutParams(layoutParams);

		findViewById(R.id.add_city).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The cap is nine cities. At nine, a toast is shown and the picker is not opened.
				if (weatherManager.getCityCount() == 9) {
					weatherManager.showToast(R.string.at_weather_max_cities);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(WeatherMenu.this, Popular_cities.class);
				startActivity(intent);
				// The menu closes after starting the picker, which also removes the change
				// listener in finish().
				WeatherMenu.this.finish();
			}
		});

		// Touches on the root layout are fed to gestureDetector, so a fling there can close the
		// menu.
		findViewById(R.id.layout).setOnTouchListener(this);
	}

	/**
	 * Every closing path comes through here, so the listener is removed as soon as the menu
	 * closes, whichever way it closes.
	 */
	@Override
	public void finish() {
		super.finish();
		weatherManager.removeListener(listener);
	}

	@Override
	protected void onDestroy() {
		weatherManager.removeListener(listener);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event that reaches the activity, one no view consumed, closes the menu with
		// the slide-out animation.
		this.finish();
		this.overridePendingTransition(R.anim.at_menu_left_in,
				R.anim.at_menu_left_out);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AppGlobals.weatherManagerName);
		MobclickAgent.onResume(this);
		weatherManager.markUpdateTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppGlobals.weatherManagerName);
		MobclickAgent.onPause(this);
	}

	private class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public MenuAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count is read live from weatherManager, so the list tracks additions,
			// removals and moves after notifyDataSetChanged.
			return weatherManager.getCityCount();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. The holder is built once per inflated view and reused through its
			// tag, so every field below must be set on each bind.
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.weather_menu_item, parent, false);
				holder = new ViewHolder();
				holder.cityName = (TextView) convertView
						.findViewById(R.id.menu_cityName);
				holder.weatherIcon = (ImageView) convertView
						.findViewById(R.id.menu_weatherIcon);
				holder.positioningIcon = (ImageView) convertView.findViewById(R.id.icon_positioning);
				holder.minToMax = (TextView) convertView.findViewById(R.id.menu_minToMax);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position maps to a city key through weatherManager, which is also the order that
			// moveCity changes.
			final String cityKey = weatherManager.getCityKey(position);
			final MyWeatherInfo weatherInfo = weatherManager
					.getWeatherInfo(cityKey);

			holder.cityName.setText(weatherInfo.getCityName());
			if (weatherInfo.getCurrentWeather() != null) {
				// The icon file name is the current weather's icon value plus ".png", loaded from
				// the assets folder weatherImg.
				String iconStr = weatherInfo.getCurrentWeather().getWeatherIcon() + ".png";
				BitmapDrawable bmpDraw = new BitmapDrawable(loadWeatherIcon(iconStr));
				// The city whose key equals the location key gets the 0xFF03BED4 tint, and every
				// other city gets 0xFF505050.
				if (cityKey.equals(weatherManager.getLocationKey())) {
					holder.weatherIcon.setImageDrawable(TintUtils.tint(bmpDraw, 0xFF03BED4));
				}
				else {
					holder.weatherIcon.setImageDrawable(TintUtils.tint(bmpDraw, 0xFF505050));
				}
			} else {
				// Clears any icon left from the recycled row when there is no current weather.
				holder.weatherIcon.setImageBitmap(null);
			}

			if (weatherInfo.getForecastWeather() != null) {
				// Only the first daily forecast is shown. For a minimum of 12 and a maximum of 20
				// the text reads "12°～20°".
				Forecast forecastInfo = weatherInfo.getForecastWeather().getDailyForecasts().get(0);
				String temp;
				temp = String.valueOf(forecastInfo.getTemperature().getMinimum().getIntValue())+"°～"+
						String.valueOf(forecastInfo.getTemperature().getMaximum().getIntValue())+"°";
				holder.minToMax.setText(temp);
			} else {
				holder.minToMax.setText(null);
			}

			// The location city shows the positioning icon, hides its delete button and uses the
			// highlight color, so it cannot be removed from this list.
			if (cityKey.equals(weatherManager.getLocationKey())) {
				holder.positioningIcon.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.cityName.setTextColor(getResources().getColor(R.color.at_highlight));
				holder.minToMax.setTextColor(getResources().getColor(R.color.at_highlight));
			} else {
				holder.positioningIcon.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.cityName.setTextColor(getResources().getColor(R.color.at_gray_normal));
				holder.minToMax.setTextColor(getResources().getColor(R.color.at_gray_normal));
			}
			// The listener is reattached on every bind, so a recycled row deletes the city it
			// currently shows, not the one it was first built for.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					weatherManager.removeCity(cityKey);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView cityName;
			ImageView weatherIcon;
			ImageView positioningIcon;
			TextView minToMax;
			ImageView deleteButton;
		}
	}
	/**
	 * Returns null when the asset cannot be opened, after logging the exception.
	 */
	private Bitmap loadWeatherIcon(String imageName) {
		AssetManager am = getResources().getAssets();
		Bitmap bm = null;
		try {
			InputStream is = am.open("weatherImg/" + imageName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e) {
			Log.i("aaa", "" + e);
		}
		return bm;
	}
	/**
	 * Returns false, and replaces this menu with Popular_cities, once the city count reaches zero.
	 * Otherwise it returns true.
	 */
	private boolean hasCities() {
		if (this.weatherManager.getCityCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, Popular_cities.class);
			startActivity(intent);
			this.finish();
			return false;
		}
		return true;
	}

	private DragSortController createFloatViewManager(DragSortListView dragSortListView) {
		// Each touch goes to gestureDetector first and is then handled as a normal drag-sort
		// touch, so a fling over the list can close the menu without disturbing dragging.
		DragSortController mFloatViewManager = new DragSortController(dragSortListView) {
			@Override
			 public boolean onTouch(View v, MotionEvent ev) {
				WeatherMenu.this.gestureDetector.onTouchEvent(ev);
				return super.onTouch(v, ev);
			 }
		};
		mFloatViewManager.c(R.id.menu_item_layout);
		mFloatViewManager.a(true);
		mFloatViewManager.g(Color.parseColor("#7FB4B4B4"));
		mFloatViewManager.a(2);
		return mFloatViewManager;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false means a down event on the layout is reported as not consumed by onTouch.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Either event can be null, and a fling without both positions is ignored.
		if (e1 == null || e2 == null) {
			return false;
		}

		// A leftward fling closes the menu: the finger must travel more than touchSlop to the left
		// and move faster than 3000 px/s leftward. For example, a move from x=500 to x=300 with
		// slop 24 gives 200 > 24, and a velocity of -4000 < -3000, so the menu closes.
		if (e1.getRawX() - e2.getRawX() > touchSlop && velocityX < -3000) {
			this.finish();
			this.overridePendingTransition(R.anim.at_menu_left_in,
					R.anim.at_menu_left_out);
		}
		// Always returns false, so the fling never counts as consumed and the drag-sort handling
		// still sees the event.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}

	/**
	 * Gets the full screen height through getRealMetrics, called by reflection, and subtracts the
	 * usable height from getSize. For example, 1920 real minus 1794 usable gives 126. If the
	 * reflective call throws, the result stays 0.
	 */
	private int getNavigationBarHeight(Context context) {
		int bottom = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();

		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			// 获取屏幕的实际高度
			int heightReal = dm.heightPixels;

			// 获取屏幕可用空间高度
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			int heightAvailable = size.y;

			// 相差的就是NavigationBar高度了
			bottom = heightReal - heightAvailable;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bottom;
	}

}
