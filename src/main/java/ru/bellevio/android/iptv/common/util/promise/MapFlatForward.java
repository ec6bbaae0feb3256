package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

/**
 * f must return a Promise, and that promise's result, not the input, completes target.
 */
public final class MapFlatForward implements Consumer {
    public final Function f;
    public final Promise target;

    public MapFlatForward(Function f, Promise target) {
        this.f = f;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        ((Promise) f.apply(o)).whenComplete(target::complete);
    }
}
