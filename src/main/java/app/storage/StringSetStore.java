/*
 * Keeps one set of strings under a single key in a private SharedPreferences file named from the
 * class name plus a postfix. The set is loaded lazily by the first public call. On Honeycomb and
 * later it is stored as a native string set; before that it is stored as a comma-joined string.
 * Each add, remove or clear rewrites the whole set through save with an asynchronous apply.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Persists a set of strings to SharedPreferences; before Honeycomb the set is stored as a joined string.
 */
class StringSetStore {

    private static final String KEY = "PersistedSetValues";
    private static final String SEPARATOR = ",";

    private final PreferencesHelper helper;

    /**
     * Working copy of the set; ensureLoaded replaces it with the stored contents on first use.
     */
    private Set<String> values = new HashSet<>();

    /**
     * Stays null until ensureLoaded runs, so it also marks whether the set has been loaded.
     */
    private SharedPreferences prefs;

    public StringSetStore(Context context, String keyPostfix) {
        String prefsName = StringSetStore.class.getSimpleName() + keyPostfix;
        helper = new PreferencesHelper(context, prefsName);
    }

    private void ensureLoaded() {
        if (prefs != null) {
            return; // already loaded
        }

        prefs = helper.getPreferences();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Copy, since the set returned by SharedPreferences must not be modified
            values = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));

        } else {
            // Yields null when the key was never written, which split turns into an empty set.
            String raw = prefs.getString(KEY, null);
            values = new HashSet<>(split(raw));
        }
    }

    public void add(String value) {
        ensureLoaded();
        values.add(value);
        save();
    }

    public boolean contains(String value) {
        ensureLoaded();
        return values.contains(value);
    }

    public void remove(String value) {
        ensureLoaded();
        values.remove(value);
        save();
    }

    public void clear() {
        ensureLoaded();
        values.clear();
        save();
    }

    /**
     * Must run after ensureLoaded, since prefs is null until then; every public mutator calls it
     * in that order.
     */
    private void save() {
        SharedPreferences.Editor editor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(KEY, values);

        } else {
            editor.putString(KEY, join(values));
        }
        editor.apply();
    }

    /**
     * Iteration order of a HashSet is unspecified, so {"a","b"} may be stored as "a,b" or "b,a";
     * an empty set gives "".
     */
    private String join(Set<String> list) {
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (String item : list) {
            builder.append(separator).append(item);
            separator = SEPARATOR;
        }
        return builder.toString();
    }

    @NonNull
    private Set<String> split(@Nullable String raw) {
        // Null means the key is absent and an empty string means an empty set was saved; both
        // yield an empty set.
        if (raw == null || raw.isEmpty()) {
            return new HashSet<>();

        } else {
            return new HashSet<>(Arrays.asList(raw.split(SEPARATOR)));
        }
    }
}
