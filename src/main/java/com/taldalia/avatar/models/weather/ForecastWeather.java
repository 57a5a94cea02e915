package com.taldalia.avatar.models.weather;

import java.util.List;

/** The daily forecast of one location, today first. */
public class ForecastWeather {
    public List<Forecast> DailyForecasts;

    public List<Forecast> getDailyForecasts() {
        return DailyForecasts;
    }
}
