/*
 * Defines the lifecycle shared by adapters that overlay guide data. setTvgChannels supplies the
 * per-row guide channels, and start and stop bracket the period while they are shown.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import tvlib.core.tvg.model.TvgChannel;

/**
 * A channels adapter that shows TV guide data for its rows while started.
 */
public abstract class TvgAwareAdapter extends ChannelsAdapter {

    protected TvgAwareAdapter(Context context, boolean showNumbers, ChannelInfoHolder category) {
        super(context, showNumbers, category, false);
    }

    /** The guide channel of each row by position; null for a row without guide data. */
    public abstract void setTvgChannels(TvgChannel[] channels);

    /** Starts showing (and refreshing) the rows' guide data. */
    public abstract void start();

    /**
     * Undoes start and ends the guide display.
     */
    public abstract void stop();
}
