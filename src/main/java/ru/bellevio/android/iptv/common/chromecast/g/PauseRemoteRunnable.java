/*
 * Pauses the receiver through the player's current RemoteMediaClient. It does nothing when no Cast
 * session is attached and the field is null.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class PauseRemoteRunnable implements Runnable {
    public final ChromecastPlayer player;

    public PauseRemoteRunnable(ChromecastPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        RemoteMediaClient remoteMediaClient = player.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.pause();
        }
    }
}
