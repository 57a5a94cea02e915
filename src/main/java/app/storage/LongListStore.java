/*
 * Keeps, per string key, a list of longs in a private SharedPreferences file named from the class
 * name plus a postfix, each list saved as a comma-joined string. The first public call loads every
 * stored entry into an in-memory map; a key still holding a single long is turned into a
 * one-element list and rewritten as a string. Reads then come from the map. Each change updates
 * the map and then writes only the affected key, or clears the file, with an asynchronous apply.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for persisting multiple Longs per key to SharedPreferences.
 */
class LongListStore {

    /**
     * parse splits on this same separator, and a long's text never contains a comma, so lists
     * round-trip exactly.
     */
    private static final String SEPARATOR = ",";

    private final PreferencesHelper helper;

    /**
     * Filled once by ensureLoaded; the lists stored here are the same mutable ArrayLists that
     * getValues hands out.
     */
    private final Map<String, List<Long>> lists = new ConcurrentHashMap<>();

    /**
     * Stays null until ensureLoaded runs, so it also serves as the loaded flag.
     */
    private SharedPreferences prefs;

    public LongListStore(Context context, String keyPostfix) {
        String prefsName = LongListStore.class.getSimpleName() + keyPostfix;
        helper = new PreferencesHelper(context, prefsName);
    }

    /**
     * Synchronized, so two threads making the first call cannot both fill the map.
     */
    private synchronized void ensureLoaded() {
        if (prefs != null) {
            return; // already loaded
        }

        // Assigned before the loop because migrateLegacy reads and edits through prefs.
        prefs = helper.getPreferences();
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            List<Long> list;
            try {
                // A value stored as a long makes getString throw ClassCastException, which sends
                // the key to migrateLegacy.
                String serialized = prefs.getString(key, null); // will fail if stored as long
                list = parse(serialized);

            } catch (ClassCastException e) {
                // Convert legacy long values into a List<Long>
                list = migrateLegacy(key);
            }

            lists.put(key, list);
        }
    }

    private List<Long> migrateLegacy(String key) {
        // A stored long such as 42 becomes the list [42] and is rewritten as "42", so later loads
        // parse it directly.
        long legacyValue = prefs.getLong(key, -1);
        List<Long> list = new ArrayList<>(1);
        list.add(legacyValue);
        prefs.edit().putString(key, serialize(list)).apply();
        return list;
    }

    @NonNull
    public List<Long> getValues(String key) {
        ensureLoaded();
        List<Long> list = lists.get(key);
        // The live cached list is returned, not a copy; a key with no entry yields an immutable
        // empty list.
        return list == null ? Collections.emptyList() : list;
    }

    public void add(String key, long value) {
        ensureLoaded();
        List<Long> list = lists.get(key);
        // A key seen for the first time starts a new list, which the put below then registers in
        // the map.
        if (list == null) {
            list = new ArrayList<>(1);
        }

        list.add(value);
        lists.put(key, list);

        // The whole list is rewritten on each add; for example, [5, 7] plus 9 is stored as
        // "5,7,9".
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, serialize(list));
        editor.apply();
    }

    public void remove(String key) {
        ensureLoaded();
        lists.remove(key);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        ensureLoaded();
        lists.clear();

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Separator is empty before the first item, so [3, -4] gives "3,-4" and an empty list gives
     * "".
     */
    private String serialize(List<Long> list) {
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (Long number : list) {
            builder.append(separator).append(number);
            separator = SEPARATOR;
        }
        return builder.toString();
    }

    private List<Long> parse(String serialized) {
        List<Long> list;
        // An empty string, as stored for an empty list, reads back as an empty list that add can
        // grow.
        if (serialized == null || serialized.isEmpty()) {
            list = new ArrayList<>();

        } else {
            String[] components = serialized.split(SEPARATOR);
            list = new ArrayList<>(components.length);
            for (String strNum : components) {
                // A malformed component throws NumberFormatException, which ensureLoaded does not
                // catch.
                long longNum = Long.parseLong(strNum);
                list.add(longNum);
            }
        }

        return list;
    }
}
