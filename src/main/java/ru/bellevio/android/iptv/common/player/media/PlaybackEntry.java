/*
 * Wraps the channel the playback service is currently playing; it adds nothing to ChannelEntry
 * beyond its own type.
 */
package ru.bellevio.android.iptv.common.player.media;

/**
 * What the playback service plays now, published through AppContainer.getPlaybackEntry().
 */
public class PlaybackEntry extends ChannelEntry {

    public PlaybackEntry(ChannelItem channel) {
        super(channel);
    }
}
