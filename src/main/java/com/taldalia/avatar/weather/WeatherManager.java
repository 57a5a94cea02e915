package com.taldalia.avatar.weather;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldalia.avatar.models.weather.Forecast;
import com.taldalia.avatar.models.weather.MyWeatherInfo;
import com.taldalia.avatar.weather.entity.WeatherCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved cities (location keys and names, in page order), the located city, the current
 * page and each city's weather. All of it is kept in the weather cache (CacheStore,
 * zlWeather.db), so the screens show the last weather without a network. A city's weather is
 * fetched again once it is older than an hour.
 */
public class WeatherManager {

    /** How long fetched weather stays fresh. */
    static final long REFRESH_TIME = 60 * 60 * 1000;
    private static final String STATE_KEY = "cities";
    static final String WEATHER_KEY = "weather_";

    private static WeatherManager instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final List<WeatherChangeListener> listeners = new ArrayList<WeatherChangeListener>();
    private final Map<String, MyWeatherInfo> infos = new HashMap<String, MyWeatherInfo>();
    private State state;
    private String location = "";

    /** What is stored under STATE_KEY. */
    private static class State {
        List<String> keys = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        String locationKey;
        int currentIndex = -1;
    }

    /** The one manager; the first call opens the weather cache and reads the saved cities. */
    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    private WeatherManager(Context context) {
        this.context = context;
        CacheStore.init(context);
        WeatherCache saved = CacheStore.get(STATE_KEY);
        state = saved == null ? new State() : gson.fromJson(saved.content, State.class);
    }

    public void addListener(WeatherChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WeatherChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyModify(int action, String key) {
        for (WeatherChangeListener l : new ArrayList<WeatherChangeListener>(listeners)) {
            l.onModify(action, key);
        }
    }

    public int getCityCount() {
        return state.keys.size();
    }

    /** The page shown, -1 while no city is saved. */
    public int getCurrentIndex() {
        return state.currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < getCityCount()) {
            state.currentIndex = index;
        }
    }

    /** The key at a page, null past the last one. */
    public String getCityKey(int index) {
        return index >= 0 && index < getCityCount() ? state.keys.get(index) : null;
    }

    public int indexOfCity(String key) {
        return state.keys.indexOf(key);
    }

    public boolean containsCity(String key) {
        return state.keys.contains(key);
    }

    public String getLocationKey() {
        return state.locationKey;
    }

    /** The city's stored weather; a city not fetched yet has only its name. */
    public MyWeatherInfo getWeatherInfo(String key) {
        MyWeatherInfo info = infos.get(key);
        if (info == null) {
            WeatherCache cache = CacheStore.get(WEATHER_KEY + key);
            info = cache == null || cache.content == null ? new MyWeatherInfo() : gson.fromJson(cache.content, MyWeatherInfo.class);
            infos.put(key, info);
        }
        int index = indexOfCity(key);
        if (index != -1) {
            info.cityName = state.names.get(index);
        }
        return info;
    }

    /** Adds a city as the last page and shows it; a saved city is only shown. */
    public void addCity(String key, String name) {
        int index = indexOfCity(key);
        if (index != -1) {
            state.currentIndex = index;
            saveState();
            notifyModify(WeatherChangeListener.ACTION_SELECTED, key);
            return;
        }
        state.keys.add(key);
        state.names.add(name);
        state.currentIndex = state.keys.size() - 1;
        saveState();
        notifyModify(WeatherChangeListener.ACTION_ADDED, key);
        updateWeather(key, false, null);
    }

    /** Removes a city and its weather; the located city stays. */
    public void removeCity(String key) {
        int index = indexOfCity(key);
        if (index == -1 || key.equals(state.locationKey)) {
            return;
        }
        state.keys.remove(index);
        state.names.remove(index);
        if (state.currentIndex >= getCityCount() || state.currentIndex > index) {
            state.currentIndex--;
        }
        infos.remove(key);
        CacheStore.put(WEATHER_KEY + key, null, null, 0);
        saveState();
        notifyModify(WeatherChangeListener.ACTION_REMOVED, key);
    }

