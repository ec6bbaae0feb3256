package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * function must return a Promise of Boolean. Target completes with the original input, not that
 * Boolean, and only when it is true.
 */
public final class FlatMapForward implements Consumer {
    public final Function function;
    public final Promise target;

    public FlatMapForward(Function function, Promise target) {
        this.function = function;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        ((Promise) function.apply(value)).whenComplete(new CompleteIfTrue(target, value));
    }
}
