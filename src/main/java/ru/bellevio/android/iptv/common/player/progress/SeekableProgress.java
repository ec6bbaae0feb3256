/*
 * Shows progress through a stream that has a known length. Position and duration come from the
 * service's player controller, and the bar both measures and seeks in player milliseconds, with no
 * guide programme involved.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

import tvguide.epg.data.model.Program;

/**
 * A stream with a length: the bar spans it and seeks in it.
 */
class SeekableProgress extends ProgressStrategy {

    SeekableProgress(ProgressContext context) {
        super(context);
    }

    @NonNull
    @Override
    public ProgressState getState() {
        // Negative positions are clamped to 0.
        long position = Math.max(context.getService().getPlayerController().getPosition(), 0L);
        // Clamped to at least 1, so an unknown length of 0 or -1 still gives a nonzero max.
        long duration = Math.max(context.getService().getPlayerController().getDuration(), 1L);
        ProgressCalculator formatter = context.getFormatter();
        // Progress is capped at the duration, so position 5,000 with duration 4,000 draws a full
        // bar at 4,000 while the start text still shows 0:05.
        return new ProgressState(true, true, (int) Math.min(position, duration), (int) duration,
                formatter.formatDuration(position, false), formatter.formatDuration(duration, false),
                "seekable position=" + position + " duration=" + duration);
    }

    @Override
    public long getSeekTime(int progress) {
        // Overrides the programme-based mapping: the bar position is already a player position in
        // milliseconds.
        return progress;
    }

    @Override
    public void onSeek(long progress, long seekTimeMs, ProgressView view) {
    }

    @Override
    public Program getProgram() {
        return null;
    }

    @Override
    public boolean isActive() {
        // Reports inactive while the shared seeking flag is set.
        return !context.isSeeking();
    }
}
