/*
 * Shows the channel list as tiles of a fixed width and, by extending the cursor-based fragment,
 * also feeds TV-guide data to the same adapter. The tile adapter is created in onCreate from the
 * host's channel listener and the current category. The same object is returned as both the
 * TV-guide adapter and the channel adapter, so guide updates and list binding act on one instance.
 * The recycler gets equal padding on all sides and a grid that fits as many tile-width columns as
 * the width allows.
 */
package ru.bellevio.android.iptv.common;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.recycler.AutoFitGridLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.TileChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.TvgAwareAdapter;
import ru.net.tritel.tv.R;

public class TileChannelsFragment extends CursorChannelsFragment {

    private TileChannelsAdapter adapter;

    @Override
    public TvgAwareAdapter getAdapter() {
        // Null until onCreate runs; onStart and onStop in the base class call methods on it, so it
        // must be set by then.
        return adapter;
    }

    @Override
    public ChannelsAdapter getChannelsAdapter() {
        return adapter;
    }

    @Override
    public AppSettings.ViewMode getViewMode() {
        return AppSettings.ViewMode.Tile;
    }

    @Override
    protected void setupRecyclerView(RecyclerView view) {
        // Marks the recycler's own size as independent of its item contents.
        view.setHasFixedSize(true);

        // The same padding resource is used on all four sides of the list.
        int padding = getResources().getDimensionPixelSize(R.dimen.channel_tile_padding);
        view.setPadding(padding, padding, padding, padding);

        // Column width comes from a dimension resource, not from the launcher icon size as in the
        // grid view.
        int tileWidth = getResources().getDimensionPixelSize(R.dimen.channel_tile_width);

        view.setLayoutManager(new AutoFitGridLayoutManager(
                getContext(), tileWidth));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TileChannelsAdapter(
                getActivity(),
                getChannelsHost().getChannelListener(),
                getCategory());
    }
}
