package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * Shows a decoder type on the player screen.
 */
public final class ShowDecoderTypeRunnable implements Runnable {

    private final VideoActivity activity;
    private final PlayerConfig.DecoderType decoderType;

    public ShowDecoderTypeRunnable(VideoActivity activity, PlayerConfig.DecoderType decoderType) {
        this.activity = activity;
        this.decoderType = decoderType;
    }

    @Override
    public void run() {
        activity.setDecoderType(decoderType);
    }
}
