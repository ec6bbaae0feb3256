/*
 * Shared mutable state for the progress strategies. The controller attaches the screen context and
 * the playback service, sets the channel's current guide programme, and flips the seeking, update,
 * playing and time-shift flags. Strategies read these to build their states. Formatters come from
 * a thread-local, so each thread formats with its own ProgressCalculator. The flags and the
 * programme are volatile, so a write on one thread is seen by reads on another.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.content.Context;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;

/**
 * What the progress strategies share: the screen, the service, the channel's guide programme and
 * the playback flags ProgressController keeps.
 */
class ProgressContext {

    /**
     * Raw ThreadLocal whose values are cast to ProgressCalculator in getFormatter, so it must only
     * ever hold that type.
     */
    private final ThreadLocal formatters;
    private final TvgSource tvgSource;
    /**
     * Context and service stay null until attach runs. Strategies that call getService before then
     * would dereference null.
     */
    private Context context;
    private PlaybackService service;
    /**
     * Null when the channel has no guide cursor; isTvgEnabled treats that as guide off.
     */
    private volatile ChannelCurrentProgram channelProgram;
    private volatile boolean seeking;
    private volatile boolean needsUpdate;
    private volatile boolean playing;
    private volatile boolean timeShifted;
    private volatile long timeShift;

    ProgressContext(ThreadLocal formatters, TvgSource tvgSource) {
        this.formatters = formatters;
        this.tvgSource = tvgSource;
    }

    void attach(Context context, PlaybackService service) {
        this.context = context;
        this.service = service;
    }

    Context getContext() {
        return context;
    }

    PlaybackService getService() {
        return service;
    }

    ProgressCalculator getFormatter() {
        return (ProgressCalculator) formatters.get();
    }

    ChannelCurrentProgram getChannelProgram() {
        return channelProgram;
    }

    void setChannelProgram(ChannelCurrentProgram channelProgram) {
        this.channelProgram = channelProgram;
    }

    /**
     * Guide data is stored and the channel has a guide cursor.
     */
    boolean isTvgEnabled() {
        // Both must hold: a channel with a programme but with the source disabled reports false.
        return channelProgram != null && tvgSource.isEnabled();
    }

    boolean isSeeking() {
        return seeking;
    }

    void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    boolean isNeedsUpdate() {
        return needsUpdate;
    }

    void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    boolean isPlaying() {
        return playing;
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
    }

    void setTimeShifted(boolean timeShifted) {
        this.timeShifted = timeShifted;
    }

    void setTimeShift(long timeShift) {
        this.timeShift = timeShift;
    }

    /**
     * While time-shifted, the stream runs behind the clock by the time since the shift began.
     */
    long getTimeOffset() {
        // Returns 0 unless time-shifting is on and the shift timestamp is positive. For example,
        // with a shift of 1,000,000 and a clock of 1,060,000 it returns -60,000, which formatTime
        // adds to move the shown clock back one minute.
        return timeShifted && timeShift > 0 ? timeShift - System.currentTimeMillis() : 0L;
    }
}
