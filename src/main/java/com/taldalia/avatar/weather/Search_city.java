/*
 * Lets the user type a city name, fetches autocomplete matches through WeatherApi.searchCities,
 * lists them with the typed text highlighted, and adds the tapped match to the shared
 * WeatherManager store. On each text change the input is trimmed and upper-cased. Empty input
 * clears the list at once; anything else starts a request. latestQuery keeps the newest request,
 * so results for an older query are dropped when they arrive. A tap takes the location key from
 * the adapter and the name from the row text, then closes the screen. Both back paths start
 * Popular_cities again instead of simply finishing.
 */
package com.taldalia.avatar.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.StringUtils;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.weather.AutocompleteLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//搜索城市界面
public class Search_city extends Activity {
    private WeatherManager locationStore;
    private SearchResultAdapter resultAdapter;
    private EditText searchInput;
    private ImageView clearButton;
    /**
     * Newest query sent or cleared. Result callbacks compare against it to drop answers that
     * arrive late.
     */
    private String latestQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_serchcity);
        locationStore = WeatherManager.getInstance(getApplicationContext());
        initViews();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.main_search_input);
        clearButton = (ImageView) findViewById(R.id.main_clear_search);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        clearButton.setOnClickListener(new ClearClickListener());
        ListView mListview = (ListView) findViewById(R.id.list);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultAdapter.SearchViewHolder searchViewHolder = (SearchResultAdapter.SearchViewHolder) view.getTag();
                // getView joins name and area with two spaces, so splitting on two spaces gives
                // the city name back as the first part.
                String[] country = searchViewHolder.cityNameView.getText().toString().split("  ");
                // The key comes from the adapter at the same position as the tapped row.
                String locationKey = resultAdapter.getLocation(position).getKey();
                String gps_name = country[0];

                // When the name contains the R.string.shi text, only the part before its first
                // occurrence is saved.
                if (gps_name.contains(Search_city.this.getString(R.string.shi))) {
                    String cityName = gps_name.split(Search_city.this.getString(R.string.shi))[0];
                    locationStore.addCity(locationKey, cityName);
                } else {
                    locationStore.addCity(locationKey, gps_name);
                }
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Search_city.this.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                finish();
            }
        });
        resultAdapter = new SearchResultAdapter();
        // Starts with an empty list and a null query. getCount is 0, so getView never reads the
        // null query.
        resultAdapter.setResults(null, new ArrayList<AutocompleteLocation>());
        mListview.setAdapter(resultAdapter);

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("CityName")) {
            String city = intent.getStringExtra("CityName");
            if (!TextUtils.isEmpty(city)) {
                // setText already fires SearchTextWatcher, which requests the upper-cased text.
                // The direct call below then replaces latestQuery with the raw name, so only the
                // raw-name results are shown.
                searchInput.setText(city);
                loadAutocomplete(city);
            }
        }
    }

    private void loadAutocomplete(final String query) {
        latestQuery = query;
        WeatherApi.searchCities(query, new AutocompleteCallback() {

            @Override
            public void onResults(List<AutocompleteLocation> results) {
                // Drops stale answers. If "BE" is typed and then "BEI", results for "BE" that
                // arrive later fail this check and are ignored.
                if (query.equals(latestQuery)) {
                    resultAdapter.setResults(query, results);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Shows a toast when loading starts with no network. The request itself is still
                // made.
                if (isLoading && !NetworkUtils.isNetworkAvailable(Search_city.this))
                    locationStore.showToast(R.string.at_weather_unnetwork);
            }
        });
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchText = searchInput.getText().toString();
            if (searchText.equals("")) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Hidden before every change; onTextChanged shows the button again when the new text
            // is not empty.
            clearButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchStr = searchInput.getText().toString();
            // The upper-cased text is also what getView highlights. Typing "bei" searches "BEI"
            // and highlights where the row contains "bei" in any letter case.
            final String query = searchStr.trim().toUpperCase();
            if (StringUtils.isEmpty(query)) {
                // Setting latestQuery here also makes pending results for earlier text fail the
                // check in loadAutocomplete, so a cleared field stays empty.
                latestQuery = query;
                resultAdapter.setResults(query, new ArrayList<AutocompleteLocation>());
            } else {
                loadAutocomplete(query);
            }
        }
    }

    protected class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            searchInput.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    private class SearchResultAdapter extends BaseAdapter {
        private List<AutocompleteLocation> locations;
        private String query;

        /**
         * Query and list are replaced together, so the highlight always matches the rows being
         * shown.
         */
        public void setResults(String query, List<AutocompleteLocation> locations) {
            this.query = query;
            this.locations = locations;
            this.notifyDataSetChanged();
        }

        public AutocompleteLocation getLocation(int position) {
            return locations.get(position);
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(Search_city.this).inflate(R.layout.weather_city_item, parent, false);
                holder = new SearchViewHolder();
                holder.cityNameView = (TextView) convertView.findViewById(R.id.cityName);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }
            AutocompleteLocation searchCity = locations.get(position);
            // Row text is "name  area"; the item click listener relies on this two-space
            // separator.
            String cityName = searchCity.getLocalizedName() + "  " + searchCity.getAdministrativeArea().getLocalizedName();
            // 高亮显示字体匹配项
            SpannableStringBuilder spannable = new SpannableStringBuilder(cityName);
            String upperName = cityName.toUpperCase();
            String upperQuery = query.toUpperCase();
            // Matching ignores case because both sides are upper-cased. Only the first and last
            // occurrences are colored. For "BEI" in "BEIBEI" the spans are 0–3 and 3–6, and any
            // third match in between stays plain.
            int startIndex = upperName.indexOf(upperQuery);
            int endIndex = upperName.lastIndexOf(upperQuery);
            if (startIndex != -1 && endIndex != -1) {
                // When there is a single match, the first and last occurrence are the same, so
                // only one span is set.
                if (startIndex == endIndex) {
                    spannable.setSpan(new ForegroundColorSpan(0xFF03BED4), startIndex, startIndex + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    spannable.setSpan(new ForegroundColorSpan(0xFF03BED4), startIndex, startIndex + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(0xFF03BED4), endIndex, endIndex + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

            holder.cityNameView.setText(spannable);
            return convertView;
        }

        public class SearchViewHolder {
            public TextView cityNameView;
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AppGlobals.citySearchForWeatherName);
        MobclickAgent.onResume(this);
        // Runs on every resume, as it does in Popular_cities.
        locationStore.markUpdateTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AppGlobals.citySearchForWeatherName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Popular_cities finished itself when it opened this screen, so going back starts a new
     * instance of it, after hiding the keyboard.
     */
    private void goBack() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Search_city.this.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        Intent intent=new Intent();
        intent.setClass(this,Popular_cities.class);
        startActivity(intent);
        finish();
    }
}
