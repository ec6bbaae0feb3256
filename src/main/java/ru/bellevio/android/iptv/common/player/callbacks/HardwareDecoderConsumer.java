/*
 * Stateless singleton consumer that, on a player event, has the host VideoActivity show the
 * hardware decoder type. It wraps a ShowDecoderTypeRunnable for HARDWARE in a RunIfActiveRunnable
 * and hands it to runOnUiThread, which runs it at once when already on the UI thread and posts it
 * there from any other thread.
 */
package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;
import ru.bellevio.android.iptv.common.player.RunIfActiveRunnable;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.ShowDecoderTypeRunnable;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

public final class HardwareDecoderConsumer implements Consumer<PlayerEventSource>
{
    public static final HardwareDecoderConsumer INSTANCE = new HardwareDecoderConsumer();

    private HardwareDecoderConsumer()
    {
    }

    @Override
    public void accept(PlayerEventSource source)
    {
        VideoActivity activity = (VideoActivity) source.getHost();
        ShowDecoderTypeRunnable helper = new ShowDecoderTypeRunnable(activity, PlayerConfig.DecoderType.HARDWARE);
        activity.runOnUiThread(new RunIfActiveRunnable(activity, helper));
    }
}
