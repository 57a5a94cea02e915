/*
 * Callback for weather lookups: a completion signal, plus a result paired with CODE_OK or
 * CODE_FAIL.
 */
package com.taldalia.avatar.weather;

import com.taldalia.avatar.models.weather.MyWeatherInfo;

public interface WeatherResultListener {
    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;

    void onComplete();

    void onResult(MyWeatherInfo data, int code);

}
