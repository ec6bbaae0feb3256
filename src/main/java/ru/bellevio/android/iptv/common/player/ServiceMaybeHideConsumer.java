package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppSettings;

/**
 * Pauses when the screen is hidden, but only if all four hold: not casting, background mode
 * DISABLED, not in picture-in-picture, and skipPause is false.
 */
public final class ServiceMaybeHideConsumer implements Consumer {
    public final PlaybackService.Callbacks service;
    public final PlayerEventSource activity;

    @Override
    public final void accept(Object obj) {
        PlaybackService.Callbacks callbacks = this.service;
        PlayerEventSource eventSource = this.activity;
        PlayerController controller = (PlayerController) obj;
        if (!ChromecastService.getInstance(callbacks.service).isCasting() && AppSettings.getInstance(callbacks.service).getBackgroundPlaybackMode() == AppSettings.PlaybackMode.DISABLED && !eventSource.isInPictureInPictureMode() && !callbacks.service.skipPause)
        {
            controller.pause();
        }
    }

    public ServiceMaybeHideConsumer(PlaybackService.Callbacks callbacks, PlayerEventSource eventSource) {
        this.service = callbacks;
        this.activity = eventSource;
    }
}
