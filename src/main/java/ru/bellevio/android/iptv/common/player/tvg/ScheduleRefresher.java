/*
 * Runnable that, from any thread, posts refreshSchedule for the fragment onto its activity's UI
 * thread. It does nothing while the fragment has no activity.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.app.Activity;

public final class ScheduleRefresher implements Runnable {
    public final PlayerScheduleFragment fragment;

    public ScheduleRefresher(PlayerScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.refreshSchedule());
        }
    }
}
