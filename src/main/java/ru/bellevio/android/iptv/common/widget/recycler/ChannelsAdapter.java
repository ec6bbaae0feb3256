package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.database.Cursor;

import androidx.core.util.Consumer;
import androidx.loader.content.Loader;

import lib.iptv.data.core.query.QueryBuilder;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;

// PLACEHOLDER: signatures agreed for the other areas; the launcher work replaces the bodies.
public class ChannelsAdapter {

    public ChannelsAdapter(Context context, boolean showNumbers, ChannelInfoHolder category, boolean selectable) {
    }

    /** The channels of the playlist in the list (type, title), matching search, with extra clauses, by number. */
    public QueryBuilder buildQuery(long playlistId, int type, String title, String search, Consumer<QueryBuilder> extra) {
        return new QueryBuilder();
    }

    public Loader<Cursor> createLoader(long playlistId, ChannelInfoHolder category, String search, Consumer<QueryBuilder> extra) {
        return null;
    }

    public void bindColumns(Cursor cursor) {
    }

    /** The channel at the cursor's row, remembering the list (type, value) it came from. */
    public ChannelItem createChannelItem(int type, String value, Cursor cursor) {
        return null;
    }

    public void changeCursor(Cursor cursor) {
    }
}
