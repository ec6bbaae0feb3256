/*
 * Reads the chosen playlist address from the default SharedPreferences through one instance per
 * application context.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The playlist the user chose in the settings ("playlist_url").
 */
public class PlaylistPreferences {

    private static PlaylistPreferences instance;

    private final Context context;

    private PlaylistPreferences(Context context) {
        this.context = context;
    }

    public static synchronized PlaylistPreferences getInstance(Context context) {
        // Rebuilt whenever the application context differs from the stored one, so the instance
        // never holds an old context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlaylistPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null while no playlist is set.
     */
    public String getActivePlaylistUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("playlist_url", null);
        // Blank values count as unset: "   " gives null, while " list.m3u " gives "list.m3u".
        return url == null || url.trim().isEmpty() ? null : url.trim();
    }
}
