package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * f must return a Promise of Boolean. Target completes with the original input, not that Boolean,
 * and only when it is true.
 */
public final class FlatMapForward implements Consumer {
    public final Function f;
    public final Promise target;

    public FlatMapForward(Function f, Promise target) {
        this.f = f;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        ((Promise) f.apply(o)).whenComplete(new CompleteIfTrue(target, o));
    }
}
