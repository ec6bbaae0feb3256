/*
 * Forwards a value to target unchanged only when predicate accepts it; a rejected value leaves
 * target uncompleted, so its consumers are not notified.
 */
package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Consumer;
import androidx.core.util.Predicate;

public final class FilterForward implements Consumer {
    public final Predicate predicate;
    public final Promise target;

    public FilterForward(Predicate predicate, Promise target) {
        this.predicate = predicate;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        if (predicate.test(value)) {
            target.complete(value);
        }
    }
}
