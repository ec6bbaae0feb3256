/*
 * Holds one ChannelItem set at construction and returns it unchanged from getChannel.
 */
package ru.bellevio.android.iptv.common.player.media;

/**
 * A channel as an entry of a list or of the playback service: it hands out the channel it holds.
 */
public class ChannelEntry {

    private final ChannelItem channel;

    public ChannelEntry(ChannelItem channel) {
        this.channel = channel;
    }

    public ChannelItem getChannel() {
        return channel;
    }
}
