/*
 * Runnable that subscribes target to source, so target completes with source's value, at once if
 * source already has one.
 */
package ru.bellevio.android.iptv.common.util.promise;

public final class ChainCompletion implements Runnable {
    public final Promise source;
    public final Promise target;

    public ChainCompletion(Promise source, Promise target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final void run() {
        source.whenComplete(target::complete);
    }
}
