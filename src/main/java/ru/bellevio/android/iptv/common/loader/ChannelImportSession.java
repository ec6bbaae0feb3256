/*
 * Collects the channels that one playlist import parses, then swaps them into the database in a
 * single transaction. The parser writes through the sink from getSink, and finish must be called
 * before commit, which throws otherwise; abort drops what was collected. Progress goes to the
 * ImportProgressListener every 100 channels, on finish and when saving starts. getResult stays
 * null until a commit completes.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.bellevio.android.iptv.common.provider.IptvDatabase;
import ru.bellevio.android.iptv.common.provider.IptvProvider;
import ru.bellevio.android.iptv.common.store.ChannelWriter;

/**
 * One import of a playlist: the channels the parser writes are collected, and on commit replace
 * the playlist's stored channels and categories at once; abort leaves the stored ones as they are.
 */
class ChannelImportSession {

    private final Context context;
    private final Playlist playlist;
    private final ImportProgressListener listener;
    private final List<ContentValues> channels = new ArrayList<>();
    private String tvgUrl;
    /**
     * Set only by finish; commit checks it before touching the database.
     */
    private boolean finished;
    private PlaylistImportLoader.ImportResult result;

    ChannelImportSession(Context context, Playlist playlist, ImportProgressListener listener) {
        this.context = context;
        this.playlist = playlist;
        this.listener = listener;
    }

    /**
     * Takes the channels in playlist order, numbering them from 1.
     */
    ChannelWriter.Sink getSink() {
        return new ChannelWriter.Sink() {
            @Override
            public void setTvgUrl(String url) {
                tvgUrl = url;
            }

            @Override
            public void addChannel(ContentValues channel) {
                // Each channel is tagged with this playlist and numbered by arrival: the first
                // gets 1 and the 250th gets 250.
                channel.put("playlist_id", playlist.getId());
                channel.put("number", channels.size() + 1);
                channels.add(channel);
                // Progress is reported at 100, 200, 300 channels and so on; finish then reports
                // the final count, such as 250.
                if (channels.size() % 100 == 0) {
                    listener.onChannelsRead(channels.size());
                }
            }
        };
    }

    /** The parser is done; commit may follow. */
    void finish() {
        finished = true;
        listener.onChannelsRead(channels.size());
    }

    /**
     * Replaces the playlist's channels and categories (in order of first appearance, with their
     * channel counts; parental control kept by title) and sets update_time to now and tvg_url.
     */
    void commit() {
        if (!finished) {
            throw new IllegalStateException("commit before finish");
        }
        listener.onSaving();
        // A single selection argument, reused by every statement below that filters by playlist.
        String[] id = {String.valueOf(playlist.getId())};
        SQLiteDatabase db = IptvDatabase.getInstance(context).getWritableDatabase();
        // Everything through the playlists update runs in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the old channels
        // and categories stay and result stays null.
        db.beginTransaction();
        try {
            // Titles of categories locked by parental control are read before the delete, so a
            // category that keeps its title keeps its lock after the reimport.
            Set<String> locked = new HashSet<>();
            try (Cursor cursor = db.query("categories", new String[]{"title"},
                    "playlist_id=? AND parental_control=1", id, null, null, null)) {
                while (cursor.moveToNext()) {
                    locked.add(cursor.getString(0));
                }
            }
            db.delete("channels", "playlist_id=?", id);
            db.delete("categories", "playlist_id=?", id);
            // The LinkedHashMap counts in first-appearance order: channels in News, Sport, News
            // give News=2 at position 0 and Sport=1 at position 1. Channels without a category are
            // inserted but are not counted anywhere.
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (ContentValues channel : channels) {
                db.insert("channels", null, channel);
                String category = channel.getAsString("category");
                if (category != null) {
                    counts.merge(category, 1, Integer::sum);
                }
            }
            int position = 0;
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                ContentValues category = new ContentValues();
                category.put("playlist_id", playlist.getId());
                category.put("title", entry.getKey());
                category.put("parental_control", locked.contains(entry.getKey()) ? 1 : 0);
                category.put("channels_count", entry.getValue());
                category.put("position", position++);
                db.insert("categories", null, category);
            }
            ContentValues values = new ContentValues();
            values.put("update_time", System.currentTimeMillis());
            values.put("tvg_url", tvgUrl);
            db.update("playlists", values, "_id=?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when the transaction block did not throw; observers of all three tables are
        // told after the transaction has ended.
        IptvProvider.notifyChange(context, "playlists", "channels", "categories");
        result = new PlaylistImportLoader.ImportResult(playlist.getId(), false, false);
    }

    /** Drops what was read; the stored channels stay. */
    void abort() {
        // Only the collected list is cleared; nothing in the database is touched before commit.
        channels.clear();
    }

    /** The result of a committed import; null before. */
    PlaylistImportLoader.ImportResult getResult() {
        return result;
    }
}
