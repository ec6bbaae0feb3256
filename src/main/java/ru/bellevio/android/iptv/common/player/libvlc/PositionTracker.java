/*
 * Keeps the latest time, length and seekability reported through PlayerEventHandler in volatile
 * fields, so other threads read current values without locking. Nothing is computed; each getter
 * returns what was last stored. reset zeroes all three, while onPlaybackStarted zeroes only the
 * time and keeps length and seekability.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import ru.bellevio.android.iptv.common.player.action.StateStore;

/**
 * The engine's time, length and seekability as its events report them.
 */
final class PositionTracker implements StateStore {

    private volatile long time;
    private volatile long length;
    private volatile boolean seekable;

    /**
     * A new playback starts at 0 until the engine reports its time.
     */
    void onPlaybackStarted() {
        time = 0;
    }

    /**
     * The engine reports the time it reaches as the next time change.
     */
    void onSeek() {
    }

    void onTimeChanged(long time) {
        this.time = time;
    }

    void onLengthChanged(long length) {
        this.length = length;
    }

    void onSeekableChanged(boolean seekable) {
        this.seekable = seekable;
    }

    @Override
    public long getPosition() {
        return time;
    }

    @Override
    public long getDuration() {
        return length;
    }

    @Override
    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public void reset() {
        time = 0;
        length = 0;
        seekable = false;
    }
}
