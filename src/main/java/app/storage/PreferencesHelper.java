package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides a simpler wrapper for accessing (and creating if necessary) private SharedPreferences.
 */
class PreferencesHelper {

    private final String filename;
    private final Context context;

    PreferencesHelper(Context context, String filename) {
        this.context = context;
        this.filename = filename;
    }

    /**
     * Looked up on each call; MODE_PRIVATE keeps the file readable only by this app.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }
}
