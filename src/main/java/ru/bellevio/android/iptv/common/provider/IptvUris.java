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

    public Uri playlistsUri() {
        return BASE.buildUpon().appendPath("playlists").build();
    }

    public Uri playlistUri(long id) {
        return ContentUris.withAppendedId(playlistsUri(), id);
    }

    public Uri channelsUri() {
        return BASE.buildUpon().appendPath("channels").build();
    }

    public Uri categoriesUri() {
        return BASE.buildUpon().appendPath("categories").build();
    }

    public Uri favoritesUri() {
        return BASE.buildUpon().appendPath("favorites").build();
    }

    public Uri channelOptionsUri() {
        return BASE.buildUpon().appendPath("channel_options").build();
    }

    public Uri tvgSourcesUri() {
        return BASE.buildUpon().appendPath("tvg_sources").build();
    }

    public Uri programsUri() {
        return BASE.buildUpon().appendPath("programs").build();
    }
}
