/*
 * Serves the app's SQLite tables through content URIs. table() checks the first path segment
 * against TABLES, and where() combines the caller's selection with an _id condition taken from a
 * second segment. query, insert, delete and update then run on the database opened in onCreate.
 * Channel reads go through the CHANNELS subquery, so each row carries computed locked and favorite
 * flags. Every write that changes rows calls notifyChange, which also reaches the channels URI for
 * the tables in CHANNEL_TABLES, and each query cursor registers for its table's URI so it reloads
 * after such writes.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lib.iptv.data.core.query.QueryBuilder;

/**
 * The app's tables over SQLite: content://authority/table for all rows, table/id for one row. A
 * channels query reads from "channels" with the computed columns locked (its category has
 * parental control) and favorite (its name is in favorites).
 */
public class IptvProvider extends ContentProvider {

    /**
     * Only these names pass table(); any other first path segment, or none at all, throws
     * IllegalArgumentException before the database is touched.
     */
    private static final List<String> TABLES = Arrays.asList("playlists", "channels", "categories",
            "favorites", "channel_options", "tvg_sources", "programs", "tvg_channels", "tvg_updates");

    /**
     * Changes of these tables also reach the observers of the channels URI.
     */
    private static final List<String> CHANNEL_TABLES = Arrays.asList("categories", "favorites",
            "tvg_sources");

    /**
     * Used in place of the table name in FROM, so projections, selections and sort orders may name
     * locked and favorite like real columns. Each row is matched to categories by playlist_id and
     * title, and to favorites by playlist_id and name; EXISTS yields 1 or 0.
     */
    private static final String CHANNELS = "(SELECT channels.*,"
            + " EXISTS (SELECT 1 FROM categories c WHERE c.playlist_id=channels.playlist_id"
            + " AND c.title=channels.category AND c.parental_control=1) AS locked,"
            + " EXISTS (SELECT 1 FROM favorites f WHERE f.playlist_id=channels.playlist_id"
            + " AND f.name=channels.name) AS favorite FROM channels) AS channels";

    /**
     * Set once in onCreate and shared by all calls; a readable or writable handle is taken per
     * call.
     */
    private IptvDatabase database;

    /**
     * Tells the observers of the tables' URIs (and of the channels URI where it applies).
     */
    public static void notifyChange(Context context, String... tables) {
        // The LinkedHashSet keeps each URI once, so notifyChange(context, "categories",
        // "favorites") fires the channels URI a single time, in first-seen order.
        Set<Uri> uris = new LinkedHashSet<>();
        for (String table : tables) {
            uris.add(IptvUris.get().uri(table));
            if (CHANNEL_TABLES.contains(table)) {
                uris.add(IptvUris.get().channelsUri());
            }
        }
        for (Uri uri : uris) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public boolean onCreate() {
        database = IptvDatabase.getInstance(getContext());
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    private static QueryBuilder where(Uri uri, String selection, String[] selectionArgs) {
        QueryBuilder query = new QueryBuilder();
        if (selection != null) {
            query.add(selection, selectionArgs == null ? new String[0] : selectionArgs);
        }
        // A second segment marks a one-row URI. parseId reads the last segment, so channels/5 adds
        // _id=? with "5" next to any caller selection; a non-numeric id makes parseId throw.
        if (uri.getPathSegments().size() > 1) {
            query.add("_id=?", String.valueOf(ContentUris.parseId(uri)));
        }
        return query;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String table = table(uri);
        QueryBuilder where = where(uri, selection, selectionArgs);
        // Default order is channels by number and categories by position; other tables get null
        // and so the database's own order.
        if (sortOrder == null) {
            sortOrder = table.equals("channels") ? "number" : table.equals("categories") ? "position" : null;
        }
        Cursor cursor = database.getReadableDatabase().query(table.equals("channels") ? CHANNELS : table,
                projection, where.getSelection(), where.getSelectionArgs(), null, null, sortOrder);
        // The table's URI is used, so a channels cursor also reloads when a categories, favorites
        // or tvg_sources write notifies the channels URI.
        cursor.setNotificationUri(getContext().getContentResolver(), IptvUris.get().uri(table));
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Every URI, even one with an id, reports the directory MIME type built from the table
        // name.
        return "vnd.android.cursor.dir/vnd." + IptvUris.AUTHORITY + "." + table(uri);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        // A favourite or an option given again replaces the stored one (their keys are unique);
        // another row that breaks a constraint is not inserted.
        long id = table.equals("favorites") || table.equals("channel_options")
                ? db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                : db.insert(table, null, values);
        // -1 is SQLite's failure result; then nothing is notified and the caller gets null instead
        // of a row URI.
        if (id == -1) {
            return null;
        }
        notifyChange(getContext(), table);
        return ContentUris.withAppendedId(IptvUris.get().uri(table), id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = table(uri);
        QueryBuilder where = where(uri, selection, selectionArgs);
        int count = database.getWritableDatabase().delete(table, where.getSelection(), where.getSelectionArgs());
        // A delete that matches no rows sends no notification, so observers do not requery
        // needlessly; update below follows the same rule.
        if (count > 0) {
            notifyChange(getContext(), table);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        String table = table(uri);
        QueryBuilder where = where(uri, selection, selectionArgs);
        int count = database.getWritableDatabase().update(table, values, where.getSelection(),
                where.getSelectionArgs());
        if (count > 0) {
            notifyChange(getContext(), table);
        }
        return count;
    }
}
