/*
 * Runs when the sleep timer's delay elapses: it cancels the timer, stopping its tick messages,
 * then ends the process with System.exit(0).
 */
package ru.bellevio.android.iptv.common.player.sleep;

public final class AppExitTask implements Runnable {
    public final SleepTimer timer;

    public AppExitTask(SleepTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        timer.cancel();
        System.exit(0);
    }
}
