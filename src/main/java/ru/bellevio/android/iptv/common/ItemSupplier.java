/*
 * Supplier that loads the current program for one channel entry through the controller reached
 * from its binder, and returns it as a plain Object.
 */
package ru.bellevio.android.iptv.common;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.player.media.ChannelEntry;

public final class ItemSupplier implements Supplier {

    public final ProgramInfoController.ItemBinder owner;
    public final ChannelEntry item;

    public ItemSupplier(ProgramInfoController.ItemBinder owner, ChannelEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Object get() {
        // Delegates to the controller that encloses the binder
        return owner.getController().loadCurrentProgram(item);
    }
}
