/*
 * A value for one tvg_sources row, compared only by URL so that sets of entries can be diffed by
 * address.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.annotation.NonNull;

/**
 * A tvg_sources row. Entries are equal when their URLs are, so a URL that stays (even moved to
 * another playlist) is neither new nor removed.
 */
public class TvgEntry {

    public final long id;
    public final String url;
    /** Where it came from (e.g. "playlist"); null for one the user added. */
    public final String source;
    /** Null when tied to no playlist. */
    public final Long playlistId;

    public TvgEntry(long id, String url, String source, Long playlistId) {
        this.id = id;
        this.url = url;
        this.source = source;
        this.playlistId = playlistId;
    }

    @Override
    public boolean equals(Object o) {
        // id, source and playlistId play no part, so two entries with the same URL from different
        // playlists are equal. url must not be null, because both equals and hashCode call methods
        // on it.
        return o instanceof TvgEntry && url.equals(((TvgEntry) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, to match equals.
        return url.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "TvgEntry{" + id + ", " + url + ", " + source + ", " + playlistId + '}';
    }
}
