/*
 * Completes target with the stored value, not the Boolean it receives, and only when that Boolean
 * is true; false leaves target pending.
 */
package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Consumer;

public final class CompleteIfTrue implements Consumer {
    public final Promise target;
    public final Object value;

    public CompleteIfTrue(Promise target, Object value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final void accept(Object ok) {
        if ((Boolean) ok) {
            target.complete(value);
        }
    }
}
