/*
 * Starts a weather fetch for the last location fix. It announces loading, then asks the weather
 * service's geoposition search for the city at that latitude and longitude. It hands the city's
 * key to WeatherLoader.load, which reports the weather or a failure to the same callback.
 */
package com.taldalia.avatar.utils.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taldalia.avatar.models.weather.Location;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.weather.WeatherApi;

import org.json.JSONObject;

import base.utils.location.LocationInfo;
import base.utils.location.LocationManager;

/**
 * Fetches the weather of the last location fix: the weather service's city at that position,
 * then its weather (WeatherLoader).
 */
public class WeatherFetcher {

    public static void start(final WeatherCallback callback) {
        // The callback hears the start before anything is requested, so it gets onLoading even
        // when the lookup then fails.
        callback.onLoading();
        LocationInfo info = LocationManager.getInstance().getInfo();
        // Each %s takes a coordinate as text, latitude first, giving for example q=31.2,121.4.
        String url = String.format(WeatherApi.host() + "/locations/v1/cities/geoposition/search.json?"
                + "q=%s,%s&apikey=YOUR_API_KEY&language=zh", info.latitude, info.longitude);
        AtApiUtils.get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Location location = new Gson().fromJson(response.toString(), Location.class);
                // A reply that parses but holds no key has no city to load, so it ends as a
                // failure like a request error.
                if (location.getKey() == null) {
                    callback.onFailure();
                } else {
                    WeatherLoader.load(location.getKey(), callback);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        }, "locTag");
    }
}
