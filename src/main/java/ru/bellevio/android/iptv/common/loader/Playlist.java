package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class Playlist {

    private final long id;
    private final String url;
    private final String name;

    public Playlist(long id, String url, String name) {
        this.id = id;
        this.url = url;
        this.name = name;
    }

    /** The playlists row for the URL the settings give (created if missing); null without a URL. */
    public static Playlist getActive(Context context) {
        return null;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
