/*
 * Runnable that calls supplier and completes target with its result; if supplier throws, target is
 * never completed.
 */
package ru.bellevio.android.iptv.common.util.promise;

import androidx.core.util.Supplier;

public final class SupplyThenComplete implements Runnable {
    public final Supplier supplier;
    public final Promise target;

    public SupplyThenComplete(Supplier supplier, Promise target) {
        this.supplier = supplier;
        this.target = target;
    }

    @Override
    public final void run() {
        target.complete(supplier.get());
    }
}
