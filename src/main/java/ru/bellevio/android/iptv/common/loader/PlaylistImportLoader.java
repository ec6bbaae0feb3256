/*
 * Decides whether a playlist needs re-importing and, if so, opens its source, parses it into the
 * channel store and reports the outcome. loadInBackground skips the import unless it is forced,
 * the update interval has passed or the playlist has no stored channels. Otherwise openStream
 * picks asset, content, file or network access from the URL form, and importStream feeds the
 * parser into a ChannelImportSession that is committed on success and aborted on failure. Both a
 * finished import and a skipped one notify the import service and TVG sources. Failures go to
 * buildErrorResult, which falls back to stored channels when there are any, or else builds a
 * message for the user.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import lib.iptv.data.core.query.QueryBuilder;
import lib.core.common.util.FileDownloader;
import lib.iptv.io.playlist.ChannelParser;
import lib.iptv.io.playlist.error.InvalidFormatException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.concurrent.CancellationException;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.store.ChannelWriter;
import ru.bellevio.android.iptv.common.tvg.TvgSources;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.net.tritel.tv.R;

/**
 * Downloads playlist file and caches playlist in database.
 */
public class PlaylistImportLoader extends PlaylistLoaderBase {
    /**
     * URL prefix for bundled assets; the text after it is the asset path.
     */
    private static final String ASSETS_URL = "file:///android_asset/";

    final private String TAG = PlaylistImportLoader.class.getSimpleName();

    private final Playlist playlist;
    private ImportListener listener;
    /**
     * Set through setForceUpdate before loading. It forces the import and is also passed along on
     * the restore path of buildErrorResult.
     */
    private boolean forceUpdate;

    public PlaylistImportLoader(final Context context,
            final ImportListener listener,
            final Playlist playlist) {
        super(context);
        this.listener = listener;
        this.playlist = playlist;
    }

    /**
     * Whether the playlist has no channels in the database.
     */
    private boolean isChannelsEmpty() {
        long playlistId = playlist.getId();

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add("playlist_id=?", String.valueOf(playlistId));

        ContentResolver cr = getContext().getContentResolver();

        try(Cursor cursor = cr.query(IptvUris.get().channelsUri(), new String[]{"_id"},
                queryBuilder.getSelection(),
                queryBuilder.getSelectionArgs(),
                "channels._id LIMIT 1")) {
            // A null cursor counts as empty; the LIMIT appended to the sort order fetches at most
            // one row.
            return cursor == null || cursor.getCount() == 0;
        }
    }


    /**
     * Retrieves update time from the database.
     */
    private long getUpdateTime() {
        ContentResolver cr = getContext().getContentResolver();
        try (final Cursor cursor = cr.query(IptvUris.get().playlistUri(playlist.getId()),
                new String[]{"update_time"},
                null, null, null)) {

            // Stays 0 when the playlist row is missing, so with any positive interval an import is
            // due.
            long result = 0;
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("update_time"));
            }

