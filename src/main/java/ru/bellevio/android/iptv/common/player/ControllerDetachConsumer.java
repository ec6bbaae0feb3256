/*
 * The consumer that MediaControllerFragment.onStop hands to whenServiceAvailable, so the fragment
 * is removed from the service's listeners once the service is reachable.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Removes the fragment from the service's listeners. The argument must be a PlaybackService.
 */
public final class ControllerDetachConsumer implements Consumer {
    public final MediaControllerFragment fragment;

    @Override
    public final void accept(Object obj) {
        PlaybackService service = (PlaybackService) obj;
        service.removeListener(fragment);
    }

    public ControllerDetachConsumer(MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
