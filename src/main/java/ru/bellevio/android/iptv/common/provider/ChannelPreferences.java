/*
 * Reads and writes per-channel integer options through the content provider. A channel id is first
 * resolved to its playlist id and name, and options are stored under that pair plus the option
 * key. Each call makes two queries: one to find the channel and one to read or write the option.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Options of one channel (e.g. "audio_track"), kept in channel_options by playlist and channel
 * name so they survive re-imports.
 */
public class ChannelPreferences {

    private final Context context;

    public ChannelPreferences(Context context) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /** Stores the option for the channel (channel_options, kept across imports). */
    public void putInt(long channelId, String key, int value) {
        String[] channel = findChannel(channelId);
        if (channel == null) {
            // An unknown channel id silently stores nothing.
            return;
        }
        ContentValues values = new ContentValues();
        values.put("playlist_id", channel[0]);
        values.put("channel_name", channel[1]);
        values.put("name", key);
        values.put("value", value);
        // The table has a unique constraint on playlist, channel name and option name; what
        // happens when that row already exists depends on the provider's insert.
        context.getContentResolver().insert(IptvUris.get().channelOptionsUri(), values);
    }

    public int getInt(long channelId, String key, int defaultValue) {
        String[] channel = findChannel(channelId);
        if (channel == null) {
            return defaultValue;
        }
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().channelOptionsUri(),
                new String[]{"value"}, "playlist_id=? AND channel_name=? AND name=?",
                new String[]{channel[0], channel[1], key}, null)) {
            // Falls back to defaultValue for a null cursor, no row, or a NULL value. The value
            // column is TEXT and is converted by getInt.
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : defaultValue;
        }
    }

    /**
     * The channel's playlist id and name, or null for no such channel.
     */
    private String[] findChannel(long channelId) {
        // Try-with-resources closes the cursor; a null cursor is not dereferenced and gives a null
        // result.
        try (Cursor cursor = context.getContentResolver().query(IptvUris.get().channelsUri(),
                new String[]{"playlist_id", "name"}, "channels._id=?", new String[]{String.valueOf(channelId)},
                null)) {
            return cursor != null && cursor.moveToFirst()
                    ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        }
    }
}
