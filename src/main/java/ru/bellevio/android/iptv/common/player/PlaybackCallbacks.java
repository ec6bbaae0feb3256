/*
 * Single callback that receives each playback state the service reports.
 */
package ru.bellevio.android.iptv.common.player;

/**
 * Told of the playback service's state changes.
 */
public interface PlaybackCallbacks {

    void onPlaybackStateChanged(PlaybackState state);
}
