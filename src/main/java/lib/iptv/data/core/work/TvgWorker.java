/*
 * Runs as a WorkManager job. doWork reads the URL and the force flag from the input data, loads
 * the stored TvgUpdateInfo and uses the update interval to decide whether to fetch. The guide goes
 * through FileDownloader into a cache file, is parsed with an XmlPullParser inside one database
 * transaction, and the update time is saved; success or failure then goes to the URL's
 * TvgLoadTracker. onStopped reports an interruption separately, using the previous update that
 * doWork keeps in a field.
 */
package lib.iptv.data.core.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.zip.GZIPInputStream;

import lib.core.common.util.FileDownloader;
import lib.iptv.data.core.tvg.TvgUpdateInfo;
import ru.bellevio.android.iptv.common.loader.TvgLoadTracker;
import ru.bellevio.android.iptv.common.provider.IptvDatabase;
import ru.bellevio.android.iptv.common.provider.IptvProvider;
import ru.bellevio.android.iptv.common.util.AppSettings;

/**
 * Downloads one XMLTV guide (plain or gzip), replaces the channels and programmes stored for its
 * URL, records the update and reports to the URL's TvgLoadTracker. Unless forced, a guide stored
 * within the update interval is left as it is.
 */
public class TvgWorker extends Worker {

    /**
     * Input data keys, shared with TvgWorkManager, which fills them.
     */
    static final String URL = "url";
    static final String FORCE = "force";

    /**
     * Set at the start of doWork so that onStopped can pass the same previous update to the
     * tracker.
     */
    private TvgUpdateInfo previous;

    public TvgWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = getInputData().getString(URL);
        boolean force = getInputData().getBoolean(FORCE, false);
        long now = System.currentTimeMillis();
        TvgLoadTracker tracker = TvgLoadTracker.getInstance(url);
        previous = TvgUpdateInfo.get(context, url);
        try {
            // Example: with an update stored at 1000 and an interval of 500, a run at 1400 only
            // reports success, while a run at 1500 downloads.
            if (force || previous == null
                    || now >= previous.getUpdateTime() + AppSettings.getInstance(context).getUpdateInterval()) {
                // One cache file per URL, named from the hex of its hashCode; it keeps the last
                // download so that its modification time can be sent as If-Modified-Since.
                File file = new File(context.getCacheDir(), "tvg-" + Integer.toHexString(url.hashCode()));
                // Unless forced, the server is asked for a copy newer than the stored one.
                long lastModified = !force && previous != null && file.exists() ? file.lastModified() : 0;
                // False means 304: the stored guide is current and the database is left as it is.
                if (FileDownloader.download(file, new URL(url), lastModified)) {
                    store(context, url, file);
                }
                // Saved after a 304 as well, so the interval starts again from now.
                new TvgUpdateInfo(url, now).save(context);
            }
            tracker.reportSuccess();
            return Result.success();
        } catch (CancellationException e) {
            return Result.failure();
        } catch (Exception e) {
            tracker.onException(previous, e, now);
            return Result.failure();
        }
    }

    @Override
    public void onStopped() {
        TvgLoadTracker.getInstance(getInputData().getString(URL))
                .onInterrupted(getId(), previous, System.currentTimeMillis());
    }

    private void store(Context context, String url, File file) throws IOException, XmlPullParserException {
        // A local instance, because SimpleDateFormat holds parsing state and is shared by every
        // parseTime call of this store.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        SQLiteDatabase db = IptvDatabase.getInstance(context).getWritableDatabase();
        try (InputStream in = open(file)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding makes the parser take the encoding from the XML declaration.
            parser.setInput(in, null);
            // The old rows for this URL are deleted in the same transaction as the new inserts, so
            // a failure or a stop rolls back to the previous guide.
            db.beginTransaction();
            try {
                String[] source = {url};
                db.delete("tvg_channels", "source_url=?", source);
                db.delete("programs", "source_url=?", source);
                String channel = null;
                ContentValues program = null;
                // Each branch tests the event type before name.equals, because getName is null for
                // text and document events. isStopped is checked on every event, so a stopped job
                // ends within one event.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (isStopped()) {
                        throw new CancellationException();
                    }
                    String name = parser.getName();
                    if (event == XmlPullParser.START_TAG && name.equals("channel")) {
                        channel = parser.getAttributeValue(null, "id");
                        // Each channel start inserts a row with no display name, and each
                        // display-name inside it adds another row for the same id.
                        insertChannel(db, url, channel, null);
                    } else if (event == XmlPullParser.START_TAG && name.equals("display-name") && channel != null) {
                        insertChannel(db, url, channel, parser.nextText().trim());
                    } else if (event == XmlPullParser.START_TAG && name.equals("programme")) {
                        program = new ContentValues();
                        program.put("source_url", url);
                        program.put("channel_id", parser.getAttributeValue(null, "channel"));
                        program.put("start", parseTime(format, parser.getAttributeValue(null, "start")));
                        program.put("stop", parseTime(format, parser.getAttributeValue(null, "stop")));
                    } else if (event == XmlPullParser.START_TAG && program != null && name.equals("title")) {
                        String text = parser.nextText().trim();
                        // Only the first title element of a programme is stored; later ones are
                        // read and dropped.
                        if (!program.containsKey("title")) {
                            program.put("title", text);
                        }
                    } else if (event == XmlPullParser.END_TAG && name.equals("channel")) {
                        channel = null;
                    } else if (event == XmlPullParser.END_TAG && name.equals("programme")) {
                        // Programmes without a readable start and stop are left out.
                        if (program.getAsLong("start") >= 0 && program.getAsLong("stop") >= 0) {
                            db.insert("programs", null, program);
                        }
                        program = null;
                    }
                }
                // Reached only when the whole document was read; any exception skips it, and
                // endTransaction then rolls everything back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Runs after the transaction has ended and only when store returns normally, so observers
        // re-query committed data.
        IptvProvider.notifyChange(context, "programs");
    }

    private static void insertChannel(SQLiteDatabase db, String url, String id, String displayName) {
        ContentValues values = new ContentValues();
        values.put("source_url", url);
        values.put("channel_id", id);
        values.put("display_name", displayName);
        db.insert("tvg_channels", null, values);
    }

    /**
     * The file, unpacked when it starts with the gzip magic bytes.
     */
    private static InputStream open(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        // Mark and reset let the two magic bytes be peeked and then read again by the parser or
        // GZIPInputStream; a file shorter than two bytes reads -1 and counts as plain.
        in.mark(2);
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        return gzip ? new GZIPInputStream(in) : in;
    }

    /**
     * XMLTV time "yyyyMMddHHmmss +hhmm" (UTC without the offset) in epoch milliseconds; -1 when
     * unreadable.
     */
    private static long parseTime(SimpleDateFormat format, String value) {
        // Values under 14 characters cannot hold the full date and time.
        if (value == null || value.trim().length() < 14) {
            return -1;
        }
        String text = value.trim();
        try {
            // A bare 14-digit value gets " +0000" appended so the Z pattern reads it as UTC; a
            // value that carries an offset is parsed with that offset.
            return format.parse(text.length() == 14 ? text + " +0000" : text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
