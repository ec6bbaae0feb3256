/*
 * A singleton consumer applied to each player event source after a Cast load is started. It casts
 * the source's host to VideoActivity and queues, on that activity's UI thread, a
 * RunIfActiveRunnable wrapping a ShowDecoderTypeRunnable for HARDWARE.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;
import ru.bellevio.android.iptv.common.player.RunIfActiveRunnable;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.ShowDecoderTypeRunnable;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

public final class HardwareDecodeConsumer implements Consumer {
    public static final HardwareDecodeConsumer INSTANCE = new HardwareDecodeConsumer();

    private HardwareDecodeConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a PlayerEventSource, or whose host is not a VideoActivity,
        // throws ClassCastException.
        PlayerEventSource source = (PlayerEventSource) obj;
        VideoActivity activity = (VideoActivity) source.getHost();
        ShowDecoderTypeRunnable helper = new ShowDecoderTypeRunnable(activity, PlayerConfig.DecoderType.HARDWARE);
        activity.runOnUiThread(new RunIfActiveRunnable(activity, helper));
    }
}
