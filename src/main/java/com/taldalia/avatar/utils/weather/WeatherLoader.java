package com.taldalia.avatar.utils.weather;

import com.taldalia.avatar.AtController;
import com.taldalia.avatar.models.weather.MyWeatherInfo;
import com.taldalia.avatar.models.weather.WeatherInfo;
import com.taldalia.avatar.weather.WeatherApi;
import com.taldalia.avatar.weather.WeatherManager;
import com.taldalia.avatar.weather.WeatherResultListener;

/**
 * Loads the weather of the located city the weather screens keep (WeatherManager); without one,
 * the city of the last location fix (WeatherFetcher).
 */
public class WeatherLoader {

    public static void start(WeatherCallback callback) {
        String key = WeatherManager.getInstance(AtController.appContext).getLocationKey();
        if (key == null) {
            WeatherFetcher.start(callback);
        } else {
            callback.onLoading();
            load(key, callback);
        }
    }

    /** The current conditions and forecast of a location key. */
    static void load(String key, final WeatherCallback callback) {
        WeatherApi.loadWeather(key, null, new WeatherResultListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(MyWeatherInfo data, int code) {
                if (code != CODE_OK) {
                    callback.onFailure();
                    return;
                }
                WeatherInfo info = new WeatherInfo();
                info.currentWeather = data.getCurrentWeather();
                info.forecastWeather = data.getForecastWeather();
                callback.onWeatherLoaded(info);
            }
        });
    }
}
