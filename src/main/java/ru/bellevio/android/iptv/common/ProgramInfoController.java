/*
 * Ties a tile's title and progress views to one channel entry at a time. bind records the entry,
 * clears the views and passes the entry to ItemBinder. ItemBinder loads the entry's programme
 * through the promises and delivers it on the main thread to showCurrentProgram. That method shows
 * a result only if the entry is still the one bound, so a tile reused for another channel never
 * displays a late result for the old one.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.bellevio.android.iptv.common.player.command.PlayCommand;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;
import tvguide.epg.data.model.Program;

/**
 * Shows a channel's programme on air now (title and progress) in a tile's views.
 */
public class ProgramInfoController {

    /**
     * Loads an item's programme in the background and hands it to the controller on the main
     * thread.
     */
    public class ItemBinder {

        public ProgramInfoController getController() {
            return ProgramInfoController.this;
        }

        void bind(PromiseScheduler promises, ChannelEntry item) {
            // The supplier runs through the scheduler, and the consumer runs on the main thread
            // with the same entry the supplier got.
            promises.supply(new ItemSupplier(this, item)).thenAcceptOnMain(new ItemConsumer(this, item));
        }
    }

    private final Context context;
    private final TextView titleView;
    private final ProgressBar progressView;
    /**
     * One binder per controller, shared by every bind.
     */
    private final ItemBinder binder = new ItemBinder();
    /**
     * The entry bound last. Results are checked against it by identity.
     */
    private ChannelEntry item;

    public ProgramInfoController(Context context, TextView titleView, ProgressBar progressView) {
        // The application context is kept so that background loads do not hold the screen.
        this.context = context.getApplicationContext();
        this.titleView = titleView;
        this.progressView = progressView;
    }

    /**
     * Shows nothing, then the item's programme once the promises have loaded it; a null item or
     * no promises leave it at nothing.
     */
    public void bind(ChannelEntry item, PromiseScheduler promises) {
        this.item = item;
        // Cleared first, so the previous channel's programme is not shown while the new one loads.
        show(null);
        if (item != null && promises != null) {
            binder.bind(promises, item);
        }
    }

    /** Reads the channel's guide (on a background thread). */
    public ChannelCurrentProgram loadCurrentProgram(ChannelEntry item) {
        ChannelItem channel = item.getChannel();
        // The channel's play command is paired with the guide data read for it.
        return new ChannelCurrentProgram(new PlayCommand(channel), CurrentProgram.create(context, channel));
    }

    /**
     * Shows the programme on air now, or nothing without guide data; a result for an item the
     * views no longer show is dropped.
     */
    public void showCurrentProgram(ChannelCurrentProgram program, ChannelEntry item) {
        // Compared with ==, so even an equal but newly bound entry drops the older result.
        if (item == this.item) {
            // The programme is chosen for the current time in milliseconds.
            show(program.seekCurrentProgram(System.currentTimeMillis()));
        }
    }

    private void show(CurrentProgram current) {
        Program program = current == null ? null : current.getProgram();
        titleView.setText(program == null ? null : program.getTitle());
        // INVISIBLE keeps the bar's space in the layout. Without a programme the bar is hidden
        // even if the current value is non-null.
        progressView.setVisibility(program == null ? View.INVISIBLE : View.VISIBLE);
        // Progress resets to 0 when there is nothing to show.
        progressView.setProgress(current == null ? 0 : current.getProgress());
    }
}
