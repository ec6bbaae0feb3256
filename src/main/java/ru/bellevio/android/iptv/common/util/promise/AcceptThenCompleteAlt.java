package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Consumer;

/**
 * Passes value to consumer, then completes target with the same value. thenAccept uses it on the
 * worker executor.
 */
public final class AcceptThenCompleteAlt implements Runnable {
    public final Consumer consumer;
    public final Object value;
    public final Promise target;

    public AcceptThenCompleteAlt(Consumer consumer, Object value, Promise target) {
        this.consumer = consumer;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        consumer.accept(value);
        target.complete(value);
    }
}
