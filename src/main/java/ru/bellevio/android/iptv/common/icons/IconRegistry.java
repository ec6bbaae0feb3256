/*
 * Keeps a set of icon URI strings in private preferences, with one registry per application
 * context. register adds to the stored set and clear drops it; both are synchronized so that a
 * read and its write are not interleaved with another call.
 */
package ru.bellevio.android.iptv.common.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the channel icons the user set (copies in the app's files), kept in the
 * "icon_registry" preferences.
 */
public class IconRegistry {

    private static final String KEY_ICONS = "icons";

    private static IconRegistry instance;

    private final Context context;
    private final SharedPreferences prefs;

    private IconRegistry(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("icon_registry", Context.MODE_PRIVATE);
    }

    public static synchronized IconRegistry getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so a different application context gets a new
        // registry bound to its own preferences.
        if (instance == null || instance.context != app) {
            instance = new IconRegistry(app);
        }
        return instance;
    }

    public synchronized void register(Uri icon) {
        // The set from getStringSet is copied before it is changed, because that set must not be
        // modified in place. Adding a URI that is already stored leaves the set as it was.
        Set<String> icons = new HashSet<>(prefs.getStringSet(KEY_ICONS, new HashSet<>()));
        icons.add(icon.toString());
        prefs.edit().putStringSet(KEY_ICONS, icons).apply();
    }

    /**
     * Forgets every recorded icon.
     */
    public synchronized void clear() {
        prefs.edit().remove(KEY_ICONS).apply();
    }
}