    /** Moves the city at from to the place to; the current page follows the city it showed. */
    public void moveCity(int from, int to) {
        String current = getCityKey(state.currentIndex);
        String key = state.keys.remove(from);
        state.keys.add(to, key);
        state.names.add(to, state.names.remove(from));
        state.currentIndex = indexOfCity(current);
        saveState();
        notifyModify(WeatherChangeListener.ACTION_MOVED, key);
    }

    /**
     * Saves the located city as the first page; a city located before stays as a saved city.
     * With show, or when no page was current, its page becomes the current one; otherwise the
     * current page keeps its city.
     */
    public void saveLocationCity(String key, String name, boolean show) {
        String current = getCityKey(state.currentIndex);
        int index = indexOfCity(key);
        if (index != -1) {
            state.keys.remove(index);
            state.names.remove(index);
        }
        state.keys.add(0, key);
        state.names.add(0, name);
        state.locationKey = key;
        state.currentIndex = show || current == null ? 0 : indexOfCity(current);
        saveState();
        notifyModify(WeatherChangeListener.ACTION_LOCATED, key);
        updateWeather(key, false, null);
    }

    /**
     * Fetches the city's weather when force is set or its stored weather is older than
     * REFRESH_TIME (or stamped later than now). Listeners then hear ACTION_UPDATED, or
     * onNetworkError; a fresh city gives ACTION_LOADED at once. The callback, if any, hears
     * success or error.
     */
    public void updateWeather(final String key, boolean force, final SimpleCallback callback) {
        if (!containsCity(key)) {
            return;
        }
        WeatherCache cache = CacheStore.get(WEATHER_KEY + key);
        long now = System.currentTimeMillis();
        if (!force && cache != null && cache.content != null && now - cache.time <= REFRESH_TIME
                && now >= cache.time) {
            notifyModify(WeatherChangeListener.ACTION_LOADED, key);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        WeatherApi.loadWeather(key, getWeatherInfo(key).getCityName(), new WeatherResultListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(MyWeatherInfo data, int code) {
                if (code != CODE_OK) {
                    for (WeatherChangeListener l : new ArrayList<WeatherChangeListener>(listeners)) {
                        l.onNetworkError();
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                if (!containsCity(key)) {
                    return;
                }
                data.yesterdayWeather = yesterday(getWeatherInfo(key), data);
                infos.put(key, data);
                CacheStore.put(WEATHER_KEY + key, null, gson.toJson(data), System.currentTimeMillis());
                notifyModify(WeatherChangeListener.ACTION_UPDATED, key);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The day before the new forecast's first day, from the forecast stored before. */
    private static Forecast yesterday(MyWeatherInfo old, MyWeatherInfo fresh) {
        if (fresh.forecastWeather == null || fresh.forecastWeather.getDailyForecasts().isEmpty()) {
            return null;
        }
        String first = fresh.forecastWeather.getDailyForecasts().get(0).getDate().substring(0, 10);
        String day = java.time.LocalDate.parse(first).minusDays(1).toString();
        List<Forecast> known = new ArrayList<Forecast>();
        if (old.yesterdayWeather != null) {
            known.add(old.yesterdayWeather);
        }
        if (old.forecastWeather != null) {
            known.addAll(old.forecastWeather.getDailyForecasts());
        }
        for (Forecast f : known) {
            if (f.getDate().startsWith(day)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Called as each weather screen shows: the current city's weather is fetched again if it
     * has grown older than REFRESH_TIME.
     */
    public void markUpdateTime() {
        String key = getCityKey(state.currentIndex);
        if (key != null) {
            updateWeather(key, false, null);
        }
    }

    /** The located place the weather screen reports; empty once it is left. */
    public void onLocationChanged(String location) {
        this.location = location;
    }

    /** Writes the cities, the located city and the current page to the weather cache. */
    public void saveState() {
        CacheStore.put(STATE_KEY, null, gson.toJson(state), System.currentTimeMillis());
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
