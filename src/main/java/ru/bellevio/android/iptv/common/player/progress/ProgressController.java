/*
 * Keeps the seek bar in step with playback and the TV guide. On each playback state change or new
 * channel program, resolveProgressState picks a strategy (idle, catchup, seekable or live) and
 * stores it in state, and applyState pushes that strategy's ProgressState to the view.
 * ProgressContext carries the seeking, playing, needs-update and time-shift flags shared by the
 * controller and the strategies. While the context has no service, resolution yields the idle
 * strategy, so attach must run before the bar can show anything.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.content.Context;
import android.os.Handler;
import android.widget.SeekBar;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.MediaControllerView;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlayerController;
import ru.bellevio.android.iptv.common.player.PlaybackCallbacks;
import ru.bellevio.android.iptv.common.player.PlaybackState;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;
import tvguide.epg.data.model.Program;

/**
 * Synchronize seek bar with playback status and TV Guide.
 */
public class ProgressController implements PlaybackCallbacks {

    /**
     * Gives each thread its own ProgressCalculator. The ThreadLocal is handed to the context so
     * strategies formatting on different threads do not share one instance.
     */
    private final ThreadLocal formatters = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new ProgressCalculator();
        }
    };

    private final ProgressView view;
    private final TvgSource tvgSource;
    private final ProgressContext context;

    private final Handler handler;
    /**
     * The current strategy. It starts idle and is replaced on every resolve.
     */
    private ProgressProvider state;

    public ProgressController(@NonNull TvgSource tvgSource,
                          @NonNull ProgressView view, @NonNull Handler handler) {
        state = new IdleProgress();
        this.tvgSource = tvgSource;
        this.view = view;
        this.handler = handler;
        context = new ProgressContext(formatters, tvgSource);
    }

    /**
     * Checks run in this order: with no service or no play command the result is idle. Catchup is
     * tested before live or seekable, so an archive stream matching the starting options always
     * gets the catchup strategy. Any other non-live stream is seekable. A live stream gets the
     * live strategy with the guide enabled, and idle without it.
     */
    private ProgressProvider resolveProgressState() {
        PlaybackService playbackService = context.getService();
        if (playbackService == null) {
            return new IdleProgress();
        }

        if (playbackService.getPlayCommand() == null) {
            return new IdleProgress();
        }

        ChannelCurrentProgram channelProgram = context.getChannelProgram();
        if (channelProgram != null) {
            CatchupOptions catchupOptions = channelProgram
                    .getStartingCatchupOptions();

            if (playbackService.getPlayerController().isCatchup(catchupOptions)) {
                return new CatchupProgress(context);
            }
        }

        return !playbackService.getPlayerController().isLive()
            ? new SeekableProgress(context)
            : context.isTvgEnabled()
                ? new LiveProgress(context)
                : new IdleProgress();
    }

    private void refreshState() {
        // Resolving now makes isActive reflect the new inputs before deciding whether to post.
        state = resolveProgressState();

        if (state.isActive()) {
            // The posted task resolves again, because flags may have changed by the time the
            // handler runs it, and then redraws.
            handler.post(() -> {
                state = resolveProgressState();
                applyState();
            });
        }
    }

    /**
     * Returns the progress pushed to the view, or 0 when the strategy is inactive and the view is
     * left untouched.
     */
    private int applyState() {
        int position = 0;
        if (state.isActive()) {
            ProgressState progressState = state.getState();

            ((MediaControllerView) view).setProgressState(progressState);

            position = progressState.progress;
        }
        return position;
    }

    /**
     * Unlike applyState, this does not check isActive, so it redraws whatever the current strategy
     * reports.
     */
    public static int refreshProgress(ProgressController controller) {
        ProgressState progressState = controller.state.getState();
        MediaControllerView view = (MediaControllerView) controller.view;

        view.setProgressState(progressState);

        return progressState.progress;
    }

    @MainThread
    public void seekToPosition(int progress, long selectedTvgTimeMs) {
        PlaybackService service =
                context.getService();

        if (service == null) {
            return;
        }

        // Re-resolving first makes getSeekTime use the strategy that matches current playback.
        syncState();

        long seekTime = state.getSeekTime(progress);
        PlayerController.PlaybackPosition position = service.getPlayerController()
                .seek(seekTime, selectedTvgTimeMs);

        // A null position from the player skips the seek-time feedback.
        if (position != null) {
            state.onSeek(position.getTime(), seekTime, view);
        }
    }

    @MainThread
    public long syncState() {
        state = resolveProgressState();
        return applyState();
    }

    /**
     * Swapping the channel program changes which strategy resolves, so the state is refreshed
     * right away.
     */
    public void setTvgPlayer(ChannelCurrentProgram channelProgram) {
        context.setChannelProgram(channelProgram);
        refreshState();
    }

    @Deprecated
    public Program getCurrentProgram() {
        return state.getProgram();
    }

    @Deprecated
    public int clampSeekProgress(SeekBar seekBar, int progress, long maxTvgTimeMs) {
        Program currentProgram = state.getProgram();
        // Keeps the bar from passing the latest allowed guide time. Example: start 10:00, progress
        // 3 000 000 (50 min), limit 10:40: progress becomes 2 400 000 and the bar is moved back.
        if (currentProgram != null && currentProgram.getStartTime() + progress > maxTvgTimeMs) {
            progress = (int) (maxTvgTimeMs - currentProgram.getStartTime());

            seekBar.setProgress(progress);
        }

        return progress;
    }

    public void attach(Context activity, PlaybackService service) {
        context.attach(activity, service);
    }

    /**
     * Set while the user drags the bar, so updates do not fight the drag.
     */
    public void setSeeking(boolean seeking) {
        context.setSeeking(seeking);
    }

    /**
     * Whether the bar should be redrawn on the periodic refresh: something plays, or an update
     * was asked for.
     */
    public boolean isUpdateDue() {
        return context.isPlaying() || context.isNeedsUpdate();
    }

    public void forceUpdate() {
        context.setNeedsUpdate(true);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        // Behaviour depends on the PlaybackState constants' declaration order, since it switches
        // on ordinal values. Reordering the enum changes what each case catches. Cases that break
        // fall through to refreshState; the last three cases return without refreshing.
        switch (state.ordinal()) {
            case 3:
            case 4:
                context.setPlaying(true);
                break;

            case 6:
            case 9:
            case 14:
                // Pushes the final position once while the strategy is still active, before the
                // flags below are cleared.
                if ((this.state = resolveProgressState()).isActive()) {
                    refreshProgress(this);
                }
                context.setTimeShifted(false);
                context.setPlaying(false);
                context.setTimeShift(0L);
                break;

            // Records the wall-clock moment time shifting began, along with the time-shifted flag.
            case 10:
            case 11:
                context.setTimeShifted(true);
                context.setTimeShift(System.currentTimeMillis());
                break;

            case 13:
                break;

            // Only raises the needs-update flag, which isUpdateDue reads. No redraw happens here.
            case 17:
                context.setNeedsUpdate(true);
                return;

            case 18:
                context.setNeedsUpdate(false);
                return;

            default:
                return;
        }
        // Reached only by the cases that break, so the strategy is resolved again and, if active,
        // redrawn on the handler.
        refreshState();
    }
}
