/*
 * Keeps the remote media client's latest progress report so that StateStore queries can be
 * answered from these cached values.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.player.action.StateStore;

/**
 * The receiver's position and length as its progress updates report them.
 */
final class ProgressReporter implements StateStore, RemoteMediaClient.ProgressListener {

    /**
     * These fields are volatile because updates and reads may run on different threads. The pair
     * is not written atomically, so a reader may see a new position alongside the old duration.
     */
    private volatile long position;
    private volatile long duration;

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        position = progressMs;
        duration = durationMs;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isSeekable() {
        // A length of zero or less reads as not seekable, so media without a reported length
        // cannot be sought.
        return duration > 0;
    }

    @Override
    public void reset() {
        position = 0;
        duration = 0;
    }
}
