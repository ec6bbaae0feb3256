/*
 * Looks up one channel by its number in a playlist through a one-shot cursor loader and starts its
 * playback. startLoader builds a channels adapter and a callbacks object and registers them with
 * the activity's loader manager under the caller's loader id. The adapter builds the filtered
 * query. When the cursor arrives, the callbacks turn its first row into a channel item and then a
 * playable item, play it through the parental-control decorator and pass it to the consumer. The
 * consumer gets null when no playable item results, and the loader is destroyed after its first
 * result either way.
 */
package ru.bellevio.android.iptv.common.loader;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.PlaybackController;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecorator;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.playable.PlayableItem;
import ru.bellevio.android.iptv.common.player.playable.PlayableItemFactory;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;

public class ChannelLoaderStarter {

    /**
     * Loads the channel with the given number and starts its playback.
     */
    public static void startLoader(final PlaybackController parentalPlayer,
            final FragmentActivity activity, final long playlistId, final int channelNumber,
            final ChannelInfoHolder category,
            final int loaderId,
            final Consumer<PlayableItem> consumer) {

        // The adapter is never attached to a view here; it only supplies the loader, binds the
        // cursor columns and builds the channel item, and its cursor is cleared once loading
        // finishes.
        final ChannelsAdapter channelsAdapter = new ChannelsAdapter(activity, true, ChannelInfoHolder.allChannels(), false);

        final ChannelLoaderCallbacks callbacks =
                new ChannelLoaderCallbacks(parentalPlayer, activity, playlistId, channelNumber, category,
                        channelsAdapter, loaderId, consumer);

        // The loader id comes from the caller, and the loader manager keys loaders by it;
        // onLoadFinished destroys the loader under the same id.
        activity.getSupportLoaderManager().initLoader(loaderId, null, callbacks);
    }

    public static class ChannelLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public static final int NO_NUMBER = 0;
        private final PlaybackController parentalPlayer;
        private final FragmentActivity activity;
        private final long playlistId;
        private final int channelNumber;
        private final ChannelInfoHolder category;
        private final ChannelsAdapter channelsAdapter;
        private final int loaderId;
        private final Consumer<PlayableItem> consumer;

        ChannelLoaderCallbacks(
                final PlaybackController parentalPlayer,
                final FragmentActivity activity,
                final long playlistId,
                final int channelNumber,
                final ChannelInfoHolder category,
                final ChannelsAdapter channelsAdapter,
                final int loaderId,
                final Consumer<PlayableItem> consumer) {
            this.parentalPlayer = parentalPlayer;
            this.activity = activity;
            this.playlistId = playlistId;
            this.channelNumber = channelNumber;
            this.category = category;
            this.channelsAdapter = channelsAdapter;
            this.loaderId = loaderId;
            // A null consumer is replaced by a no-op, so onLoadFinished can call accept on every
            // path without checking.
            this.consumer = consumer != null ? consumer : item -> { };
        }

        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // The id and args passed in are ignored. The query is restricted by "number=?" with
            // the channel number as text, so channel 5 gives the selection argument "5".
            return channelsAdapter.createLoader(playlistId,
                    ChannelInfoHolder.allChannels(), null, (queryBuilder) ->
                            queryBuilder.add("number=?", String.valueOf(channelNumber)));
        }

        @Override
        public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor cursor) {
            try {
                // An empty cursor fails moveToFirst and falls through to accept(null); if several
                // rows match the number, only the first is used.
                if (cursor != null && cursor.moveToFirst()) {
                    // The adapter is bound to this cursor's columns before the current row is
                    // turned into a channel item.
                    channelsAdapter.bindColumns(cursor);

                    ChannelInfoHolder source;
                    // The setting decides whether the item carries the all-channels source's type
                    // and title or those of the category passed to startLoader.
                    if (AppSettings.getInstance(activity).useAllChannelsSource()) {
                        source = ChannelInfoHolder.allChannels();
                    } else {
                        source = category;
                    }
                    ChannelItem channelItem = channelsAdapter.createChannelItem(source.getType(), source.getTitle(),
                            cursor);

                    PlayableItem item = PlayableItemFactory.create(activity, activity.getSupportFragmentManager(),
                            channelItem);
                    // When the factory yields null, control falls through to the null report
                    // below.
                    if (item != null) {
                        // Playback is started before the consumer sees the item, and the return
                        // skips the null report.
                        new ParentalControlChannelPlayDecorator(parentalPlayer).playChannel(item);
                        consumer.accept(item);
                        return;
                    }
                }
                consumer.accept(null);
            } catch (final Exception e) {
                consumer.accept(null);
                Analytics.getInstance().recordException(e);
            } finally {
                // Release loader
                channelsAdapter.changeCursor(null);
                activity.getSupportLoaderManager().destroyLoader(loaderId);
            }
        }

        @Override
        public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader is reset.
            channelsAdapter.changeCursor(null);
        }
    }
}
