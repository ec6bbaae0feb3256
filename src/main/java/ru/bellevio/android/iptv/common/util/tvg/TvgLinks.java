/*
 * Rewrites a guide source row's playlist_id through the content provider, setting it either to the
 * current playlist or to null.
 */
package ru.bellevio.android.iptv.common.util.tvg;

import android.content.ContentValues;
import android.content.Context;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.loader.TvgEntry;
import ru.bellevio.android.iptv.common.provider.IptvUris;

/**
 * Ties guide sources to playlists.
 */
public final class TvgLinks {

    private TvgLinks() {
    }

    /**
     * Ties the source to the active playlist, or to no playlist when not toActive.
     */
    public static void moveToPlaylist(Context context, TvgEntry entry, boolean toActive) {
        ContentValues values = new ContentValues();
        // The cast gives the conditional the type Long, so put(String, Long) is chosen and the off
        // case stores NULL.
        values.put("playlist_id", toActive ? (Long) FragmentUtils.getCurrentPlaylistId(context) : null);
        context.getContentResolver().update(IptvUris.get().tvgSourcesUri(), values, "_id=?",
                new String[]{String.valueOf(entry.id)});
    }
}
