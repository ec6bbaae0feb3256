/*
 * Immutable snapshot of playback, built from the previous snapshot so that each one can tell
 * whether the state changed.
 */
package ru.bellevio.android.iptv.common.data;

import ru.bellevio.android.iptv.common.player.PlaybackState;

/**
 * A snapshot of the playback service's state: the state, the one before it and whether a cast
 * session plays it.
 */
public final class PlaybackStates {

    /**
     * The shared starting point: idle after idle and not casting, so isChanged is false.
     */
    public static final PlaybackStates IDLE = new PlaybackStates(PlaybackState.IDLE, PlaybackState.IDLE, false);

    private final PlaybackState state;
    private final PlaybackState previous;
    private final boolean casting;

    private PlaybackStates(PlaybackState state, PlaybackState previous, boolean casting) {
        this.state = state;
        this.previous = previous;
        this.casting = casting;
    }

    /**
     * The time the state was reached is not kept.
     */
    public static PlaybackStates create(PlaybackStates current, PlaybackState state, long time, boolean casting) {
        // The previous state is taken from the current snapshot. For example, current PLAYING and
        // new PAUSED make isChanged true, and a missing current snapshot counts as idle.
        return new PlaybackStates(state, current == null ? PlaybackState.IDLE : current.state, casting);
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isCasting() {
        return casting;
    }

    public boolean isChanged() {
        return state != previous;
    }
}
