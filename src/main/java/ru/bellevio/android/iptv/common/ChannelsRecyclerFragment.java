/*
 * Loads a channel cursor through a loader that the subclass's adapter creates from the playlist
 * id, the category stored in the arguments and the host's current search query, and feeds each
 * result into that adapter. The subclass supplies the adapter and configures the RecyclerView.
 * onCreateView attaches the adapter, and onViewCreated starts the loader.
 */
package ru.bellevio.android.iptv.common;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;

/**
 * The channels of one playlist's list (its arguments) matching the host's search query, in a
 * RecyclerView that the view mode sets up.
 */
public abstract class ChannelsRecyclerFragment extends Fragment {

    /**
     * The screen the list is on: it plays the channels and holds the search query.
     */
    public interface ChannelsHost {
        ChannelsAdapter.ChannelListener getChannelListener();

        String getSearchQuery();
    }

    private static final int CHANNELS_LOADER = 0;

    /**
     * onCreateLoader asks the host for the query each time it runs, so a changed query is seen
     * only by a newly created loader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> channelsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return getChannelsAdapter().createLoader(getPlaylistId(), getCategory(), getSearchQuery(), null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            getChannelsAdapter().changeCursor(data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Passing null on reset makes the adapter drop the cursor the loader is about to
            // release.
            getChannelsAdapter().changeCursor(null);
        }
    };

    /** The fragment's arguments for the playlist's list. */
    public static Bundle arguments(long playlistId, ChannelInfoHolder category) {
        // Starts from the category's own bundle so getCategory can rebuild it from the same
        // arguments, then adds the playlist id.
        Bundle args = category.toBundle();
        args.putLong("playlist_id", playlistId);
        return args;
    }

    public ChannelInfoHolder getCategory() {
        return ChannelInfoHolder.fromBundle(getArguments());
    }

    public long getPlaylistId() {
        return requireArguments().getLong("playlist_id");
    }

    public String getSearchQuery() {
        return getChannelsHost().getSearchQuery();
    }

    public ChannelsHost getChannelsHost() {
        // The activity must implement ChannelsHost; any other host fails here with a
        // ClassCastException.
        return (ChannelsHost) requireActivity();
    }

    public abstract ChannelsAdapter getChannelsAdapter();

    public abstract AppSettings.ViewMode getViewMode();

    protected abstract void setupRecyclerView(RecyclerView view);

    /** Queries the channels again (for a changed search query). */
    protected void reloadChannels() {
        // restartLoader discards the current loader and builds a new one, whereas initLoader would
        // reuse it with the old query.
        LoaderManager.getInstance(this).restartLoader(CHANNELS_LOADER, null, channelsCallbacks);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(inflater.getContext());
        // The subclass sets up the layout and decorations before the adapter is attached.
        setupRecyclerView(view);
        view.setAdapter(getChannelsAdapter());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the view is recreated, initLoader reuses the existing loader with this id and
        // delivers its last cursor instead of querying again.
        LoaderManager.getInstance(this).initLoader(CHANNELS_LOADER, null, channelsCallbacks);
    }
}
