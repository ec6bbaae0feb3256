/*
 * Lists the player engine's events in a fixed order, because consumers switch on ordinal values.
 */
package ru.bellevio.android.iptv.common.player.state;

/**
 * What the player engine reports. VlcPlayer switches on the ordinals: 0 and 1 set up the chosen
 * audio and subtitle track, 5 cancels a forced stop, 13 ends playback and 15 detaches the video
 * output, so the order is fixed.
 */
public enum PlaybackEvent {
    AudioTrackAdded,
    SubtitleTrackAdded,
    MediaChanged,
    Opening,
    Buffering,
    /**
     * Ordinal 5; EndReached is 13 and Stopped is 15. Inserting or reordering constants above these
     * changes their meaning to VlcPlayer.
     */
    Paused,
    Playing,
    Vout,
    TimeChanged,
    PositionChanged,
    LengthChanged,
    SeekableChanged,
    PausableChanged,
    EndReached,
    Error,
    Stopped
}
