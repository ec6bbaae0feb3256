/*
 * When handed a PlayerEventSource, refreshes the player held by the service that the callbacks
 * point to.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlaybackRefreshConsumer implements Consumer {
    public final PlaybackService.Callbacks callbacks;

    @Override
    public final void accept(Object obj) {
        PlayerEventSource eventSource = (PlayerEventSource) obj;
        callbacks.service.player.refresh();
    }

    public PlaybackRefreshConsumer(PlaybackService.Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
