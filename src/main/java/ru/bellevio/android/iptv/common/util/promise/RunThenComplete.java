package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs s, then completes target with SIGNAL. If s throws, target is not completed.
 */
public final class RunThenComplete implements Runnable {
    public final Runnable s;
    public final Promise target;

    public RunThenComplete(Runnable s, Promise target) {
        this.s = s;
        this.target = target;
    }

    @Override
    public final void run() {
        s.run();
        target.complete(Promise.SIGNAL);
    }
}
