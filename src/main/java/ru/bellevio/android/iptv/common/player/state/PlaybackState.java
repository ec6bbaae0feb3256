/*
 * Lists player states in a fixed order, because VlcPlayer maps ordinals 3 and 5 (Playing and
 * Showing) to playing.
 */
package ru.bellevio.android.iptv.common.player.state;

/**
 * The engine's state as PlaybackStateNotifier tracks it. VlcPlayer.getState switches on the
 * ordinals: 2 loading, 3 and 5 playing, 4 paused, the rest idle.
 */
public enum PlaybackState {
    Idle,
    Error,
    Loading,
    Playing,
    Paused,
    Showing,
    Stopped,
    Ended
}
