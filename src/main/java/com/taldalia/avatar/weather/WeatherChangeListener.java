package com.taldalia.avatar.weather;

/**
 * Told of every change of the saved cities and their weather (WeatherManager's listeners).
 */
public interface WeatherChangeListener {

    /** A city was chosen again (its page shows). */
    int ACTION_SELECTED = 0;
    /** A city was added and its weather is being fetched. */
    int ACTION_ADDED = 1;
    /** A fetch that was announced ended without new weather (the cached one was fresh). */
    int ACTION_LOADED = 2;
    /** A city was removed. */
    int ACTION_REMOVED = 4;
    /** A city was moved to another place in the list. */
    int ACTION_MOVED = 5;
    /** The located city was saved and its weather is being fetched. */
    int ACTION_LOCATED = 6;
    /** A city's weather was fetched and stored. */
    int ACTION_UPDATED = 7;

    /** action is one of the ACTION_ codes, key the city's location key. */
    void onModify(int action, String key);

    /** A fetch failed: no network, or the weather service did not answer. */
    void onNetworkError();
}
