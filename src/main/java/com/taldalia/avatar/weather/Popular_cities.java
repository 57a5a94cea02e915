/*
 * Shows a grid of preset cities over a blurred copy of the system wallpaper, and lets the user
 * either add one of them to the shared WeatherManager store or locate the device. Grid position 0
 * is a locate tile. Tapping it runs requestLocation, which asks for permission if needed, starts
 * LocationManager and registers locationCallback. On a fix, the callback queries the weather
 * host's geoposition search and saves the returned key and name as the location city. Tapping any
 * other tile reads its id and name back out of the tile's views and adds that city to the store.
 * Leaving is refused while the store holds no city, and the search field hands over to Search_city
 * and finishes this screen.
 */
package com.taldalia.avatar.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.StringUtils;
import base.utils.NetworkUtils;
import base.utils.location.LocationCallback;
import base.utils.location.LocationInfo;
import base.utils.location.LocationManager;
import base.utils.widget.InstantAutoComplete;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.weather.Location;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.SystemIntents;
import com.taldalia.avatar.weather.entity.WallPaperBlur;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//城市选择界面
public class Popular_cities extends Activity {
    private StringBuilder textBuffer = new StringBuilder();
    private CityAdapter cityAdapter;
    private GridView cityGrid;
    /**
     * Shared store, set in initCities. Every click handler, back handler and onResume reads or
     * writes saved cities through it, so initCities must run before any of them.
     */
    private WeatherManager locationStore;
    /**
     * Created only when requestLocation starts with permission already granted, and null until
     * then. That is why every cancel is guarded by a null check.
     */
    private ProgressDialog loadingDialog;
    /**
     * Filled in onCreate from the default display size and used for both building and blurring the
     * background bitmap.
     */
    private int screenWidth;
    private int screenHeight;
    private Bitmap wallpaper;// 封存壁纸bitmap
    /**
     * Built once in onCreate at screen size, then blurred into the background view before each
     * draw.
     */
    private Bitmap blurredWallpaper;// 用于模糊的壁纸bitmap
    private ImageView background;
    /**
     * Lets onResume skip the network check on the resume that directly follows onCreate, so the
     * check runs only when the user comes back to this screen.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor and setNavigationBarColor only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flags cleared. The layout
        // flags let content draw behind both transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Popular_cities.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.weather_popular_cities);
        // Must come after setContentView, because it looks up the grid, and before any listener,
        // because it sets locationStore.
        initCities();
        background = (ImageView) findViewById(R.id.wapp_id);
        // 获取系统壁纸drawable
        Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
        wallpaper = ((BitmapDrawable)wallpaperDrawable).getBitmap();
        WindowManager wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenWidth=point.x;
        screenHeight=point.y;
        // The bitmap to blur is made from the wallpaper drawable at the full display size read
        // just above.
        blurredWallpaper = WallPaperBlur.createWallpaperBitmap(wallpaperDrawable, screenWidth, screenHeight);
        // Returning true lets each draw proceed. The blur runs on every pre-draw pass, not only
        // the first.
        background.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                WallPaperBlur.blur(blurredWallpaper, background, screenWidth, screenHeight);
                return true;
            }
        });
        TextView mSearchInput = (TextView) findViewById(R.id.main_search_input);
        mSearchInput.setTextColor(0x99FFFFFF);
        // Opening search finishes this screen. Search_city's back action starts a new
        // Popular_cities instead of returning here.
        mSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(Popular_cities.this, Search_city.class);
                Popular_cities.this.startActivity(intent);
                Popular_cities.this.finish();
            }

        });


        findViewById(R.id.search_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: with no saved city, the user cannot leave this
                // screen and gets a toast instead.
                if (locationStore.getCityCount() == 0) {
                    locationStore.showToast(R.string.at_weather_uncancel);
                } else {
                    finish();
                }
            }
        });

    }

    private void hideKeyboard() {
        searchInput.clearFocus();

        NetworkUtils.hideKeyboard(Popular_cities.this);
    }

    InstantAutoComplete searchInput;

    /**
     * Passes the name in the "CityName" extra, which Search_city reads to fill its field and
     * search at once. Does nothing when NetworkUtils.isEmpty reports the name empty.
     */
    public void openSearchWithCity(String cityName) {
        if(!NetworkUtils.isEmpty(cityName)){
            Intent intent = new Intent(this, Search_city.class);
            intent.putExtra("CityName", cityName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each entry is a display name from string resources and an id joined by an underscore.
     * getView splits it back, so an entry "Name_101924" shows "Name" and stores "101924" in the
     * hidden id view.
     */
    private void initCities() {
        locationStore = WeatherManager.getInstance(getApplicationContext());
        List<String> cities = new ArrayList<String>();
        cities.add(getString(R.string.at_beijing) + "_101924");
        cities.add(getString(R.string.at_tianjin) + "_106780");
        cities.add(getString(R.string.at_shanghai) + "_106577");
        cities.add(getString(R.string.at_chongqing) + "_102144");
        cities.add(getString(R.string.at_shenyang) + "_102136");
        cities.add(getString(R.string.at_shenzhen) + "_58194");
        cities.add(getString(R.string.at_changchun) + "_105915");
        cities.add(getString(R.string.at_haerbin) + "_102669");
        cities.add(getString(R.string.at_zhengzhou) + "_102675");
        cities.add(getString(R.string.at_wuhan) + "_103847");
        cities.add(getString(R.string.at_changsha) + "_105567");
        cities.add(getString(R.string.at_guangzhou) + "_102255");
        cities.add(getString(R.string.at_suzhou) + "_105571");
        cities.add(getString(R.string.at_nanjing) + "_105570");

        cityAdapter = new CityAdapter(this);
        cityAdapter.setCities(cities);
        cityGrid = (GridView) findViewById(R.id.mygridview_id);
        cityGrid.setOnItemClickListener(new GridItemClickListener());
        cityGrid.setAdapter(cityAdapter);
    }

    /**
     * Position 0 is the locate tile, because CityAdapter.getCount reserves one slot ahead of the
     * city list.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) { // 定位
                requestLocation();
                return;
            } else {
                // Id and name come from the tile's own text views as filled by getView, not from
                // the list, so position 1 yields the first city entry.
                CityAdapter.CityViewHolder cityHolder = (CityAdapter.CityViewHolder) view.getTag();
                String code = cityHolder.cityId.getText().toString();
                String CityZh = cityHolder.cityName.getText().toString();
                // The city is added and the screen closes at once, even when the city is already
                // shown dimmed as saved.
                locationStore.addCity(code, CityZh);
                finish();
            }
        }
    }

    /**
     * Grid adapter with one extra leading tile for location. Tile n, for n ≥ 1, shows city entry
     * n−1.
     */
    private class CityAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<String> cities;

        public CityAdapter(Context context) {
            this.context = context;
        }

        /**
         * The inflater is only obtained here, so setCities must be called before the grid asks for
         * any view.
         */
        public void setCities(List<String> cities) {
            this.cities = cities;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // One more than the list: the 14 entries from initCities give 15 tiles.
            return cities.size() + 1;
        }

        public Object getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder cityHolder;
            // A recycled view keeps its holder in the view tag, so the child lookups run only when
            // a tile is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.weather_gridview_item, parent, false);
                cityHolder = new CityViewHolder();
                cityHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
                cityHolder.cityId = (TextView) convertView.findViewById(R.id.cityId);
                cityHolder.locationBtn = (ImageView) convertView.findViewById(R.id.locationBtn);
                convertView.setTag(cityHolder);
            } else {
                cityHolder = (CityViewHolder) convertView.getTag();
            }
            // A recycled tile can come back at any position, so both branches reset alpha and the
            // locate icon's visibility.
            if (position == 0) {
                cityHolder.cityName.setText("定位");
                cityHolder.cityName.setAlpha(1.0f);
                cityHolder.locationBtn.setVisibility(View.VISIBLE);
            } else {
                String city = cities.get(position - 1);
                if (city != null) {
                    // Index 0 is the shown name and index 1 the id that the click listener later
                    // reads back.
                    String[] cityStr = city.split("_");
                    cityHolder.cityName.setText(cityStr[0]);
                    cityHolder.cityId.setText(cityStr[1]);
                    // Cities already in the store are drawn at half alpha, but they stay
                    // clickable.
                    if (locationStore.containsCity(cityStr[1])) {
                        cityHolder.cityName.setAlpha(0.5f);
                    } else {
                        cityHolder.cityName.setAlpha(1.0f);
                    }
                }
                cityHolder.locationBtn.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class CityViewHolder {
            public TextView cityName;
            public TextView cityId;
            public ImageView locationBtn;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Location continues only when at least two results came back and the first two are both
        // granted. The request code is not checked. No loading dialog is shown on this path.
        if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            LocationManager.getInstance().start();
            // Removing the callback before adding it keeps it registered only once, even if an
            // earlier attempt had already added it.
            LocationManager.getInstance().removeListener(locationCallback);
            LocationManager.getInstance().addListener(locationCallback);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Does nothing unless AtController.isAgreedPrompt() is true. Without permission it asks with
     * request code 1, and onRequestPermissionsResult then starts location itself.
     */
    public void requestLocation() {
        if (AtController.isAgreedPrompt()) {
            if (Utils.checkLocPermission(this)) {
                LocationManager.getInstance().start();
                LocationManager.getInstance().addListener(locationCallback);
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.at_weather_loc_ing));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } else {
                Utils.doLocPremissionQuery(this, 1);

            }
        }
    }

    /**
     * One-shot listener: both the fix and the error path unregister it and stop LocationManager
     * before doing anything else.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocation(LocationInfo locationInfo) {
            LocationManager.getInstance().removeListener(this);
            LocationManager.getInstance().stop();
            // Latitude and longitude fill the two %s slots in "q=lat,lon" order, and results are
            // requested in zh.
            String url = String.format(WeatherApi.host() + "/locations/v1/cities/geoposition/search.json?" +
                    "q=%s,%s&apikey=YOUR_API_KEY&language=zh&partner=YOUR_PARTNER_ID", locationInfo.latitude,
                    locationInfo.longitude);

            AtApiUtils.get(url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    try {
                        // The whole response is parsed into Location. An empty key means no city
                        // matched, so a toast is shown and the screen stays open.
                        Location location = new Gson().fromJson(response.toString(), Location.class);
                        if (!StringUtils.isEmpty(location.getKey())) {
                            String accuCode = location.getKey();
                            String accuName = location.getLocalizedName();
                            locationStore.saveLocationCity(accuCode, accuName, false);

                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            // After a saved fix the screen closes, so the location city becomes
                            // the chosen one.
                            finish();
                        } else {
                            locationStore.showToast(R.string.at_weather_loc_fail);
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                        }
                    } catch (Exception e) {
                        // On an exception only the stack trace is printed; the dialog and the
                        // screen are left as they are.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failure shows the same toast as an unmatched position and
                    // keeps the screen open.
                    locationStore.showToast(R.string.at_weather_loc_fail);
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                }
            }, "locTag", 1);
        }

        @Override
        public void onError(int errorCode, String s) {
            // A failed fix cancels the dialog, shows the toast and releases LocationManager, so
            // the next tap on the locate tile starts fresh.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            locationStore.showToast(R.string.at_weather_loc_fail);
            LocationManager.getInstance().removeListener(this);
            LocationManager.getInstance().stop();
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // When no network is available on a later resume, a dialog offers to open settings.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkUtils.showDialog(Popular_cities.this, getString(R.string.at_weather_unnetwork), getString(R.string.at_no_work_by_network), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemIntents.openSettings(Popular_cities.this);
                    }
                });
            }
        }
        MobclickAgent.onPageStart(AppGlobals.hotCityForWeatherName);
        MobclickAgent.onResume(this);
        // Runs on every resume, including the first.
        locationStore.markUpdateTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AppGlobals.hotCityForWeatherName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback and stops updates, so a fix arriving after the screen is gone
        // does not reach this activity.
        LocationManager.getInstance().removeListener(locationCallback);
        LocationManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is refused while the store is empty, so the user must pick or locate a city first.
        if (locationStore.getCityCount() == 0) {
            locationStore.showToast(R.string.at_weather_uncancel);
        } else {
            super.onBackPressed();
        }

    }


}
