/*
 * Runnable that seeks the activity's player to position 0 each time it runs.
 */
package ru.bellevio.android.iptv.common.player;

public final class SeekToStartRunnable implements Runnable {

    public final VideoActivity activity;

    public SeekToStartRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.player.seekTo(0L);
    }
}
