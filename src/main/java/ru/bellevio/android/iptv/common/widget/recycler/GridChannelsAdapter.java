/*
 * Configures the base channels adapter for grid mode, taking the number setting from AppSettings
 * and the listener from the caller.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.app.Activity;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.util.AppSettings;

/**
 * The grid view mode's channels: one cell per channel with its (numbered) name.
 */
public class GridChannelsAdapter extends ChannelsAdapter {

    public GridChannelsAdapter(Activity activity, ChannelListener listener, ChannelInfoHolder category) {
        super(activity, AppSettings.getInstance(activity).showChannelNumbers(), category, false);
        // Set after super because the base constructor takes no listener.
        this.listener = listener;
    }
}
