package com.taldalia.avatar.utils.weather;

import com.taldalia.avatar.models.weather.WeatherInfo;

/** Hears a weather fetch of the located place: its start, its weather, or its failure. */
public interface WeatherCallback {

    void onLoading();

    void onWeatherLoaded(WeatherInfo weatherInfo);

    void onFailure();
}
