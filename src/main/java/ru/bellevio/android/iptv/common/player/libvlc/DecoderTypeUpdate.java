/*
 * Casts the UI host to VideoActivity, so any other host throws ClassCastException. It then runs
 * ShowDecoderTypeRunnable wrapped in RunIfActiveRunnable at once, on the calling thread.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerUi;
import ru.bellevio.android.iptv.common.player.RunIfActiveRunnable;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.ShowDecoderTypeRunnable;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

/**
 * Shows the decoder the engine opened the media with on the player screen.
 */
final class DecoderTypeUpdate implements Consumer<PlayerUi> {

    private final PlayerConfig.DecoderType decoderType;

    DecoderTypeUpdate(PlayerConfig.DecoderType decoderType) {
        this.decoderType = decoderType;
    }

    @Override
    public void accept(PlayerUi ui) {
        VideoActivity activity = (VideoActivity) ui.getHost();
        new RunIfActiveRunnable(activity, new ShowDecoderTypeRunnable(activity, decoderType)).run();
    }
}
