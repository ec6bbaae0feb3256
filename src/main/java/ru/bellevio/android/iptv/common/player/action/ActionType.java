/*
 * Names the kinds ActionQueue tracks apart, so cancelling one kind, such as LOAD, leaves the
 * waiting actions of every other kind in place.
 */
package ru.bellevio.android.iptv.common.player.action;

/**
 * The kinds of player actions ActionQueue runs; a kind's pending actions can be cancelled.
 */
public enum ActionType {
    START,
    ACQUIRE_AND_START,
    LOAD,
    RESTORE_CHROMECAST_CONNECTION,
    RELEASE,
    FORCE_PAUSE,
    SETUP_AUDIO,
    SETUP_SPU,
    SETUP_GEOMETRY,
    VIDEO_TRACK_ENABLED
}
