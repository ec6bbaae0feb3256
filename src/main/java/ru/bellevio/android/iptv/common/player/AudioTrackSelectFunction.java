/*
 * Records a chosen audio track for the playing channel and passes the selection on unchanged, so
 * it can sit in a chain of functions. The index is stored in two places: in the channel's
 * in-memory track settings, and in ChannelPreferences under the channel's id with the key
 * "audio_track".
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.provider.ChannelPreferences;

public final class AudioTrackSelectFunction implements Function {
    public final PlayerController player;
    public final ChannelEntry playbackItem;

    @Override
    public final Object apply(Object obj) {
        PlayerController.TrackSelection trackSelection = (PlayerController.TrackSelection) obj;
        int index = trackSelection.index;
        ChannelItem channel = playbackItem.getChannel();
        channel.getTrackSettings().setAudioTrack(index);
        new ChannelPreferences(player.context).putInt(channel.getId(), "audio_track", index);
        return trackSelection;
    }

    public AudioTrackSelectFunction(PlayerController player,
            ChannelEntry playbackItem) {
        this.player = player;
        this.playbackItem = playbackItem;
    }
}
