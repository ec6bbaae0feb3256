/*
 * Once a PlaybackService instance is handed over, adds the fragment to that service's listeners,
 * so the fragment gets the service's callbacks.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ControllerAttachConsumer implements Consumer {
    public final MediaControllerFragment fragment;

    @Override
    public final void accept(Object obj) {
        ((PlaybackService) obj).addListener(fragment);
    }

    public ControllerAttachConsumer(MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
