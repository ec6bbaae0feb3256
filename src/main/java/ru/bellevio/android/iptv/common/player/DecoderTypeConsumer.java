/*
 * Shows the chosen decoder type on the video screen by posting work to the host activity's UI
 * thread.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * Posts a ShowDecoderTypeRunnable for the chosen decoder type to the host's UI thread, wrapped in a
 * RunIfActiveRunnable. The host must be a VideoActivity.
 */
public final class DecoderTypeConsumer implements Consumer {

    public final PlayerConfig.DecoderType decoderType;

    public DecoderTypeConsumer(PlayerConfig.DecoderType decoderType) {
        this.decoderType = decoderType;
    }

    @Override
    public final void accept(Object o) {
        PlayerEventSource source = (PlayerEventSource) o;
        // The event source's host must be a VideoActivity; the cast throws for any other host.
        VideoActivity activity = (VideoActivity) source.getHost();
        activity.runOnUiThread(new RunIfActiveRunnable(activity, new ShowDecoderTypeRunnable(activity, decoderType)));
    }
}
