/*
 * Opens the app's single SQLite database and creates its schema. One cached helper is shared per
 * application context. The tables tie channels, categories, favourites and options to playlists by
 * playlist_id. Guide channels and programmes are tied to their source by source_url.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: playlists, channels, categories, favourites, channel options, guide
 * sources and the stored guide (tvg_channels, programs, tvg_updates).
 */
public class IptvDatabase extends SQLiteOpenHelper {

    /**
     * The cached helper, guarded by the synchronized getInstance.
     */
    private static IptvDatabase instance;

    private final Context context;

    private IptvDatabase(Context context) {
        // The database file is iptv.db at schema version 1.
        super(context, "iptv.db", null, 1);
        this.context = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized IptvDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: a different application context replaces the cached helper.
        if (instance == null || instance.context != app) {
            instance = new IptvDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // playlist_url is unique, so each address can be imported only once.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " playlist_url TEXT NOT NULL UNIQUE, update_time INTEGER NOT NULL DEFAULT 0, tvg_url TEXT)");
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " number INTEGER, name TEXT, url TEXT, category TEXT, icon TEXT, tvg_id TEXT, tvg_name TEXT,"
                + " tvg_shift INTEGER NOT NULL DEFAULT 0, catchup TEXT, catchup_source TEXT,"
                + " catchup_days INTEGER NOT NULL DEFAULT 0, user_agent TEXT, referrer TEXT)");
        // Supports listing a playlist's channels in number order.
        db.execSQL("CREATE INDEX channels_playlist ON channels (playlist_id, number)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " title TEXT, parental_control INTEGER NOT NULL DEFAULT 0,"
                + " channels_count INTEGER NOT NULL DEFAULT 0, position INTEGER)");
        // A favourite is identified by playlist and channel name, not by channel _id.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " name TEXT, url TEXT, UNIQUE (playlist_id, name))");
        db.execSQL("CREATE TABLE channel_options (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " channel_name TEXT, name TEXT, value TEXT, UNIQUE (playlist_id, channel_name, name))");
        db.execSQL("CREATE TABLE tvg_sources (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
                + " source TEXT, playlist_id INTEGER)");
        // NOCASE makes id and name lookups match regardless of letter case; the indexes below use
        // the same collation.
        db.execSQL("CREATE TABLE tvg_channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_url TEXT,"
                + " channel_id TEXT COLLATE NOCASE, display_name TEXT COLLATE NOCASE)");
        db.execSQL("CREATE INDEX tvg_channels_id ON tvg_channels (channel_id)");
        db.execSQL("CREATE INDEX tvg_channels_name ON tvg_channels (display_name)");
        db.execSQL("CREATE TABLE programs (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_url TEXT,"
                + " channel_id TEXT COLLATE NOCASE, start INTEGER, stop INTEGER, title TEXT)");
        // Serves a channel's programmes in start-time order.
        db.execSQL("CREATE INDEX programs_channel ON programs (channel_id, start)");
        // One row per guide address, keyed by that address.
        db.execSQL("CREATE TABLE tvg_updates (url TEXT PRIMARY KEY, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
