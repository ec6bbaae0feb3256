/*
 * Loads the categories of one playlist and turns them into a list of ChannelInfoEvent entries for
 * a subclass. The subclass supplies the context and playlist id, and receives the result through
 * onChannelsLoaded or a reset through onChannelsReset. onCreateLoader builds a CursorLoader over
 * the categories table, and onLoadFinished converts its rows in cursor order. Depending on the
 * flag, two fixed entries, all channels then favorites, go first. Rows with no title are dropped,
 * and parental-controlled rows are dropped while parental control is on and expired.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.bellevio.android.iptv.common.category.ChannelInfoEvent;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettingsBase;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.util.AppSettings;

public abstract class ChannelListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set once by the subclass; when true, every non-empty result starts with the all-channels and
     * favorites entries.
     */
    private final boolean showAllEntry;

    protected ChannelListLoaderCallbacks(boolean showAllEntry) {
        this.showAllEntry = showAllEntry;
    }

    protected abstract Context getContext();

    protected abstract long getPlaylistId();

    protected abstract void onChannelsLoaded(List<ChannelInfoEvent> channels);

    protected abstract void onChannelsReset();

    @NonNull
    @Override
    public final Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Context context = getContext();

        // Only the three columns read in onLoadFinished are fetched, limited to rows whose
        // playlist_id equals getPlaylistId(), with the provider's default order.
        return new CursorLoader(
                context,
                IptvUris.get().categoriesUri(),
                new String[]{
                        "title",
                        "parental_control",
                        "channels_count"
                },
                "playlist_id=?",
                new String[]{String.valueOf(getPlaylistId())},
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        List<ChannelInfoEvent> result;
        // A null or empty cursor gives an empty list, so the two fixed entries are not added in
        // that case even when showAllEntry is true.
        if (data != null && data.getCount() != 0) {
            Context context = getContext();
            // Parental-controlled categories are hidden while parental control is active and locked
            boolean parentalControlSet = AppSettings.getInstance(context).isParentalControlEnabled()
                    && ParentalControlSettingsBase.createParentalControlSettings(context).isExpired();

            int titleIndex = data.getColumnIndex("title");
            int channelsCountIndex = data.getColumnIndex("channels_count");
            int parentalControlIndex = data.getColumnIndex("parental_control");
            result = new ArrayList<>();
            if (showAllEntry) {
                // The fixed entries are never parental-controlled and carry -1 in place of a
                // channel count.
                result.add(new ChannelInfoEvent(ChannelInfoHolder.allChannels(), false, -1));
                result.add(new ChannelInfoEvent(ChannelInfoHolder.favorites(), false, -1));
            }
            // Rewinds to before the first row so the loop covers every row, whatever position the
            // cursor was left at.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                String title = data.getString(titleIndex);

                if (title != null) {
                    int channelsCount = data.getInt(channelsCountIndex);
                    // Any nonzero value in the column counts as parental-controlled.
                    boolean isParentalControl = data.getInt(parentalControlIndex) != 0;
                    if (isParentalControl && parentalControlSet)
                        continue;

                    ChannelInfoHolder group = ChannelInfoHolder.forTitle(title);
                    ChannelInfoEvent event = new ChannelInfoEvent(group, isParentalControl, channelsCount);
                    result.add(event);
                }
            }
        } else {
            result = Collections.emptyList();
        }
        onChannelsLoaded(result);
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Cursor> loader) {
        onChannelsReset();
    }
}
