/*
 * Builds the provider's content URIs from one fixed authority: uri(table) appends the table name
 * as the only path segment, and the named getters are shortcuts for single tables. IptvProvider
 * uses the same uri(table) both to register cursors and to send change notifications, so the two
 * always match.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The content URIs of IptvProvider's tables.
 */
public final class IptvUris {

    public static final String AUTHORITY = "ru.net.tritel.tv.provider";

    private static final IptvUris instance = new IptvUris();
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    private IptvUris() {
    }

    public static IptvUris get() {
        return instance;
    }

    /** The URI of the table. */
    public Uri uri(String table) {
        return BASE.buildUpon().appendPath(table).build();
    }

    public Uri playlistsUri() {
        return uri("playlists");
    }

    public Uri playlistUri(long id) {
        // Example: id 7 gives the playlists URI plus the segment 7, which IptvProvider.where turns
        // into _id=7.
        return ContentUris.withAppendedId(playlistsUri(), id);
    }

    public Uri channelsUri() {
        return uri("channels");
    }

    public Uri categoriesUri() {
        return uri("categories");
    }

    public Uri favoritesUri() {
        return uri("favorites");
    }

    public Uri channelOptionsUri() {
        return uri("channel_options");
    }

    public Uri tvgSourcesUri() {
        return uri("tvg_sources");
    }

    public Uri programsUri() {
        return uri("programs");
    }
}