            return result;
        }
    }

    /**
     * Builds the detail text of an error message from the innermost cause, inserting the file name
     * where the message needs one.
     */
    private String describeError(final Exception e, final String fileName) {
        // Use the innermost cause
        Throwable cause = e;
        // Follows getCause until a throwable has no cause or is its own cause. A RuntimeException
        // wrapping an IOException that wraps a FileNotFoundException resolves to the
        // FileNotFoundException.
        while (true) {
            Throwable causeCause = cause == null ? null : cause.getCause();
            if (causeCause == null || cause == causeCause)
                break;

            cause = causeCause;
        }
        if (cause instanceof FileNotFoundException) {
            return String.format(getContext().getString(R.string.file_not_found), fileName);
        } else if (cause instanceof SecurityException) {
            return String.format(getContext().getString(R.string.cannot_open_file), fileName);
        } else if (cause instanceof InvalidFormatException) {
            return getContext().getString(R.string.invalid_file_format);
        }

        // Any other cause is shown by its toString text.
        return cause.toString();
    }

    private BufferedInputStream openStream(String playlistUrl) throws IOException, URISyntaxException {
        // Newlines are removed and the ends trimmed before the URL form is checked.
        playlistUrl = playlistUrl.replaceAll("\n", "").trim();
        
        if (playlistUrl != null && playlistUrl.startsWith(ASSETS_URL)) {
            return new BufferedInputStream(getContext().getResources().getAssets().open(
                playlistUrl.indexOf(ASSETS_URL) != -1 ?
                    playlistUrl.substring(ASSETS_URL.length()) : playlistUrl));
        }

        if (URLUtil.isContentUrl(playlistUrl)) {
            return new BufferedInputStream(getContext().getContentResolver().openInputStream(
                Uri.parse(playlistUrl)));
        }
        if (FragmentUtils.isFilePath(playlistUrl)) {
            return new BufferedInputStream(new FileInputStream(playlistUrl));
        }
        
        return FileDownloader.open(FragmentUtils.toUri(playlistUrl));
    }

    @Override
    @Nullable
    public Object loadInBackground() {
        String playlistUrl;
        long playlistId;

        // Playlist id and URL
        playlistId = playlist.getId();
        playlistUrl = playlist.getUrl();

        long updateTime = getUpdateTime();
        // The interval is added to a millisecond time. Updated at T with an interval of 3,600,000,
        // the import becomes due only after T + 3,600,000.
        boolean timePassed = System.currentTimeMillis() >
                updateTime + AppSettings.getInstance(getContext()).getUpdateInterval();

        // Short-circuit order means the channel table is queried only when the update is neither
        // forced nor due.
        boolean isImportRequired = forceUpdate || timePassed || isChannelsEmpty();

        if (!isImportRequired) {
            // A skipped import still reports success but does not register TVG, and its result is
            // neither restored nor marked for update.
            return buildSuccessResult(playlistId, playlistUrl, new ImportResult(playlistId, false, false), false);
        }

        BufferedInputStream stream = null;
        LoaderResult result;

        try {
            // Open stream
            stream = openStream(playlistUrl);
            result = buildSuccessResult(playlistId, playlistUrl, importStream(stream), true);

        } catch (InvalidFormatException e) {
            result = buildErrorResult(e);

        } catch (Exception e) {
            result = buildErrorResult(e);

        } catch (Throwable e) {
            // buildErrorResult takes an Exception, so any other Throwable is wrapped in a
            // RuntimeException first.
            result = buildErrorResult(new RuntimeException(e));

        } finally {
            // The stream is closed on every path, and a failure to close does not replace the
            // result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        return result;
    }

    private LoaderResult buildSuccessResult(final long playlistId, final String playlistUrl,
            final ImportResult importResult, final boolean registerTvg) {

        ImportService service = ImportService.getInstance(getContext());
        // registerTvg is true only after an actual import.
        service.onPlaylistLoaded(playlistId, playlistUrl, registerTvg, TvgLoadTracker.TvgCause.update_playlist_success);
        TvgSources.onPlaylistImported(getContext(), playlistId);

        return new LoaderResult(importResult, null);
    }

    private LoaderResult buildErrorResult(final Exception e) {
        final LoaderResult result;
        final String playlistUrl = playlist.getUrl();
        String error;

        // If channels from an earlier import are still stored, a failure yields a result marked
        // restored over the old data instead of an error text.
        if (!isChannelsEmpty()) {
            final long playlistId = playlist.getId();
            ImportService service = ImportService.getInstance(getContext());
            service.onPlaylistLoaded(playlistId, playlistUrl, forceUpdate, TvgLoadTracker.TvgCause.updated_playlist_restore);
            // An update is marked required when it was forced or the playlist has never recorded
            // an update time.
            boolean isUpdateRequired = forceUpdate || getUpdateTime() == 0;
            result = new LoaderResult(new ImportResult(playlistId, true, isUpdateRequired),null);
        } else {
            // The message starts with the generic failure text and a line break, followed by a
            // detail chosen by the URL form.
            error = getContext().getString(R.string.failed_to_load_channels) + ":\n";

            if (FragmentUtils.isFilePath(playlistUrl)) {
                error += describeError(e, playlistUrl);
            } else if (playlistUrl != null && playlistUrl.startsWith(ASSETS_URL)) {
                error += describeError(e, playlistUrl.substring(ASSETS_URL.length()));
            } else if (URLUtil.isContentUrl(playlistUrl)) {
                error += String.format(getContext().getString(R.string.cannot_open_file),
                        playlist.getName());
            } else {
                // For network URLs the thrown exception itself decides the detail, not its
                // innermost cause.
                if (e instanceof MalformedURLException || e instanceof URISyntaxException)
                    error += String.format(getContext().getString(R.string.invalid_address), playlistUrl);
                else if (e instanceof FileNotFoundException)
                    error += String.format(getContext().getString(R.string.file_not_found_on_server), playlistUrl);
                else if (e instanceof InvalidFormatException)
                    error += getContext().getString(R.string.invalid_file_format);
                else
                    error += getContext().getString(R.string.server_connection_error);
            }

            result = new LoaderResult(null, error);
        }

        return result;
    }

    @Override
    public void onResult(final Object item) {
        // The item is expected to be an ImportResult; the listener is skipped once it has been
        // cleared.
        final ImportResult result = (ImportResult) item;
        if (listener != null)
            listener.onResult(result);
    }

    @Override
    public void onProgress(final Object item) {
        final String status = (String) item;
        if (listener != null)
            listener.onStatus(status);
    }

    /**
     * Parses the playlist from the stream and stores its channels.
     */
    protected ImportResult importStream(BufferedInputStream stream) throws IOException, InterruptedException {
        // Parser progress reaches onProgress through the ImportProgressListener wrapping this
        // loader.
        ChannelImportSession importSession =
                new ChannelImportSession(getContext(), playlist, new ImportProgressListener(this));
        try {
            ChannelWriter writer = ChannelWriter.getInstance(getContext());
            try {
                // The parser polls isLoadInBackgroundCanceled to stop early. On cancellation the
                // session is finished but not committed, and the rethrown CancellationException
                // reaches the outer catch, which aborts the session.
                ChannelParser.parse(stream, writer, importSession.getSink(), this::isLoadInBackgroundCanceled);
            } catch (CancellationException e) {
                importSession.finish();
                throw e;
            }
            importSession.finish();
            // The session is finished before it is committed.
            importSession.commit();

            return importSession.getResult();
        } catch (Exception e) {
            // Any failure, including one from finish or commit, aborts the session before the
            // exception reaches loadInBackground.
            importSession.abort();
            throw e;
        }
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void clearListener(ImportListener listener) {
        this.listener = null;
    }

    public interface ImportListener {
        void onResult(ImportResult result);

        void onStatus(String status);
    }

    /**
     * restored is true only on the fallback to stored channels after a failed import.
     */
    public static class ImportResult {
        private final long playlistId;
        private final boolean restored;
        private final boolean updateRequired;

        ImportResult(long playlistId, boolean restored, boolean updateRequired) {
            this.playlistId = playlistId;
            this.restored = restored;
            this.updateRequired = updateRequired;
        }

        public long getPlaylistId() {
            return playlistId;
        }

        public boolean isRestored() {
            return restored;
        }

        /**
         * Whether update is required.
         */
        public boolean isUpdateRequired() {
            return updateRequired;
        }
    }

}
