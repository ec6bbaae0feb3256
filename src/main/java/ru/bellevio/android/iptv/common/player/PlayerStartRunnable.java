/*
 * Runnable that calls start on the activity's player each time it runs.
 */
package ru.bellevio.android.iptv.common.player;

public final class PlayerStartRunnable implements Runnable {

    public final VideoActivity activity;

    public PlayerStartRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.player.start();
    }
}
