package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * function must return a Promise, and that promise's result, not the input, completes target.
 */
public final class MapFlatForward implements Consumer {
    public final Function function;
    public final Promise target;

    public MapFlatForward(Function function, Promise target) {
        this.function = function;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        ((Promise) function.apply(value)).whenComplete(target::complete);
    }
}
