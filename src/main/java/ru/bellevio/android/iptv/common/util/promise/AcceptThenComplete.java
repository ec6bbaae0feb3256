package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Consumer;

/**
 * Passes value to consumer, then completes target with the same value, so later steps still see
 * it. thenAccept uses it on the worker executor, thenAcceptOnMain on the main one.
 */
public final class AcceptThenComplete implements Runnable {
    public final Consumer consumer;
    public final Object value;
    public final Promise target;

    public AcceptThenComplete(Consumer consumer, Object value, Promise target) {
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
