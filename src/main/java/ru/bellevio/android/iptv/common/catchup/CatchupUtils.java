/*
 * Filters a play command by its stream scheme, so multicast channels are refused on networks that
 * cannot carry them.
 */
package ru.bellevio.android.iptv.common.catchup;

import ru.bellevio.android.iptv.common.player.command.PlayCommand;

public final class CatchupUtils {

    private CatchupUtils() {
    }

    /**
     * The command as it can be played: a multicast stream (udp:// or rtp://) only where the
     * network carries multicast, otherwise null.
     */
    public static PlayCommand createPlayCommand(PlayCommand command, boolean isMulticastSupported) {
        String url = command.getChannelItem().getUrl();
        boolean multicast = url != null && (url.startsWith("udp://") || url.startsWith("rtp://"));
        return multicast && !isMulticastSupported ? null : command;
    }
}
