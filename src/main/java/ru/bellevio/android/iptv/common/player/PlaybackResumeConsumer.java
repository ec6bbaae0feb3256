/*
 * Resumes a player controller only when the service is not casting through ChromecastService and
 * the controller reports that it should resume. Neither condition alone is enough.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;

public final class PlaybackResumeConsumer implements Consumer {
    public final PlaybackService.Callbacks callbacks;

    @Override
    public final void accept(Object obj) {
        PlayerController controller = (PlayerController) obj;
        if (!ChromecastService.getInstance(callbacks.service).isCasting() && controller.shouldResume()) {
            controller.resume();
        }
    }

    public PlaybackResumeConsumer(PlaybackService.Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
