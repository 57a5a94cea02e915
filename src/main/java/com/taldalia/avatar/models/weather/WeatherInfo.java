package com.taldalia.avatar.models.weather;

/** The weather of the located place that the main window card shows and caches. */
public class WeatherInfo {
    public CurrentWeather currentWeather;
    public ForecastWeather forecastWeather;

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public ForecastWeather getForecastWeather() {
        return forecastWeather;
    }
}
