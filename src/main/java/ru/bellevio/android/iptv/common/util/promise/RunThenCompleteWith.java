package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs task, then passes the incoming value through to target unchanged.
 */
public final class RunThenCompleteWith implements Runnable {
    public final Runnable task;
    public final Promise target;
    public final Object value;

    public RunThenCompleteWith(Runnable task, Promise target, Object value) {
        this.task = task;
        this.target = target;
        this.value = value;
    }
    @Override
    public final void run() {
        task.run();
        target.complete(value);
    }
}
