/*
 * An immutable holder for the ChannelItem of a play request; its toString embeds the channel's own
 * toString.
 */
package ru.bellevio.android.iptv.common.player.command;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;

/**
 * A request to play a channel, as the playback service was given it.
 */
public class PlayCommand {

    private final ChannelItem channelItem;

    public PlayCommand(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public ChannelItem getChannelItem() {
        return channelItem;
    }

    @Override
    public String toString() {
        return "PlayCommand{" + channelItem + '}';
    }
}
