/*
 * Reads guide data straight from the app database rather than through the content provider. match
 * finds the guide channel for an app channel. getPrograms loads that channel's programmes shifted
 * by its tvg_shift, and isEnabled reports whether any programme is stored at all. One instance is
 * kept per application context, and it takes a readable database handle on each call.
 */
package ru.bellevio.android.iptv.common.tvg.source;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lib.iptv.data.core.query.QueryBuilder;
import ru.bellevio.android.iptv.common.provider.IptvDatabase;
import tvguide.epg.data.model.Program;
import tvlib.core.tvg.model.TvgChannel;

/**
 * The stored guide. A channel matches the guide channel whose id or display name equals its
 * tvg_id, else its tvg_name, else its name; its programmes are shifted by tvg_shift hours.
 */
public class TvgSource {

    private static TvgSource instance;

    private final Context context;

    private TvgSource(Context context) {
        this.context = context;
    }

    /**
     * One source per application context.
     */
    public static synchronized TvgSource get(Context context) {
        Context app = context.getApplicationContext();
        // Replaced when called with a different application context, so the held context is always
        // the latest one.
        if (instance == null || instance.context != app) {
            instance = new TvgSource(app);
        }
        return instance;
    }

    /** Whether any guide data is stored. */
    public boolean isEnabled() {
        // Limit "1" stops at the first row, since only existence matters.
        try (Cursor cursor = database().query("programs", new String[]{"_id"}, null, null, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    /** The channel's programmes by start time; empty when the guide does not know the channel. */
    public List<Program> getPrograms(TvgChannel channel) {
        List<Program> result = new ArrayList<>();
        String[] match = match(channel);
        if (match == null) {
            return result;
        }
        // tvg_shift hours in milliseconds: a shift of 2 adds 7,200,000 to start and stop, and a
        // negative shift moves both earlier.
        long shift = channel.getTvgShift() * 3600_000L;
        // Both source URL and channel id must match, so programmes from another source that reuses
        // the same id are not mixed in.
        QueryBuilder query = new QueryBuilder().add("source_url=?", match[0]).add("channel_id=?", match[1]);
        try (Cursor cursor = database().query("programs", new String[]{"title", "start", "stop"},
                query.getSelection(), query.getSelectionArgs(), null, null, "start")) {
            while (cursor.moveToNext()) {
                result.add(new Program(cursor.getString(0), cursor.getLong(1) + shift, cursor.getLong(2) + shift));
            }
        }
        return result;
    }

    /**
     * The guide channel's source URL and id, or null.
     */
    private String[] match(TvgChannel channel) {
        // Keys are tried in this order and the first that finds any row wins; null keys are
        // skipped, and when none match getPrograms returns an empty list.
        for (String key : new String[]{channel.getTvgId(), channel.getTvgName(), channel.getName()}) {
            if (key == null) {
                continue;
            }
            try (Cursor cursor = database().query("tvg_channels", new String[]{"source_url", "channel_id"},
                    "channel_id=? OR display_name=?", new String[]{key, key}, null, null, null, "1")) {
                if (cursor.moveToFirst()) {
                    return new String[]{cursor.getString(0), cursor.getString(1)};
                }
            }
        }
        return null;
    }

    private SQLiteDatabase database() {
        return IptvDatabase.getInstance(context).getReadableDatabase();
    }
}
