/*
 * Seeks the receiver to the stored position in milliseconds, using the player's current
 * RemoteMediaClient. When no session is attached and the field is null, the request is dropped.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class SeekRemoteRunnable implements Runnable {
    public final ChromecastPlayer player;
    public final long position;

    public SeekRemoteRunnable(ChromecastPlayer player, long position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final void run() {
        RemoteMediaClient remoteMediaClient = player.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(position);
        }
    }
}
