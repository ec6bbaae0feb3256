package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs s, then completes target with SIGNAL. PromiseScheduler.submit uses it on the main executor.
 */
public final class RunThenCompleteAlt implements Runnable {
    public final Runnable s;
    public final Promise target;

    public RunThenCompleteAlt(Runnable s, Promise target) {
        this.s = s;
        this.target = target;
    }

    @Override
    public final void run() {
        s.run();
        target.complete(Promise.SIGNAL);
    }
}
