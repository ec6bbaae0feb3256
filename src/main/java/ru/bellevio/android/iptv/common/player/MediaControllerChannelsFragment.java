/*
 * Extends the playback controls with two sliding list panels, each backed by a cursor loader: one
 * for a playlist's categories and one for the channels of the chosen list. playlistId and category
 * are the shared state: showListOf and onCategoryClick set them and then restart loaders, and
 * ChannelsCallback.onCreateLoader reads them. When channel rows arrive or the panel's width
 * changes, a LayoutUpdateRunnable is posted, and updateLayout rebuilds the SlidePairPanel while
 * carrying over its saved state. A channel pick goes to the playback service and closes the
 * panels.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.slide.SlidePairPanel;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.net.tritel.tv.R;

/**
 * The controls with two panels that slide in from the side: the channels of the current list and,
 * beside them, the playlist's categories. A pick in the channels plays it; a pick in the
 * categories lists its channels.
 */
public class MediaControllerChannelsFragment extends MediaControllerFragment {

    /**
     * Loader ids; the callbacks tell the two cursors apart by them and treat every id other than
     * CATEGORIES_LOADER as channels.
     */
    private static final int CATEGORIES_LOADER = 1;
    private static final int CHANNELS_LOADER = 2;

    View channelsPanel;
    private ListView channelsList;
    private ListView categoriesList;
    private SimpleCursorAdapter channelsCursorAdapter;
    private SimpleCursorAdapter categoriesCursorAdapter;
    private SlidePairPanel panels;
    /**
     * The panel state to restore: the saved instance state at first, then each snapshot that
     * updateLayout takes before it replaces the panels.
     */
    private Bundle panelState;
    private ChannelsAdapter channelsAdapter;
    /**
     * Starts as all channels until the service reports the playing channel's list.
     */
    private ChannelInfoHolder category = ChannelInfoHolder.allChannels();
    private long playlistId;
    /**
     * Created with the fragment and reused, so every restarted loader reports to the same
     * callback.
     */
    private final ChannelsCallback callback = new ChannelsCallback(this);

    /**
     * Brings the panels up once channels are listed, and lays them out again on layout changes.
     */
    public static class ChannelsCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        public final MediaControllerChannelsFragment fragment;

