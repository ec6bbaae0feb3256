/*
 * Runs the wrapped action only while the activity is not finishing and its lifecycle is at least
 * CREATED. An activity that is destroyed or not yet created skips the action.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.lifecycle.Lifecycle;

public final class RunIfActiveRunnable implements Runnable {
    public final VideoActivity activity;
    public final Runnable action;

    @Override
    public final void run() {
        VideoActivity videoActivity = this.activity;
        if (!videoActivity.isFinishing() && videoActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            action.run();
        }
    }

    public RunIfActiveRunnable(VideoActivity videoActivity, Runnable runnable) {
        this.activity = videoActivity;
        this.action = runnable;
    }
}
