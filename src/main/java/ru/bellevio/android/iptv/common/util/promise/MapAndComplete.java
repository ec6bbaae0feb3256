package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * Completes target with function applied to the value, on whichever thread delivers it.
 */
public final class MapAndComplete implements Consumer {
    public final Function function;
    public final Promise target;

    public MapAndComplete(Function function, Promise target) {
        this.function = function;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        target.complete(function.apply(value));
    }
}
