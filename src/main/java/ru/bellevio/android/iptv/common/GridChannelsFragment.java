/*
 * Shows the channel list as a grid whose cells scale with the launcher's large icon size. The grid
 * adapter is created in onCreate from the host's channel listener and the current category, and is
 * returned as the list's adapter. The layout manager fits as many columns as the given cell width
 * allows.
 */
package ru.bellevio.android.iptv.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.recycler.AutoFitGridLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.GridChannelsAdapter;

public class GridChannelsFragment extends ChannelsRecyclerFragment {

    private GridChannelsAdapter adapter;

    @Override
    public ChannelsAdapter getChannelsAdapter() {
        return adapter;
    }

    @Override
    public AppSettings.ViewMode getViewMode() {
        return AppSettings.ViewMode.Grid;
    }

    @Override
    protected void setupRecyclerView(RecyclerView view) {
        // Marks the recycler's own size as independent of its item contents.
        view.setHasFixedSize(true);

        // Cell width is five thirds of the launcher icon size in integer math, for example 100 * 5
        // / 3 = 166 with the remainder dropped.
        int iconSize = ((ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();

        view.setLayoutManager(new AutoFitGridLayoutManager(
                getContext(), iconSize * 5 / 3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getChannelsAdapter returns null until this runs.
        adapter = new GridChannelsAdapter(
                getActivity(),
                getChannelsHost().getChannelListener(),
                getCategory());
    }
}
