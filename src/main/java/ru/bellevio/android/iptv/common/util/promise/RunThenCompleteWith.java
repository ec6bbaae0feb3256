package ru.bellevio.android.iptv.common.util.promise;

/**
 * Runs s, then passes the incoming value through to target unchanged.
 */
public final class RunThenCompleteWith implements Runnable {
    public final Runnable s;
    public final Promise target;
    public final Object value;

    public RunThenCompleteWith(Runnable s, Promise target, Object pValue) {
        this.s = s;
        this.target = target;
        this.value = pValue;
    }
    @Override
    public final void run() {
        s.run();
        target.complete(value);
    }
}
