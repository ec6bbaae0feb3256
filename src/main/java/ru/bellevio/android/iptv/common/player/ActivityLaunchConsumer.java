package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * Posts a DecoderTypeRunnable for the chosen decoder type to the host's UI thread, wrapped in an
 * ActivityRunnable. The host must be a VideoActivity.
 */
public final class ActivityLaunchConsumer implements Consumer {

    public final PlayerConfig.DecoderType decoderType;

    public ActivityLaunchConsumer(PlayerConfig.DecoderType decoderType) {
        this.decoderType = decoderType;
    }

    @Override
    public final void accept(Object o) {
        PlayerConfig.DecoderType decoderType = this.decoderType;
        PlayerEventSource source = (PlayerEventSource) o;
        int currentState = PlaybackService.currentState;
        VideoActivity activity = (VideoActivity) source.getHost();
        VideoActivityHelper runnable = new VideoActivityHelper(activity, decoderType);
        activity.runOnUiThread(new RunIfActiveRunnable(activity, runnable));
    }
}
