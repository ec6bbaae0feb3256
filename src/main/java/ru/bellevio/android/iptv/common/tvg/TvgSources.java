/*
 * Reads and reconciles the tvg_sources rows through the content resolver. query returns the
 * sources a playlist can use. onPlaylistImported reads the playlist's stored tvg_url and splits
 * it. It deletes that playlist's "playlist" rows whose URL is no longer listed and inserts rows
 * for the new URLs, leaving sources of other kinds untouched.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.provider.IptvUris;

/**
 * The guide sources (tvg_sources): the playlists' url-tvg and those tied to no playlist.
 */
public final class TvgSources {

    /** The source of a guide URL that a playlist's url-tvg names. */
    public static final String SOURCE_PLAYLIST = "playlist";

    private TvgSources() {
    }

    /**
     * The sources of the playlist and those tied to no playlist, in the order they were added.
     */
    public static Cursor query(Context context, long playlistId, String[] columns) {
        return context.getContentResolver().query(IptvUris.get().tvgSourcesUri(), columns,
                "playlist_id IS NULL OR playlist_id=?", new String[]{String.valueOf(playlistId)}, "_id");
    }

    /**
     * Registers the URLs of the playlist's url-tvg (comma-separated) as its "playlist" sources and
     * removes its "playlist" sources that the url-tvg no longer names.
     */
    public static void onPlaylistImported(Context context, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        String id = String.valueOf(playlistId);
        List<String> urls = new ArrayList<>();
        // A missing playlist row or a null tvg_url leaves the list empty, so every "playlist"
        // source of that playlist is then deleted.
        try (Cursor cursor = resolver.query(IptvUris.get().playlistUri(playlistId), new String[]{"tvg_url"},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                for (String url : cursor.getString(0).split(",")) {
                    if (!url.trim().isEmpty()) {
                        urls.add(url.trim());
                    }
                }
            }
        }
        try (Cursor cursor = resolver.query(IptvUris.get().tvgSourcesUri(), new String[]{"_id", "url"},
                "playlist_id=? AND source=?", new String[]{id, SOURCE_PLAYLIST}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // remove consumes one matching URL, so only the URLs not yet stored remain.
                // Example: tvg_url "a,b" with stored rows b and c deletes c, consumes b and leaves
                // a to insert.
                if (!urls.remove(cursor.getString(1))) {
                    resolver.delete(IptvUris.get().tvgSourcesUri(), "_id=?", new String[]{cursor.getString(0)});
                }
            }
        }
        // Each insert, like each delete above, goes through IptvProvider and notifies both the
        // tvg_sources and the channels URIs.
        for (String url : urls) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("source", SOURCE_PLAYLIST);
            values.put("playlist_id", playlistId);
            resolver.insert(IptvUris.get().tvgSourcesUri(), values);
        }
    }
}
