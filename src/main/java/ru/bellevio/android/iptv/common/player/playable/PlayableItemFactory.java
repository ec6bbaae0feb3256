/*
 * Turns a channel into a PlayableItem only when it has a stream address to play. Otherwise it
 * shows a message dialog naming the channel and returns null, so callers must check for null
 * before starting playback. The class only holds static methods and cannot be instantiated.
 */
package ru.bellevio.android.iptv.common.player.playable;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.dialog.MessageDialogFragment;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.net.tritel.tv.R;

public final class PlayableItemFactory {

    private PlayableItemFactory() {
    }

    /**
     * Null, after telling the user, for a channel without a stream address.
     */
    public static PlayableItem create(Context context, FragmentManager fragmentManager, ChannelItem channel) {
        // An address that is null, empty or only whitespace (for example "  ") counts as missing.
        if (channel.getUrl() == null || channel.getUrl().trim().isEmpty()) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            Bundle args = new Bundle();
            // The dialog reads its text from the "MESSAGE_KEY" argument; the channel name is
            // formatted into the string resource.
            args.putString("MESSAGE_KEY", context.getString(R.string.channel_has_no_address, channel.getName()));
            dialog.setArguments(args);
            // Uses the dialog's simple class name as the fragment tag.
            FragmentUtils.showDialog(fragmentManager, dialog, true, MessageDialogFragment.class.getSimpleName());
            return null;
        }
        return new PlayableItem(channel);
    }
}
