package com.taldalia.avatar.weather;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.models.weather.AutocompleteLocation;
import com.taldalia.avatar.models.weather.CurrentWeather;
import com.taldalia.avatar.models.weather.ForecastWeather;
import com.taldalia.avatar.models.weather.MyWeatherInfo;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.AtApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The weather service's requests (AccuWeather's REST paths, at host()): city
 * autocomplete, current conditions and the 5-day forecast of a location key. They go through
 * AtApiUtils, so nothing is sent before the user agreed to the prompt or without a network.
 */
public class WeatherApi {

    /** The service's key and language, as the geoposition lookups of the screens send them. */
    private static final String QUERY = "apikey=YOUR_API_KEY&language=zh";
    private static final Gson GSON = new Gson();

    /** The weather service's address: the one the code names, or the app's server setting when set. */
    public static String host() {
        return ApiConfig.outsideHost("https://api.accuweather.com");
    }

    /** Cities whose names hold query; the callback hears the loading start and end. */
    public static void searchCities(String query, final AutocompleteCallback callback) {
        String url = host() + "/locations/v1/cities/autocomplete.json?q="
                + Uri.encode(query) + "&" + QUERY;
        callback.onLoadingChanged(true);
        AtApiUtils.getArray(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AutocompleteLocation> cities = GSON.fromJson(response.toString(),
                        new TypeToken<List<AutocompleteLocation>>() { }.getType());
                callback.onLoadingChanged(false);
                callback.onResults(cities);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onLoadingChanged(false);
            }
        }, "weatherSearch");
    }

    /**
     * The current conditions and then the forecast of the city key; the listener gets the info
     * (CODE_OK) or, when either request fails, CODE_FAIL with what arrived, then onComplete.
     */
    public static void loadWeather(final String key, String cityName,
                                   final WeatherResultListener listener) {
        final MyWeatherInfo info = new MyWeatherInfo();
        info.cityName = cityName;
        final Response.ErrorListener failed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResult(info, WeatherResultListener.CODE_FAIL);
                listener.onComplete();
            }
        };
        final String forecastUrl = host() + "/forecasts/v1/daily/5day/" + key
                + ".json?" + QUERY + "&metric=true";
        AtApiUtils.getArray(host() + "/currentconditions/v1/" + key + ".json?"
                + QUERY, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    info.currentWeather = GSON.fromJson(response.getJSONObject(0).toString(),
                            CurrentWeather.class);
                } catch (Exception e) {
                    failed.onErrorResponse(new VolleyError(e));
                    return;
                }
                AtApiUtils.get(forecastUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        info.forecastWeather = GSON.fromJson(response.toString(),
                                ForecastWeather.class);
                        listener.onResult(info, WeatherResultListener.CODE_OK);
                        listener.onComplete();
                    }
                }, failed, "weather");
            }
        }, failed, "weather");
    }
}
