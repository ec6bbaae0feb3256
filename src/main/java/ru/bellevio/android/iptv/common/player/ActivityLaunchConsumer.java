package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * Posts a VideoActivityHelper for the chosen decoder type to the host's UI thread, wrapped in a
 * RunIfActiveRunnable. The host must be a VideoActivity.
 */
public final class ActivityLaunchConsumer implements Consumer {

    public final PlayerConfig.DecoderType decoderType;

    public ActivityLaunchConsumer(PlayerConfig.DecoderType decoderType) {
        this.decoderType = decoderType;
    }

    @Override
    public final void accept(Object o) {
        PlayerEventSource source = (PlayerEventSource) o;
        VideoActivity activity = (VideoActivity) source.getHost();
        activity.runOnUiThread(new RunIfActiveRunnable(activity, new VideoActivityHelper(activity, decoderType)));
    }
}