        ChannelsCallback(MediaControllerChannelsFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            Context context = fragment.requireContext();
            // playlistId is read when the loader is created, which is why callers set it before
            // restarting.
            if (id == CATEGORIES_LOADER) {
                return new CursorLoader(context, IptvUris.get().categoriesUri(),
                        new String[]{"_id", "title", "channels_count"}, "playlist_id=?",
                        new String[]{String.valueOf(fragment.playlistId)}, null);
            }
            // The ChannelsAdapter builds the channels query from the current playlist and
            // category.
            return fragment.channelsAdapter.createLoader(fragment.playlistId, fragment.category, null, null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == CATEGORIES_LOADER) {
                fragment.categoriesCursorAdapter.swapCursor(data);
            } else {
                fragment.channelsCursorAdapter.swapCursor(data);
                // The ChannelsAdapter gets the new cursor as well, before the panel layout is
                // refreshed.
                fragment.channelsAdapter.bindColumns(data);
                // Posted, so the update runs on a later turn of the panel's message queue, after
                // this callback returns.
                fragment.channelsPanel.post(new LayoutUpdateRunnable(this, fragment.requireContext()));
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            (loader.getId() == CATEGORIES_LOADER ? fragment.categoriesCursorAdapter : fragment.channelsCursorAdapter)
                    .swapCursor(null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_media_controller_channels;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the first SlidePairPanel, which updateLayout builds once the panels are
        // measured.
        panelState = savedInstanceState;
        channelsPanel = view.findViewById(R.id.panels);
        channelsList = view.findViewById(R.id.channels_list);
        categoriesList = view.findViewById(R.id.categories_list);
        Context context = requireContext();
        channelsAdapter = new ChannelsAdapter(context, true, category, false);
        channelsCursorAdapter = new SimpleCursorAdapter(context, R.layout.item_panel,
                null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        categoriesCursorAdapter = new SimpleCursorAdapter(context, R.layout.item_panel,
                null, new String[]{"title"}, new int[]{android.R.id.text1}, 0);
        channelsList.setAdapter(channelsCursorAdapter);
        categoriesList.setAdapter(categoriesCursorAdapter);
        channelsList.setOnItemClickListener(this::onChannelClick);
        categoriesList.setOnItemClickListener(this::onCategoryClick);
        view.findViewById(R.id.channels_button).setOnClickListener(v -> openPanel());
        // Only width changes matter: a layout going from 0–400 to 0–600 posts an update, while a
        // height-only change does not.
        channelsPanel.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol) {
                channelsPanel.post(new LayoutUpdateRunnable(callback, requireContext()));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the service is bound, the lists shown follow the channel that is playing now.
        PlaybackServiceBinder.whenServiceAvailable(requireActivity(), service -> showListOf(service.getChannel()));
    }

    /**
     * Lists the list the channel was picked from.
     */
    private void showListOf(ChannelItem channel) {
        // Nothing is loaded while no channel plays or while the fragment is not added.
        if (channel == null || !isAdded()) {
            return;
        }
        playlistId = channel.getPlaylistId();
        // The fields are set before the restarts because onCreateLoader reads them; restartLoader
        // discards any loader built for the old values.
        category = ChannelInfoHolder.of(channel.getListType(), channel.getListValue());
        LoaderManager loaders = LoaderManager.getInstance(this);
        loaders.restartLoader(CATEGORIES_LOADER, null, callback);
        loaders.restartLoader(CHANNELS_LOADER, null, callback);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        super.onPlaybackStateChanged(state);
        if (state == PlaybackState.CHANNEL_CHANGED) {
            PlaybackService service = PlaybackServiceBinder.getService();
            ChannelItem channel = service == null ? null : service.getChannel();
            // Reloads only when the new channel comes from another playlist or another list, so
            // switching channels within the list keeps the loaded cursors.
            if (channel != null && (channel.getPlaylistId() != playlistId
                    || !ChannelInfoHolder.of(channel.getListType(), channel.getListValue()).equals(category))) {
                showListOf(channel);
            }
        }
    }

    private void onChannelClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = channelsCursorAdapter.getCursor();
        PlaybackService service = PlaybackServiceBinder.getService();
        // The click is ignored when the cursor is gone, the row cannot be reached or the service
        // is not bound.
        if (cursor != null && cursor.moveToPosition(position) && service != null) {
            // The channel item is built from the clicked row together with the current list's type
            // and title.
            service.play(channelsAdapter.createChannelItem(category.getType(), category.getTitle(), cursor), null);
            closePanel();
        }
    }

    private void onCategoryClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = categoriesCursorAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            // Picking a category lists that category's channels; the categories loader is left
            // alone because the playlist has not changed.
            category = ChannelInfoHolder.forTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            LoaderManager.getInstance(this).restartLoader(CHANNELS_LOADER, null, callback);
        }
    }

    /**
     * Lays the panels out for the current width: both hidden to the side, the channel panel on
     * top on wide screens.
     */
    void updateLayout() {
        View view = getView();
        if (view == null) {
            return;
        }
        // The current panels' state is saved first, so rebuilding for a new width keeps what was
        // open.
        if (panels != null) {
            panelState = new Bundle();
            panels.saveState(panelState);
        }
        // The widths come from the measured lists and are 0 before the first layout.
        int channelsWidth = channelsList.getWidth();
        int categoriesWidth = categoriesList.getWidth();
        // The panels are built anew on each call, and panelState restores which ones were open.
        panels = new SlidePairPanel(channelsPanel, channelsWidth, view.getWidth(), channelsWidth,
                categoriesWidth, 250, panelState, false);
    }

    /**
     * Opens the channel panel, then the categories beside it.
     */
    public boolean openPanel() {
        // The channel list is refreshed through a ChannelListUpdater before the panel opens.
        // panels is set only by updateLayout, so this needs the panels to have been laid out
        // first.
        new ChannelListUpdater(callback, requireContext()).run();
        return panels.openPanel();
    }

    /**
     * Closes the categories, then the channels; false when none was open.
     */
    public boolean closePanel() {
        // Before the first layout there are no panels and nothing is open, so the result is false.
        return panels != null && panels.closePanel();
    }

    void selectPosition(int position) {
        // Marks the row as checked and scrolls it into view.
        channelsList.setItemChecked(position, true);
        channelsList.setSelection(position);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (panels != null) {
            // Saved into the same Bundle that onViewCreated later receives and keeps as
            // panelState.
            panels.saveState(outState);
        }
    }
}
