package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * Completes target with f applied to the value, on whichever thread delivers it.
 */
public final class MapAndComplete implements Consumer {
    public final Function f;
    public final Promise target;

    public MapAndComplete(Function f, Promise target) {
        this.f = f;
        this.target = target;
    }

    @Override
    public final void accept(Object v) {
        target.complete(f.apply(v));
    }
}
