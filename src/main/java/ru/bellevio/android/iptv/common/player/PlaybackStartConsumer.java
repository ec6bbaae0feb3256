package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.util.AppUtils;

/**
 * When the player moves to the background, this decides whether playback continues. It does
 * nothing while casting.
 */
public final class PlaybackStartConsumer implements Consumer {
    public final PlaybackService.Callbacks service;
    public final PlayerEventSource activity;

    @Override
    public final void accept(Object obj) {
        PlaybackService.Callbacks callbacks = this.service;
        PlayerEventSource fragment = this.activity;
        PlayerController controller = (PlayerController) obj;
        AppSettings.PlaybackMode audioOnly = AppSettings.PlaybackMode.AUDIO_ONLY;
        if (!ChromecastService.getInstance(callbacks.service).isCasting()) {
            AppSettings.PlaybackMode mode = AppSettings.getInstance(callbacks.service).getBackgroundPlaybackMode();
            // On TV, playback continues only in audio-only mode or picture-in-picture. Elsewhere
            // any mode except DISABLED keeps playing.
            boolean shouldResume = AppUtils.isTvMode(callbacks.service)
                    ? mode == audioOnly || fragment.isInPictureInPictureMode()
                    : mode != AppSettings.PlaybackMode.DISABLED;
            if (shouldResume) {
                callbacks.service.backgroundPlayback.set(true);
                if (mode == audioOnly) {
                    controller.disableVideo();
                }
                callbacks.service.notifier.requestNotificationUpdate();
            } else {
                // A finishing screen stops playback and shuts the service down. Otherwise the
                // player is only hidden.
                if (fragment.isFinishing()) {
                    controller.stop();
                    callbacks.service.shutdown();
                } else {
                    callbacks.service.onPlayerHidden();
                }
            }
        }
    }

    public PlaybackStartConsumer(PlaybackService.Callbacks callbacks,
            PlayerEventSource fragment) {
        this.service = callbacks;
        this.activity = fragment;
    }
}
