package com.taldalia.avatar.weather.entity;

/** One row of the weather cache (CacheStore): a key, its content and when it was written. */
public class WeatherCache {
    public String key;
    public String contentId;
    public String content;
    public long time;
}
