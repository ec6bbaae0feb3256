/*
 * Reads and writes one row of tvg_updates per source URL through IptvDatabase: get wraps the
 * stored update_time with its URL, and save writes the URL and the time back. TvgWorker reads it
 * to decide whether a guide is due and saves it after each fetch.
 */
package lib.iptv.data.core.tvg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.bellevio.android.iptv.common.provider.IptvDatabase;

/**
 * When a guide source was last stored (table tvg_updates).
 */
public class TvgUpdateInfo {

    private final String url;
    private final long updateTime;

    public TvgUpdateInfo(String url, long updateTime) {
        this.url = url;
        this.updateTime = updateTime;
    }

    /** The source's last update; null when it was never stored. */
    public static TvgUpdateInfo get(Context context, String url) {
        try (Cursor cursor = IptvDatabase.getInstance(context).getReadableDatabase().query("tvg_updates",
                new String[]{"update_time"}, "url=?", new String[]{url}, null, null, null)) {
            // Only the first matching row is read; the try block closes the cursor either way.
            return cursor.moveToFirst() ? new TvgUpdateInfo(url, cursor.getLong(0)) : null;
        }
    }

    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("update_time", updateTime);
        // CONFLICT_REPLACE overwrites a row that clashes on a unique column instead of failing the
        // insert.
        IptvDatabase.getInstance(context).getWritableDatabase().insertWithOnConflict("tvg_updates", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** When the guide source was last stored, epoch milliseconds. */
    public long getUpdateTime() {
        return updateTime;
    }
}
