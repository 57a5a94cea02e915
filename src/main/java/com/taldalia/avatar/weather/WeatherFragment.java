/*
 * Shows the weather for one location, chosen by a key passed in the fragment's arguments, using
 * the MyWeatherInfo that the shared WeatherManager holds for that key. onCreateView inflates the
 * layout once into a ViewHolder, hooks pull-to-refresh up to WeatherManager.updateWeather, and
 * then calls dealDataHolder. dealDataHolder fills in the current conditions and checks whether the
 * first daily forecast falls on a different date from the observation. It then fills five day
 * columns, a yesterday column and the temperature chart. createDataMap flattens the forecasts into
 * maps that the column and chart code read by key, and updateKey swaps the key used by later fills
 * and refreshes.
 */
package com.taldalia.avatar.weather;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.weather.CurrentWeather;
import com.taldalia.avatar.models.weather.Forecast;
import com.taldalia.avatar.models.weather.ForecastWeather;
import com.taldalia.avatar.models.weather.MyWeatherInfo;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.weather.entity.ChinaDate;
import com.taldalia.avatar.weather.view.ChartView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherFragment extends Fragment {
    /**
     * Key for this location: it is passed to getWeatherInfo and updateWeather, and compared with
     * the manager's location key to decide whether the location icon shows.
     */
    private String mKey;
    private WeatherManager mWeatherManager;
    /**
     * Holds the cached view references; because it outlives a destroyed view, a later onCreateView
     * returns the same inflated root.
     */
    private ViewHolder mViewHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // The fragment must be created with an arguments Bundle; the key is read from the "Key"
        // entry.
        mKey=bundle.getString("Key");
        // Starting from null makes the first onCreateView of this instance inflate a fresh layout.
        mViewHolder=null;
        mWeatherManager=WeatherManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only when no holder exists; on later calls the old rootView and
        // its widget references are reused as they are.
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            View rootView = inflater.inflate(R.layout.weather_fragment, container, false);
            mViewHolder.rootView = rootView;
            mViewHolder.pullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
            mViewHolder.noPermissionView = rootView.findViewById(R.id.no_permission_id);
            mViewHolder.locationIcon = (ImageView) rootView.findViewById(R.id.location_icon);
            mViewHolder.cityNameText = (TextView) rootView.findViewById(R.id.city_name);
            mViewHolder.weatherLayout1 = (RelativeLayout) rootView.findViewById(R.id.weather_layout1);
            mViewHolder.tempText = (TextView) rootView.findViewById(R.id.temp);
            mViewHolder.weekTimeText = (TextView) rootView.findViewById(R.id.week_time);
            mViewHolder.dateTimeText = (TextView) rootView.findViewById(R.id.date_time);
            mViewHolder.todayIcon = (ImageView) rootView.findViewById(R.id.today_icon);

            mViewHolder.chinaDateText = (TextView) rootView.findViewById(R.id.china_date);
            mViewHolder.weatherLayout2 = (LinearLayout) rootView.findViewById(R.id.weather_layout2);
            mViewHolder.yesterdayLayout = (LinearLayout) rootView.findViewById(R.id.yesterday_layout);
            mViewHolder.lastDayLayout = (LinearLayout) rootView.findViewById(R.id.last_day_layout);
            mViewHolder.yesterdayDateText = (TextView) rootView.findViewById(R.id.yesterday_date_time);
            mViewHolder.yesterdayIconPhrase = (TextView) rootView.findViewById(R.id.yesterday_icon_phrase);
            mViewHolder.weekTime1 = (TextView) rootView.findViewById(R.id.week_time1);
            mViewHolder.dateTime1 = (TextView) rootView.findViewById(R.id.date_time1);
            mViewHolder.iconPhrase1 = (TextView) rootView.findViewById(R.id.icon_phrase1);
            mViewHolder.weekTime2 = (TextView) rootView.findViewById(R.id.week_time2);
            mViewHolder.dateTime2 = (TextView) rootView.findViewById(R.id.date_time2);
            mViewHolder.iconPhrase2 = (TextView) rootView.findViewById(R.id.icon_phrase2);
            mViewHolder.weekTime3 = (TextView) rootView.findViewById(R.id.week_time3);
            mViewHolder.dateTime3 = (TextView) rootView.findViewById(R.id.date_time3);
            mViewHolder.iconPhrase3 = (TextView) rootView.findViewById(R.id.icon_phrase3);
            mViewHolder.weekTime4 = (TextView) rootView.findViewById(R.id.week_time4);
            mViewHolder.dateTime4 = (TextView) rootView.findViewById(R.id.date_time4);
            mViewHolder.iconPhrase4 = (TextView) rootView.findViewById(R.id.icon_phrase4);
            mViewHolder.weekTime5 = (TextView) rootView.findViewById(R.id.week_time5);
            mViewHolder.dateTime5 = (TextView) rootView.findViewById(R.id.date_time5);
            mViewHolder.iconPhrase5 = (TextView) rootView.findViewById(R.id.icon_phrase5);
            mViewHolder.chartView = (ChartView) rootView.findViewById(R.id.chart_view);
            mViewHolder.weatherLayout3 = (LinearLayout) rootView.findViewById(R.id.weather_layout3);
            mViewHolder.yesterdayLayoutTemp = (LinearLayout) rootView.findViewById(R.id.yesterday_layout_temp);
            mViewHolder.lastDayLayoutTemp = (LinearLayout) rootView.findViewById(R.id.last_day_layout_temp);
            mViewHolder.yesterdayIconPhraseTemp = (TextView) rootView.findViewById(R.id.yesterday_icon_phrase_temp);
            mViewHolder.iconPhrase1Temp = (TextView) rootView.findViewById(R.id.icon_phrase1_temp);
            mViewHolder.iconPhrase2Temp = (TextView) rootView.findViewById(R.id.icon_phrase2_temp);
            mViewHolder.iconPhrase3Temp = (TextView) rootView.findViewById(R.id.icon_phrase3_temp);
            mViewHolder.iconPhrase4Temp = (TextView) rootView.findViewById(R.id.icon_phrase4_temp);
            mViewHolder.iconPhrase5Temp = (TextView) rootView.findViewById(R.id.icon_phrase5_temp);
            mViewHolder.weatherLayout4 = (RelativeLayout) rootView.findViewById(R.id.weather_layout4);
            mViewHolder.publishDateText = (TextView) rootView.findViewById(R.id.publish_date);

        }
        // The listeners and labels below are set on every onCreateView call, so they are in place
        // even when the holder is reused.
        mViewHolder.noPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the no-permission view calls Utils.gotoPermmisonSysSetting with the
                // weather and location strings.
                Utils.gotoPermmisonSysSetting(getActivity(), getString(R.string.at_weather),getString(R.string.at_loc));
            }
        });
        mViewHolder.pullRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.at_weather_loading));
        mViewHolder.pullRefreshScrollView.f();

        mViewHolder.pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // A pull asks the manager to update mKey with false as the second argument. The
                // callbacks below only change labels and call f(); neither one re-reads the
                // weather info in this class.
                mWeatherManager.updateWeather(mKey, false, new SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        // The success text is set before f() and the normal pull label right after
                        // it, so the success text applies only around that call and the next pull
                        // shows the default label.
                        mViewHolder.pullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.at_weather_loading_suc));
                        mViewHolder.pullRefreshScrollView.f();
                        mViewHolder.pullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.at_weather_pull_label));
                    }

                    @Override
                    public void onError() {
                        // Same order as in onSuccess, but with the failure text.
                        mViewHolder.pullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.at_weather_loading_fail));
                        mViewHolder.pullRefreshScrollView.f();
                        mViewHolder.pullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.at_weather_pull_label));
                    }
                });
            }
        });
        // Runs on every onCreateView, so a reused view is refilled from whatever the manager holds
        // now.
        dealDataHolder();
        return mViewHolder.rootView;
    }

    /**
     * getWeatherInfo must return non-null for mKey. All four sections are made visible first, and
     * the show methods then hide those whose data is missing; reversing that order would undo the
     * hiding.
     */
    private void dealDataHolder() {
        String cityName;
        CurrentWeather currentWeather;
        ForecastWeather forecastWeather;
        Forecast yesterDayent;
        String today;

        MyWeatherInfo info = mWeatherManager.getWeatherInfo(mKey);
        cityName = info.getCityName();
        currentWeather = info.getCurrentWeather();
        forecastWeather = info.getForecastWeather();
        yesterDayent = info.getYesterdayWeather();
        info.getAirCondition();
        today = ChinaDate.today();
        mViewHolder.cityNameText.setText(cityName);
        mViewHolder.chinaDateText.setText(today);
        mViewHolder.weatherLayout1.setVisibility(LinearLayout.VISIBLE);
        mViewHolder.weatherLayout2.setVisibility(LinearLayout.VISIBLE);
        mViewHolder.weatherLayout3.setVisibility(LinearLayout.VISIBLE);
        mViewHolder.weatherLayout4.setVisibility(LinearLayout.VISIBLE);

        // The location icon shows only when this fragment's key equals the manager's location key.
        if (mKey.equals(mWeatherManager.getLocationKey())) {
            mViewHolder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.locationIcon.setVisibility(View.GONE);
        }

        showCurrentWeather(currentWeather);

        // Has to be worked out before showNextDaysEntity, because it decides which forecast
        // entries fill which columns and whether the fifth column shows.
        boolean isDayBreak = isDayBreak(currentWeather, forecastWeather);

        showNextDaysEntity(forecastWeather, yesterDayent, isDayBreak);


    }

    /**
     * Expects an observation time such as "YYYY-MM-DDT14:20:00+08:00". s[1] is then
     * "14:20:00+08:00", 14 characters long; cutting off the last 9 leaves "14:20" for the release
     * text. s[0] becomes "YYYY/MM/DD".
     */
    private void showCurrentWeather(CurrentWeather currentWeather) {
        if (currentWeather != null) {
            String localObservationDateTime = currentWeather.getLocalObservationDateTime();
            int intValue = currentWeather.getTemperature().getMetric().getIntValue();
            String[] s = localObservationDateTime.split("T");
            String time = s[1].substring(0, s[1].length() - 9);
            String dateTime = getString(R.string.at_today) + time + getString(R.string.at_release);
            mViewHolder.publishDateText.setText(dateTime);
            String date = s[0].replaceAll("-", "/");
            mViewHolder.dateTimeText.setText(date);
            // The icon number plus ".png" is loaded from the weatherImg asset folder; a missing
            // file leaves a null bitmap.
            Bitmap imageFromAssetsFile = getImageFromAssetsFile(currentWeather.getWeatherIcon() + ".png");
            mViewHolder.todayIcon.setImageBitmap(imageFromAssetsFile);
            String weatherText = currentWeather.getWeatherText();
            // When forecast data exists, showNextDaysEntity later writes the first forecast day's
            // phrase over this text.
            mViewHolder.iconPhrase1.setText(weatherText);
            // Pads one-digit values with spaces: 5 becomes " 5° ", -3 becomes " -3°", and 12 or
            // -15 are left unpadded.
            if (intValue < 10 && intValue > -1) {
                mViewHolder.tempText.setText(" " + String.format("%s°", intValue) + " ");
            } else if (intValue < 0 && intValue > -10) {
                mViewHolder.tempText.setText(" " + String.format("%s°", intValue));
            } else {
                mViewHolder.tempText.setText(String.format("%s°", intValue));
            }
        } else {
            // With no current weather, the top and publish-date sections are hidden with
            // INVISIBLE, so they still take their layout space.
            mViewHolder.weatherLayout1.setVisibility(LinearLayout.INVISIBLE);
            mViewHolder.weatherLayout4.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    private void showYesterday(Forecast yesterDayent) {
        // A null forecast hides both the yesterday column and its partner in the temperature row.
        if (yesterDayent == null) {
            ///没有昨日天气
            mViewHolder.yesterdayLayout.setVisibility(LinearLayout.GONE);
            mViewHolder.yesterdayLayoutTemp.setVisibility(LinearLayout.GONE);
        } else {
            mViewHolder.yesterdayLayout.setVisibility(LinearLayout.VISIBLE);
            mViewHolder.yesterdayLayoutTemp.setVisibility(LinearLayout.VISIBLE);
            String date = yesterDayent.getDate();
            // A date like "YYYY-MM-DDT..." is reduced to "MM/DD".
            date = date.split("T")[0];
            String[] date2 = date.split("-");
            String dateTime = date2[1] + "/" + date2[2];
            String iconPhrase = yesterDayent.getDay().IconPhrase;   ///天气短语
            String iconPhrase2 = yesterDayent.getNight().IconPhrase;
            mViewHolder.yesterdayDateText.setText(dateTime);
            // The day phrase goes to the upper row and the night phrase to the temperature row,
            // each cut at its first "转".
            iconPhrase = dealIconPhrase(iconPhrase);
            mViewHolder.yesterdayIconPhrase.setText(iconPhrase);
            iconPhrase2 = dealIconPhrase(iconPhrase2);
            mViewHolder.yesterdayIconPhraseTemp.setText(iconPhrase2);

        }
    }

    private void showNextDaysEntity(ForecastWeather forecastWeather, Forecast yesterDayent, boolean isDayBreak) {
        // createDataMap returns null only when forecastWeather is null; otherwise the list has
        // five maps.
        List<Map<String, Object>> dataMap = createDataMap(forecastWeather); // 这个方法的实现在后面给出
        if (dataMap == null) {
            mViewHolder.weatherLayout2.setVisibility(LinearLayout.INVISIBLE);
            mViewHolder.weatherLayout3.setVisibility(LinearLayout.INVISIBLE);
            // With no forecast, the column sections are hidden and the chart gets null arrays.
            mViewHolder.chartView.setData(null, null);
        } else {
            int[] maxArr = null;
            int[] minArr = null;
            Map<String, Object> dayent1 = null, dayent2 = null, dayent3 = null, dayent4 = null, dayent5 = null;
            Forecast yesDay = yesterDayent;
            // In the day-break case, forecast entry 0 stands in for yesterday and entries 1–4 fill
            // columns 1–4. dayent5 stays null, so column 5 is left untouched and its layouts are
            // hidden.
            if (isDayBreak) {
                // the first forecast entry already belongs to the previous day
                yesDay = forecastWeather.getDailyForecasts().get(0);
                dayent1 = dataMap.get(1);
                dayent2 = dataMap.get(2);
                dayent3 = dataMap.get(3);
                dayent4 = dataMap.get(4);
                mViewHolder.lastDayLayout.setVisibility(LinearLayout.GONE);
                mViewHolder.lastDayLayoutTemp.setVisibility(LinearLayout.GONE);
            } else {
                dayent1 = dataMap.get(0);
                dayent2 = dataMap.get(1);
                dayent3 = dataMap.get(2);
                dayent4 = dataMap.get(3);
                dayent5 = dataMap.get(4);
                mViewHolder.lastDayLayout.setVisibility(LinearLayout.VISIBLE);
                mViewHolder.lastDayLayoutTemp.setVisibility(LinearLayout.VISIBLE);
            }
            // Must come after the branch, since the branch may replace the yesterday forecast.
            showYesterday(yesDay);
            showViewOfOneDay(mViewHolder.weekTime1, mViewHolder.dateTime1, mViewHolder.iconPhrase1, mViewHolder.iconPhrase1Temp, dayent1, 1);
            showViewOfOneDay(mViewHolder.weekTime2, mViewHolder.dateTime2, mViewHolder.iconPhrase2, mViewHolder.iconPhrase2Temp, dayent2, 2);
            showViewOfOneDay(mViewHolder.weekTime3, mViewHolder.dateTime3, mViewHolder.iconPhrase3, mViewHolder.iconPhrase3Temp, dayent3, 3);
            showViewOfOneDay(mViewHolder.weekTime4, mViewHolder.dateTime4, mViewHolder.iconPhrase4, mViewHolder.iconPhrase4Temp, dayent4, 4);
            showViewOfOneDay(mViewHolder.weekTime5, mViewHolder.dateTime5, mViewHolder.iconPhrase5, mViewHolder.iconPhrase5Temp, dayent5, 5);
            if (isDayBreak) {
                // Chart values run in column order: yesterday's value then four days. Each map
                // holds an Integer, so String.valueOf(23) gives "23", which parses back to 23.
                maxArr = new int[]{yesDay.getTemperature().getMaximum().getIntValue(), Integer.parseInt(String.valueOf(dayent1.get("max")).trim()), Integer.parseInt(String.valueOf(dayent2.get("max")).trim())
                        , Integer.parseInt(String.valueOf(dayent3.get("max")).trim()), Integer.parseInt(String.valueOf(dayent4.get("max")).trim())};
                minArr = new int[]{yesDay.getTemperature().getMinimum().getIntValue(), Integer.parseInt(String.valueOf(dayent1.get("min")).trim()), Integer.parseInt(String.valueOf(dayent2.get("min")).trim())
                        , Integer.parseInt(String.valueOf(dayent3.get("min")).trim()), Integer.parseInt(String.valueOf(dayent4.get("min")).trim())};
            } else {
                // yesDay can be null only here, when there is no day break and the info has no
                // yesterday forecast. The chart then gets five points; with yesterday it gets six.
                if (yesDay == null) {
                    maxArr = new int[]{Integer.parseInt(String.valueOf(dayent1.get("max")).trim()), Integer.parseInt(String.valueOf(dayent2.get("max")).trim())
                            , Integer.parseInt(String.valueOf(dayent3.get("max")).trim()), Integer.parseInt(String.valueOf(dayent4.get("max")).trim()), Integer.parseInt(String.valueOf(dayent5.get("max")).trim())};
                    minArr = new int[]{Integer.parseInt(String.valueOf(dayent1.get("min")).trim()), Integer.parseInt(String.valueOf(dayent2.get("min")).trim())
                            , Integer.parseInt(String.valueOf(dayent3.get("min")).trim()), Integer.parseInt(String.valueOf(dayent4.get("min")).trim()), Integer.parseInt(String.valueOf(dayent5.get("min")).trim())};
                } else {
                    maxArr = new int[]{yesDay.getTemperature().getMaximum().getIntValue(), Integer.parseInt(String.valueOf(dayent1.get("max")).trim()), Integer.parseInt(String.valueOf(dayent2.get("max")).trim())
                            , Integer.parseInt(String.valueOf(dayent3.get("max")).trim()), Integer.parseInt(String.valueOf(dayent4.get("max")).trim()), Integer.parseInt(String.valueOf(dayent5.get("max")).trim())};
                    minArr = new int[]{yesDay.getTemperature().getMinimum().getIntValue(), Integer.parseInt(String.valueOf(dayent1.get("min")).trim()), Integer.parseInt(String.valueOf(dayent2.get("min")).trim())
                            , Integer.parseInt(String.valueOf(dayent3.get("min")).trim()), Integer.parseInt(String.valueOf(dayent4.get("min")).trim()), Integer.parseInt(String.valueOf(dayent5.get("min")).trim())};
                }
            }
            mViewHolder.chartView.setData(maxArr, minArr);
        }
    }

    /**
     * Returns true when the date part before "T" differs between the observation time and the
     * first daily forecast, in either direction. If either argument is null it returns false.
     */
    private boolean isDayBreak(CurrentWeather currentWeather, ForecastWeather forecastWeather) {
        boolean isDayBreak = false;

        if (currentWeather != null && forecastWeather != null) {
            //判断forecastWeather是否要展示昨天的时间
            String currentTimeArr = currentWeather.getLocalObservationDateTime();
            String forecastTimeArr = forecastWeather.getDailyForecasts().get(0).getDate();
            String temp11[] = currentTimeArr.split("T");
            String temp22[] = forecastTimeArr.split("T");
            if (!temp11[0].equals(temp22[0])) {
                isDayBreak = true;
            }
        }
        return isDayBreak;
    }

    /**
     * Column i has weekTimei, dateTimei and iconPhrasei (day phrase) in the upper section, and
     * iconPhraseiTemp (night phrase) in the temperature-row section.
     */
    private class ViewHolder {
        View rootView;
        PullToRefreshScrollView pullRefreshScrollView;
        ImageView todayIcon;
        TextView weekTimeText;
        TextView dateTimeText;
        TextView tempText;
        RelativeLayout weatherLayout1;
        TextView cityNameText;
        View noPermissionView;
        TextView chinaDateText; //中国日期
        LinearLayout weatherLayout2;
        LinearLayout yesterdayLayout;
        LinearLayout lastDayLayout;
        TextView yesterdayDateText;
        TextView yesterdayIconPhrase;
        TextView weekTime1;
        TextView dateTime1;
        TextView iconPhrase1;
        TextView weekTime2;
        TextView dateTime2;
        TextView iconPhrase2;
        TextView weekTime3;
        TextView dateTime3;
        TextView iconPhrase3;
        TextView weekTime4;
        TextView dateTime4;
        TextView iconPhrase4;
        TextView weekTime5;
        TextView dateTime5;
        TextView iconPhrase5;
        ChartView chartView;

        LinearLayout weatherLayout3;
        ///温度曲线
        LinearLayout yesterdayLayoutTemp;
        LinearLayout lastDayLayoutTemp;
        TextView yesterdayIconPhraseTemp;
        TextView iconPhrase1Temp;
        TextView iconPhrase2Temp;
        TextView iconPhrase3Temp;
        TextView iconPhrase4Temp;
        TextView iconPhrase5Temp;

        ImageView locationIcon;
        RelativeLayout weatherLayout4;
        TextView publishDateText;
    }

    /**
     * A null map leaves all four widgets unchanged. Column 1 is labelled with the today string,
     * and its weekday goes to the header's weekTimeText instead.
     */
    private void showViewOfOneDay(TextView weekText, TextView dateText, TextView weatherDayText, TextView weatherNightText, Map<String, Object> map, int days) {
        if (map != null) {
            dateText.setText(String.valueOf(map.get("date")));
            weatherDayText.setText(String.valueOf(map.get("weatherDay")));
            weatherNightText.setText(String.valueOf(map.get("weatherNight")));
            try {
                // "week" holds 1–7 from dayForWeek, or 0 if date parsing failed; 0 matches no case
                // in weekEnd, which then returns null. An exception here is printed, and the week
                // labels are left as they were.
                String week = weekEnd(Integer.parseInt(String.valueOf(map.get("week"))));
                switch (days) {
                    case 1:
                        weekText.setText(getString(R.string.at_today));
                        mViewHolder.weekTimeText.setText(week);
                        break;
                    default:
                        weekText.setText(week);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the text before the first "转"; text without it is returned whole, so "A转B" gives "A".
     * Input must be non-null.
     */
    private String dealIconPhrase(String sourceIconPhrase) {
        sourceIconPhrase = sourceIconPhrase.split("转")[0];
        return sourceIconPhrase;
    }


    /**
     * Maps 1 to Monday through 7 to Sunday using string resources; any other value returns null.
     */
    private String weekEnd(int week) throws Exception {
        String weekTime = null;
        switch (week) {
            case 1:
                weekTime = getString(R.string.at_monday);
                break;
            case 2:
                weekTime = getString(R.string.at_tuesday);
                break;
            case 3:
                weekTime = getString(R.string.at_wednesday);
                break;
            case 4:
                weekTime = getString(R.string.at_thursday);
                break;
            case 5:
                weekTime = getString(R.string.at_friday);
                break;
            case 6:
                weekTime = getString(R.string.at_saturday);
                break;
            case 7:
                weekTime = getString(R.string.at_sunday);
                break;
        }
        return weekTime;
    }


    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            // Looks under the weatherImg asset folder. On IOException it logs with tag "aaa" and
            // returns null; decodeStream can also return null.
            InputStream is = am.open("weatherImg/" + fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.i("aaa", e + "");
        }

        return image;

    }


    /**
     * 获得未来几日天气数据，封装到Map集合中
     *
     * @return 数据集合
     */
    private List<Map<String, Object>> createDataMap(ForecastWeather forecastWeather) {
        List<Map<String, Object>> list = null;
        if (forecastWeather == null) {
            return null;
        }
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        Forecast forecast;
        //添加数据
        List<Forecast> forecasts = forecastWeather.getDailyForecasts();

        // Reads exactly the first five daily forecasts, so the list must hold at least five
        // entries or get throws.
        for (int i = 0; i < 5; i++) {
            forecast = forecasts.get(i);
            String forecastDate = forecast.getDate();
            forecastDate = forecastDate.split("T")[0];
            String[] date = forecastDate.split("-");
            String dateStr = date[1] + "/" + date[2];

            int week = 0;
            try {
                // If parsing fails, week stays 0.
                week = dayForWeek(forecastDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int icon = forecast.getDay().Icon;
            String iconPhrase = forecast.getDay().IconPhrase;   ///天气短语
            String iconPhrase2 = forecast.getNight().IconPhrase;
            int minDegree = forecast.getTemperature().getMinimum().getIntValue();
            int maxDegree = forecast.getTemperature().getMaximum().getIntValue();
            // showViewOfOneDay and showNextDaysEntity read the "date", "week", "weatherDay",
            // "weatherNight", "min" and "max" keys.
            map = new HashMap<String, Object>();
            map.put("week", week);
            map.put("date", dateStr);
            map.put("icon", icon);
            iconPhrase = dealIconPhrase(iconPhrase);
            map.put("weatherDay", iconPhrase);
            iconPhrase2 = dealIconPhrase(iconPhrase2);
            map.put("weatherNight", iconPhrase2);
            map.put("min", minDegree);
            map.put("max", maxDegree);
            list.add(map);
        }
        return list;
    }

    /**
     * Parses "yyyy-MM-dd" in the default time zone and shifts Calendar's Sunday=1..Saturday=7 to
     * Monday=1..Sunday=7: Sunday 1 becomes 7 and Wednesday 4 becomes 3. Bad input throws
     * ParseException.
     */
    public static int dayForWeek(String pTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }

    /**
     * Only replaces the key: the views keep showing the old data until dealDataHolder runs again,
     * while the next refresh already uses the new key.
     */
    public void updateKey(String key){
        mKey=key;
    }
}
