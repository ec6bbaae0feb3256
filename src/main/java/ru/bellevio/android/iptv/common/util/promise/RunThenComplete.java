package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs task, then completes target with SIGNAL. If task throws, target is not completed.
 * PromiseScheduler.runAsync uses it on the worker executor, submit on the main one.
 */
public final class RunThenComplete implements Runnable {
    public final Runnable task;
    public final Promise target;

    public RunThenComplete(Runnable task, Promise target) {
        this.task = task;
        this.target = target;
    }

    @Override
    public final void run() {
        task.run();
        target.complete(Promise.SIGNAL);
    }
}
