/*
 * Callback that receives each PlaybackEvent.
 */
package ru.bellevio.android.iptv.common.player.state;

public interface PlaybackEventListener {

    void onPlaybackEvent(PlaybackEvent event);
}
