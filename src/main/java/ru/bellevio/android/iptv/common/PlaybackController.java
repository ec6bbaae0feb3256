/*
 * Lets list and dialog code reach the screen that plays channels. Through it they start playback,
 * track the current channel id and the focused row, read the play state, and reach the dialog
 * manager.
 */
package ru.bellevio.android.iptv.common;

import androidx.annotation.Nullable;

import ru.bellevio.android.iptv.common.dialog.DelayedDialogManager;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerList;

/**
 * What plays channels for a screen: the launcher opens the player screen on them.
 */
public interface PlaybackController {

    DelayedDialogManager getDialogs();

    void playChannel(ChannelItem channelItem);

    /**
     * Plays the channel with that id (or, without one, the one at that index of the current list,
     * or with that tvg id); show false skips any check on the way.
     */
    void playTvgChannel(long channelId, int channelIndex, String tvgId, boolean show);

    long getChannelId();

    void updateChannel(long channelId, String channelName);

    /**
     * Null when no row of the list has focus.
     */
    @Nullable
    RecyclerList.Item getCurrentItem();

    boolean isPlaying();

    boolean isPaused();
}
