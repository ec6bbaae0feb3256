package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.ChannelItem2;
import ru.bellevio.android.iptv.common.provider.ChannelPreferences;

/**
 * Applies the chosen audio track to the channel's settings and saves it under "audio_track", keyed
 * by channel id.
 */
public final class AudioTrackSelectFunction implements Function {
    public final PlayerController player;
    public final ChannelItem2 session;

    @Override
    public final Object apply(Object obj) {
        PlayerController playerController = this.player;
        ChannelItem2 channelItem2 = this.session;
        PlayerController.TrackSelection trackSelection = (PlayerController.TrackSelection) obj;
        int index = trackSelection.index;
        ChannelItem channel = channelItem2.getChannel();
        channel.getTrackSettings().setAudioTrack(index);
        new ChannelPreferences(playerController.context).putInt(channel.getId(), "audio_track", index);
        // The selection is returned unchanged so the next step in the chain still receives it.
        return trackSelection;
    }

    public AudioTrackSelectFunction(PlayerController playerController,
            ChannelItem2 channelItem2) {
        this.player = playerController;
        this.session = channelItem2;
    }
}
