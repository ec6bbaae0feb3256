/*
 * Extends the recycler channel list with a second loader that collects TV-guide identity for each
 * channel row and hands it to a TvgAwareAdapter. The adapter builds the selection and sort order
 * from the playlist, category and search query, and ChannelCursorLoader runs that query on the
 * channels table. In the background, the loader fills an array with one TvgChannel per row, by
 * cursor position. The callbacks pass that array to the adapter when loading finishes and an empty
 * one on reset. The loader starts when the view is created and restarts on each reload, both under
 * the same id. The adapter is started and stopped with the fragment.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.widget.recycler.TvgAwareAdapter;
import lib.iptv.data.core.query.QueryBuilder;
import tvlib.core.tvg.model.SimpleTvgChannel;
import tvlib.core.tvg.model.TvgChannel;
import tvlib.core.tvg.util.TvgChannels;

public abstract class CursorChannelsFragment extends ChannelsRecyclerFragment {

    /**
     * Must include tvg_id, name, tvg_name and tvg_shift, since loadInBackground looks them up with
     * getColumnIndexOrThrow, which throws when a column is missing.
     */
    private static final String[] CHANNEL_COLUMNS = new String[]{"_id", "name", "tvg_id", "tvg_name", "tvg_shift"};

    public static class ChannelCursorLoader extends CursorLoader {

        /**
         * Column positions are looked up again on each background load, before any row is read.
         */
        private int tvgIdIndex;
        private int nameIndex;
        private int tvgNameIndex;
        private int tvgShiftIndex;

        public ChannelCursorLoader(@NonNull Context context, @NonNull Uri uri,
                                   @Nullable String[] projection,
                                   @Nullable String selection,
                                   @Nullable String[] selectionArgs,
                                   @Nullable String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public ChannelCursor loadInBackground() {
            Cursor c = super.loadInBackground();

            ChannelCursor result = null;
            if (c != null) {
                tvgIdIndex = c.getColumnIndexOrThrow("tvg_id");
                nameIndex = c.getColumnIndexOrThrow("name");
                tvgNameIndex = c.getColumnIndexOrThrow("tvg_name");
                tvgShiftIndex = c.getColumnIndexOrThrow("tvg_shift");

                result = new ChannelCursor(c);
                // The array has one slot per row, so slot i matches cursor position i and the
                // adapter can index it by row.
                result.channels = new TvgChannel[c.getCount()];

                // Rows without any TV guide data keep a null entry
                for (int i = 0; i < c.getCount(); ++i) {
                    if (c.moveToPosition(i)) {
                        // tvg_id is checked for SQL NULL explicitly, so it becomes a Java null
                        // rather than whatever getString returns for that column.
                        String tvgId = c.isNull(tvgIdIndex) ? null : c.getString(tvgIdIndex);
                        String tvgName = c.getString(tvgNameIndex);
                        // A row needs only one of the two guide keys: for example, a null tvg_id
                        // with a non-null tvg_name still gets an entry, built with the channel
                        // name and the shift from tvg_shift.
                        if (tvgId != null || tvgName != null) {
                            int tvgShift = c.getInt(tvgShiftIndex);
                            String channelName = c.getString(nameIndex);
                            result.channels[c.getPosition()] = new SimpleTvgChannel(channelName, tvgId, tvgName, tvgShift);
                        }
                    }
                }
            }
            return result;
        }
    }

    @Deprecated
    public static class ChannelCursor extends CursorWrapper {

        TvgChannel[] channels = TvgChannels.EMPTY;

        ChannelCursor(Cursor cursor) {
            super(cursor);
        }
    }

    /**
     * One callbacks instance is shared by initLoader and restartLoader.
     */
    private final ChannelLoaderCallbacks loaderCallbacks = new ChannelLoaderCallbacks();

    private class ChannelLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            ChannelInfoHolder groupInfo = getCategory();

            // The adapter decides the selection, arguments and sort order, so this list is
            // filtered and ordered the same way as the adapter's own query for the same playlist,
            // category and search text.
            QueryBuilder qb = getAdapter().buildQuery(
                    getPlaylistId(),
                    groupInfo.getType(),
                    groupInfo.getTitle(),
                    getSearchQuery(),
                    null);

            return new ChannelCursorLoader(requireContext(),
                    IptvUris.get().channelsUri(),
                    CHANNEL_COLUMNS,
                    qb.getSelection(),
                    qb.getSelectionArgs(),
                    qb.getSortOrder());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // The cast holds because onCreateLoader always returns a ChannelCursorLoader, whose
            // load result is a ChannelCursor.
            getAdapter().setTvgChannels(((ChannelCursor) cursor).channels);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // An empty array rather than null, so the adapter never holds a stale array.
            getAdapter().setTvgChannels(TvgChannels.EMPTY);
        }
    }

    @Override
    protected void reloadChannels() {
        super.reloadChannels();
        // Restarting under the same id as onViewCreated drops the current load and queries again
        // with the current category and search query.
        getLoaderManager().restartLoader(123, null, loaderCallbacks);
    }

    public abstract TvgAwareAdapter getAdapter();

    @Override
    public void onStart() {
        super.onStart();
        // The adapter starts after the fragment's own start and stops before the fragment's stop,
        // so it runs only while the fragment is started.
        getAdapter().start();
    }

    @Override
    public void onStop() {
        getAdapter().stop();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with this id, so a recreated view keeps the last
        // result instead of querying again.
        getLoaderManager().initLoader(123, null, loaderCallbacks);
    }
}
