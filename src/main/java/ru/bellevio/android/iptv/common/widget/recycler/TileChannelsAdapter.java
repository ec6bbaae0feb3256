/*
 * Extends the guide-aware adapter with tile rows, each binding a ProgramInfoController. start
 * creates a PromiseScheduler, registers a guide observer and begins a self-rescheduling one-minute
 * refresh, and stop undoes all three. Both the refresh and the observer rebind every row through
 * notifyDataSetChanged. Guide lookup runs only while started, and only for rows whose position has
 * a guide channel.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.ProgramInfoController;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;
import ru.net.tritel.tv.R;
import tvlib.core.tvg.util.TvgChannels;
import tvlib.core.tvg.model.TvgChannel;

/**
 * The tile view mode's channels: each tile shows the programme on air now, loaded in the
 * background and refreshed every minute, and when new guide data is stored, while started.
 */
public class TileChannelsAdapter extends TvgAwareAdapter {

    private static final long REFRESH_MS = 60 * 1000L;

    static class TileHolder extends ViewHolder {
        final ProgramInfoController programInfo;

        TileHolder(View view) {
            super(view);
            programInfo = new ProgramInfoController(view.getContext(), view.findViewById(R.id.program),
                    view.findViewById(R.id.progress));
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run rebinds all rows and posts itself again 60 s later. After start, the tiles refresh
     * at once and then every minute until stop removes the callback.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(this, REFRESH_MS);
        }
    };
    /**
     * Built on the main-thread handler, so onChange and its rebind run on the main thread.
     */
    private final ContentObserver guideObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyDataSetChanged();
        }
    };
    private TvgChannel[] tvgChannels = TvgChannels.EMPTY;
    private PromiseScheduler promises;

    public TileChannelsAdapter(Activity activity, ChannelListener listener, ChannelInfoHolder category) {
        super(activity, AppSettings.getInstance(activity).showChannelNumbers(), category);
        this.listener = listener;
    }

    @Override
    public void setTvgChannels(TvgChannel[] channels) {
        tvgChannels = channels;
        notifyDataSetChanged();
    }

    @Override
    public void start() {
        promises = PromiseScheduler.create();
        // Passing false watches only the programs URI itself, not URIs below it.
        context.getContentResolver().registerContentObserver(IptvUris.get().programsUri(), false, guideObserver);
        refresh.run();
    }

    @Override
    public void stop() {
        handler.removeCallbacks(refresh);
        context.getContentResolver().unregisterContentObserver(guideObserver);
        // stop must follow start, since promises is null until start creates it.
        promises.close();
        // Nulled so that binds after stop see no scheduler and show no guide.
        promises = null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return listen(new TileHolder(inflate(parent, R.layout.item_channel_tile)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // tvgChannels is indexed by adapter position, so it must follow the cursor's order. Before
        // setTvgChannels it is empty and no tile gets a guide, and tiles without one are bound
        // with null.
        boolean hasGuide = promises != null && position < tvgChannels.length && tvgChannels[position] != null;
        ((TileHolder) holder).programInfo.bind(hasGuide ? new ChannelEntry(getGuideChannel(position)) : null, promises);
    }
}
