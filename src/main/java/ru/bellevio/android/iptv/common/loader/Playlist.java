/*
 * An immutable value for one playlists row; getActive looks up, or creates, the row for the
 * playlist URL chosen in the settings.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.provider.PlaylistPreferences;

/**
 * A row of the playlists table: id, address and name.
 */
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
        String url = PlaylistPreferences.getInstance(context).getActivePlaylistUrl();
        // No active playlist is configured, so no row is looked up or created.
        if (url == null) {
            return null;
        }
        Uri uri = IptvUris.get().playlistsUri();
        // Rows are matched by exact URL, and only the first matching row is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "name"},
                "playlist_url=?", new String[]{url}, null)) {
            // query may return null; try-with-resources skips closing a null resource, and the
            // code then falls through to the insert.
            if (cursor != null && cursor.moveToFirst()) {
                return new Playlist(cursor.getLong(0), url, cursor.getString(1));
            }
        }
        // Named after the last part of its address.
        String name = Uri.parse(url).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put("playlist_url", url);
        // A URL without path segments has no last segment, so the whole URL becomes the name; a
        // path ending in /lists/tv.m3u gives tv.m3u.
        values.put("name", name != null ? name : url);
        Uri row = context.getContentResolver().insert(uri, values);
        // The new id is parsed from the last segment of the URI that insert returns, so that
        // segment must be the numeric row id.
        return new Playlist(Long.parseLong(row.getLastPathSegment()), url, values.getAsString("name"));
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
