package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs task, then completes target with SIGNAL. PromiseScheduler.submit uses it on the main
 * executor.
 */
public final class RunThenCompleteAlt implements Runnable {
    public final Runnable task;
    public final Promise target;

    public RunThenCompleteAlt(Runnable task, Promise target) {
        this.task = task;
        this.target = target;
    }

    @Override
    public final void run() {
        task.run();
        target.complete(Promise.SIGNAL);
    }
}
