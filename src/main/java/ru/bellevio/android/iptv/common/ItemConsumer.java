/*
 * Callback that passes a loaded current program, together with the channel entry it was created
 * for, to the program-info controller reached through the binder. The argument to accept must be a
 * ChannelCurrentProgram, or the cast throws.
 */
package ru.bellevio.android.iptv.common;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;

public final class ItemConsumer implements Consumer {

    public final ProgramInfoController.ItemBinder owner;
    public final ChannelEntry item;

    public ItemConsumer(ProgramInfoController.ItemBinder owner, ChannelEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void accept(Object o) {
        // Delegates to the controller that encloses the binder
        owner.getController().showCurrentProgram((ChannelCurrentProgram) o, item);
    }
}
