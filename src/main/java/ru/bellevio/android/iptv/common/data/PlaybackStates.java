package ru.bellevio.android.iptv.common.data;

import ru.bellevio.android.iptv.common.player.PlaybackState;

/**
 * A snapshot of the playback service's state: the state, the one before it, when it was reached
 * (0 when not timed) and whether a cast session plays it.
 */
public final class PlaybackStates {

    public static final PlaybackStates IDLE = new PlaybackStates(PlaybackState.IDLE, PlaybackState.IDLE, 0L, false);

    private final PlaybackState state;
    private final PlaybackState previous;
    private final long time;
    private final boolean casting;

    private PlaybackStates(PlaybackState state, PlaybackState previous, long time, boolean casting) {
        this.state = state;
        this.previous = previous;
        this.time = time;
        this.casting = casting;
    }

    public static PlaybackStates create(PlaybackStates current, PlaybackState state, long time, boolean casting) {
        return new PlaybackStates(state, current == null ? PlaybackState.IDLE : current.state, time, casting);
    }

    public PlaybackState getState() {
        return state;
    }

    public PlaybackState getPrevious() {
        return previous;
    }

    public long getTime() {
        return time;
    }

    public boolean isCasting() {
        return casting;
    }

    public boolean isChanged() {
        return state != previous;
    }
}
