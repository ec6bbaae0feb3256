/*
 * A consumer run with the PlayerController when the player leaves the foreground. It reads the
 * background mode and the TV mode through the service's context, then either keeps playing in the
 * background, stops and shuts the service down, or hides the player.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.util.AppUtils;

/**
 * When the player moves to the background, this decides whether playback continues. It does
 * nothing while casting.
 */
public final class BackgroundPlaybackConsumer implements Consumer {
    public final PlaybackService.Callbacks callbacks;
    public final PlayerEventSource source;

    @Override
    public final void accept(Object obj) {
        // The argument must be a PlayerController, or the cast throws.
        PlayerController controller = (PlayerController) obj;
        if (!ChromecastService.getInstance(callbacks.service).isCasting()) {
            AppSettings.PlaybackMode mode = AppSettings.getInstance(callbacks.service).getBackgroundPlaybackMode();
            // On TV, playback continues only in audio-only mode or picture-in-picture. Elsewhere
            // any mode except DISABLED keeps playing.
            boolean shouldResume = AppUtils.isTvMode(callbacks.service)
                    ? mode == AppSettings.PlaybackMode.AUDIO_ONLY || source.isInPictureInPictureMode()
                    : mode != AppSettings.PlaybackMode.DISABLED;
            if (shouldResume) {
                // Flags background playback on the service; the notifier is then asked to refresh
                // the notification.
                callbacks.service.backgroundPlayback.set(true);
                if (mode == AppSettings.PlaybackMode.AUDIO_ONLY) {
                    // Only audio-only mode drops the video. On TV in picture-in-picture with
                    // another mode, the video stays.
                    controller.disableVideo();
                }
                callbacks.service.notifier.requestNotificationUpdate();
            } else {
                // A finishing screen stops playback and shuts the service down. Otherwise the
                // player is only hidden.
                if (source.isFinishing()) {
                    controller.stop();
                    callbacks.service.shutdown();
                } else {
                    callbacks.service.onPlayerHidden();
                }
            }
        }
    }

    public BackgroundPlaybackConsumer(PlaybackService.Callbacks callbacks,
            PlayerEventSource source) {
        this.callbacks = callbacks;
        this.source = source;
    }
}
