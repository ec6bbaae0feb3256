/*
 * Marks a channel as having passed the stream-address check in PlayableItemFactory.
 */
package ru.bellevio.android.iptv.common.player.playable;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;

/**
 * A channel checked to have something to play.
 */
public class PlayableItem extends ChannelItem {

    /**
     * Package-private, so code outside this package can only get one through
     * PlayableItemFactory.create.
     */
    PlayableItem(ChannelItem channel) {
        super(channel);
    }
}
