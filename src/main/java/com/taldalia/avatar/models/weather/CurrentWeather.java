package com.taldalia.avatar.models.weather;

/** Current conditions of one location, as the weather service gives them. */
public class CurrentWeather {
    /** e.g. "2026-12-16T14:30:00+08:00". */
    public String LocalObservationDateTime;
    public String WeatherText;
    public int WeatherIcon;
    public Temperature Temperature;

    public String getLocalObservationDateTime() {
        return LocalObservationDateTime;
    }

    public String getWeatherText() {
        return WeatherText;
    }

    /** The icon number; assets/weatherImg/<icon>.png draws it. */
    public int getWeatherIcon() {
        return WeatherIcon;
    }

    public Temperature getTemperature() {
        return Temperature;
    }

    public static class Temperature {
        public Measure Metric;

        public Measure getMetric() {
            return Metric;
        }
    }
}
