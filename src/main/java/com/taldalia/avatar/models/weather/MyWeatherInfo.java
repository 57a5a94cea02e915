package com.taldalia.avatar.models.weather;

/**
 * What the weather screens show of one saved city: its name, current conditions, daily
 * forecast, and yesterday's forecast kept from an earlier fetch. Either part is null until it
 * has been fetched.
 */
public class MyWeatherInfo {
    public String cityName;
    public CurrentWeather currentWeather;
    public ForecastWeather forecastWeather;
    public Forecast yesterdayWeather;

    public String getCityName() {
        return cityName;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public ForecastWeather getForecastWeather() {
        return forecastWeather;
    }

    public Forecast getYesterdayWeather() {
        return yesterdayWeather;
    }

    /** The service's air quality is not fetched; there is none to give. */
    public Object getAirCondition() {
        return null;
    }
}
