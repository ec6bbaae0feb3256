package ru.bellevio.android.iptv.common.player;

/**
 * The playback service's state as its listeners see it. ProgressController switches on the
 * ordinals (3 and 4 playing; 6, 9 and 14 stopped; 10 and 11 time shift; 13 channel change; 17 and
 * 18 guide update), so the order is fixed.
 */
public enum PlaybackState {
    IDLE,
    CONNECTING,
    LOADING,
    PLAYING,
    BUFFERING,
    PAUSED,
    STOPPED,
    SEEKING,
    RESTARTING,
    ENDED,
    TIMESHIFT_PAUSED,
    TIMESHIFT_PLAYING,
    HIDDEN,
    CHANNEL_CHANGED,
    ERROR,
    CASTING,
    CAST_ENDED,
    GUIDE_UPDATING,
    GUIDE_UPDATED;

    public boolean isPlaying() {
        return this == PLAYING || this == BUFFERING || this == TIMESHIFT_PLAYING;
    }

    /**
     * Whether a channel is loaded, playing or paused, so the notification stays up.
     */
    public boolean isActive() {
        return this != IDLE && this != STOPPED && this != ENDED && this != ERROR && this != HIDDEN;
    }
}
