/*
 * Pauses a player controller only when four conditions all hold. The service must not be casting,
 * background playback must be set to DISABLED, the event source must not be in picture-in-picture
 * mode, and the service's skipPause flag must be false.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppSettings;

public final class ServiceMaybeHideConsumer implements Consumer {
    public final PlaybackService.Callbacks callbacks;
    public final PlayerEventSource source;

    @Override
    public final void accept(Object obj) {
        PlayerController controller = (PlayerController) obj;
        // If any one condition fails, for example while in picture-in-picture, playback continues.
        if (!ChromecastService.getInstance(callbacks.service).isCasting() && AppSettings.getInstance(callbacks.service).getBackgroundPlaybackMode() == AppSettings.PlaybackMode.DISABLED && !source.isInPictureInPictureMode() && !callbacks.service.skipPause)
        {
            controller.pause();
        }
    }

    public ServiceMaybeHideConsumer(PlaybackService.Callbacks callbacks, PlayerEventSource source) {
        this.callbacks = callbacks;
        this.source = source;
    }
}
