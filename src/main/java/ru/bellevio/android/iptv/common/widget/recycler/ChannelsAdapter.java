/*
 * Turns the channels table into a RecyclerView list. buildQuery and createLoader produce the
 * cursor, and changeCursor stores it and resolves its column indexes by name. Rows are then read
 * by position into labels or ChannelItem objects. The cursor's single position is shared, so every
 * reader moves it to the wanted row first. Click handlers resolve the row at click time before
 * calling the listener.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import lib.iptv.data.core.query.QueryBuilder;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.provider.ChannelPreferences;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.util.AppUtils;
import ru.net.tritel.tv.R;

/**
 * The channels of one list (all channels, favourites or a category) over a channels cursor, by
 * number; a click or long click hands the row's channel to the listener.
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    /**
     * What the list does with a channel the user picks.
     */
    public interface ChannelListener {
        void onChannelClick(ChannelItem channel);

        /** Marks the channel favourite, or unmarks it. */
        void onChannelLongClick(ChannelItem channel);
    }

    /**
     * A channel's view; its id is the channel's row id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements RecyclerList.Item {
        final TextView name;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        @Override
        public long getId() {
            // This is the stable id stored when the row was bound, which is the channel's _id.
            return getItemId();
        }
    }

    protected final Context context;
    private final boolean showNumbers;
    private final ChannelInfoHolder category;
    /**
     * Protected and set by subclasses after the constructor; click handlers read it only when a
     * click arrives.
     */
    protected ChannelListener listener;
    private Cursor cursor;
    /**
     * Column indexes come from bindColumns; -1 marks a column the cursor lacks.
     */
    private int idColumn;
    private int playlistIdColumn;
    private int numberColumn;
    private int nameColumn;
    private int urlColumn;
    private int iconColumn;
    private int categoryColumn;
    private int tvgIdColumn;
    private int tvgNameColumn;
    private int tvgShiftColumn;
    private int lockedColumn;
    private int catchupColumn;
    private int catchupSourceColumn;
    private int catchupDaysColumn;
    private int userAgentColumn;
    private int referrerColumn;

    public ChannelsAdapter(Context context, boolean showNumbers, ChannelInfoHolder category, boolean selectable) {
        this.context = context;
        this.showNumbers = showNumbers;
        this.category = category;
        // Stable ids from getItemId let the list keep rows matched across cursor changes;
        // ViewHolder.getId reads the same id.
        setHasStableIds(true);
    }

    /** The channels of the playlist in the list (type, title), matching search, with extra clauses, by number. */
    public QueryBuilder buildQuery(long playlistId, int type, String title, String search, Consumer<QueryBuilder> extra) {
        // Trace: playlist 7, TYPE_CATEGORY titled Sport and search " news " give the clauses
        // playlist_id=?, category=? and name LIKE ?, with arguments 7, Sport and %news%, sorted by
        // number.
        QueryBuilder query = new QueryBuilder().add("playlist_id=?", String.valueOf(playlistId));
        if (type == ChannelInfoHolder.TYPE_FAVORITES) {
            query.add("favorite=1");
        } else if (type == ChannelInfoHolder.TYPE_CATEGORY) {
            query.add("category=?", title);
        }
        // A null, empty or blank search adds no clause. List types other than favourites and
        // category add no list clause either.
        if (search != null && !search.trim().isEmpty()) {
            query.add("name LIKE ?", "%" + search.trim() + "%");
        }
        if (extra != null) {
            extra.accept(query);
        }
        return query.setSortOrder("number");
    }

    public Loader<Cursor> createLoader(long playlistId, ChannelInfoHolder category, String search, Consumer<QueryBuilder> extra) {
        QueryBuilder query = buildQuery(playlistId, category.getType(), category.getTitle(), search, extra);
        // The null projection asks for every column, which is why bindColumns looks columns up by
        // name.
        return new CursorLoader(context, IptvUris.get().channelsUri(), null, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    /** Looks up the columns createChannelItem reads; a missing one reads as null. */
    public void bindColumns(Cursor cursor) {
        // _id, playlist_id, name and number are read elsewhere without the -1 guard, so every
        // cursor bound here must carry them.
        idColumn = cursor.getColumnIndex("_id");
        playlistIdColumn = cursor.getColumnIndex("playlist_id");
        numberColumn = cursor.getColumnIndex("number");
        nameColumn = cursor.getColumnIndex("name");
        urlColumn = cursor.getColumnIndex("url");
        iconColumn = cursor.getColumnIndex("icon");
        categoryColumn = cursor.getColumnIndex("category");
        tvgIdColumn = cursor.getColumnIndex("tvg_id");
        tvgNameColumn = cursor.getColumnIndex("tvg_name");
        tvgShiftColumn = cursor.getColumnIndex("tvg_shift");
        lockedColumn = cursor.getColumnIndex("locked");
        catchupColumn = cursor.getColumnIndex("catchup");
        catchupSourceColumn = cursor.getColumnIndex("catchup_source");
        catchupDaysColumn = cursor.getColumnIndex("catchup_days");
        userAgentColumn = cursor.getColumnIndex("user_agent");
        referrerColumn = cursor.getColumnIndex("referrer");
    }

    /**
     * A missing column reads as null here and as 0 in number.
     */
    private static String string(Cursor cursor, int column) {
        return column < 0 ? null : cursor.getString(column);
    }

    private static int number(Cursor cursor, int column) {
        return column < 0 ? 0 : cursor.getInt(column);
    }

    /** The channel at the cursor's row, remembering the list (type, value) it came from. */
    public ChannelItem createChannelItem(int type, String value, Cursor cursor) {
        long id = cursor.getLong(idColumn);
        // Adds the channel's stored audio_track preference, keyed by row id with -1 as the
        // default; createGuideItem leaves out this lookup.
        return createGuideItem(type, value, cursor)
                .setSource(new ChannelItem.Source(string(cursor, userAgentColumn), string(cursor, referrerColumn),
                        new ChannelItem.TrackSettings(new ChannelPreferences(context).getInt(id, "audio_track", -1), -1)));
    }

    /** The channel at the cursor's row as its guide needs it: no source, so no lookup of its tracks. */
    private ChannelItem createGuideItem(int type, String value, Cursor cursor) {
        ChannelItem channel = new ChannelItem(cursor.getLong(idColumn), cursor.getLong(playlistIdColumn),
                number(cursor, numberColumn), string(cursor, nameColumn), string(cursor, urlColumn))
                .setDetails(string(cursor, iconColumn), string(cursor, categoryColumn), number(cursor, lockedColumn) != 0)
                .setTvg(string(cursor, tvgIdColumn), string(cursor, tvgNameColumn), number(cursor, tvgShiftColumn))
                .setList(type, value);
        // Catchup options exist only when the catchup column is present and non-null.
        String catchup = string(cursor, catchupColumn);
        if (catchup != null) {
            channel.setCatchupOptions(new CatchupOptions(catchup, string(cursor, catchupSourceColumn),
                    number(cursor, catchupDaysColumn), 0));
        }
        return channel;
    }

    /** The channel at the position of the list shown. */
    protected ChannelItem getChannel(int position) {
        // Moves the shared cursor first, since getItemId and binding leave it on other rows.
        cursor.moveToPosition(position);
        return createChannelItem(category.getType(), category.getTitle(), cursor);
    }

    /** The channel at the position as a tile's guide needs it, read from the row alone. */
    protected ChannelItem getGuideChannel(int position) {
        cursor.moveToPosition(position);
        return createGuideItem(category.getType(), category.getTitle(), cursor);
    }

    public void changeCursor(Cursor cursor) {
        // Column indexes are resolved once per cursor here, so every reader assumes bindColumns
        // ran on the current cursor.
        this.cursor = cursor;
        if (cursor != null) {
            bindColumns(cursor);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No cursor means an empty list, so RecyclerView asks for no ids or bindings against it.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(idColumn);
    }

    protected static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /** Passes the holder's clicks on to the listener. */
    protected <T extends ViewHolder> T listen(T holder) {
        // The position is taken at click time, so a row moved since binding still yields its
        // current channel.
        holder.itemView.setOnClickListener(v -> listener.onChannelClick(getChannel(holder.getAdapterPosition())));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onChannelLongClick(getChannel(holder.getAdapterPosition()));
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return listen(new ViewHolder(inflate(parent, R.layout.item_channel)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        String name = cursor.getString(nameColumn);
        // With numbers on, AppUtils.numberedLabel builds the label from the number column and the
        // name.
        holder.name.setText(showNumbers ? AppUtils.numberedLabel(cursor.getInt(numberColumn), name) : name);
    }
}
