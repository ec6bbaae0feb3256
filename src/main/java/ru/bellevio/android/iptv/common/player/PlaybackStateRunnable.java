/*
 * Runnable that pushes a captured playback state into the playback service reached through the
 * observer. When run, it reads the current Chromecast casting flag and builds a state from the
 * service's current state, the captured state, 0L and that flag. It then applies the result, so
 * casting is sampled at run time rather than when the runnable is created.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.data.PlaybackStates;

public final class PlaybackStateRunnable implements Runnable {

    public final PlaybackService.ChannelChangeHandler.ChannelObserver observer;
    public final PlaybackState state;

    public PlaybackStateRunnable(PlaybackService.ChannelChangeHandler.ChannelObserver observer, PlaybackState state) {
        this.observer = observer;
        this.state = state;
    }

    @Override
    public final void run() {
        PlaybackService.ChannelChangeHandler.ChannelObserver observer = this.observer;
        boolean casting = ChromecastService.getInstance(observer.changeHandler.service).isCasting();
        PlaybackService service = observer.changeHandler.service;
        service.applyState(PlaybackStates.create(service.getCurrentState(), state, 0L, casting));
    }
}
