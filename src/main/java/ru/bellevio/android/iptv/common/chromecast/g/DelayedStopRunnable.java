/*
 * Stops the receiver and turns queue repeat off. The caller's callback runs once the repeat-mode
 * request reports a result, which the Cast API waits for for up to one minute. Without a media
 * client, the callback runs immediately.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class DelayedStopRunnable implements Runnable {
    public final ChromecastPlayer player;
    public final Runnable callback;

    public DelayedStopRunnable(ChromecastPlayer player, Runnable callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public final void run() {
        RemoteMediaClient remoteMediaClient = player.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
            remoteMediaClient.queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_OFF, null).setResultCallback(new RemoteResultCallback(callback), 1L, TimeUnit.MINUTES);
        } else {
            callback.run();
        }
    }
}
