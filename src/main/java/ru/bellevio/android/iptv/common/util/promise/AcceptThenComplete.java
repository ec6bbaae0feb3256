package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Consumer;

/**
 * Passes value to c, then completes target with the same value, so later steps still see it.
 * thenAcceptOnMain uses this one.
 */
public final class AcceptThenComplete implements Runnable {
    public final Consumer c;
    public final Object value;
    public final Promise target;

    public AcceptThenComplete(Consumer c, Object value, Promise target) {
        this.c = c;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        c.accept(value);
        target.complete(value);
    }
}
