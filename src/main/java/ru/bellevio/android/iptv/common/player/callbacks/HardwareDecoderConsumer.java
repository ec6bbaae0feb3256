package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerEventSource;
import ru.bellevio.android.iptv.common.player.RunIfActiveRunnable;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.VideoActivityHelper;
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
        PlayerEventSource.ActivityHostState host = source.getHost();
        PlayerConfig.DecoderType decoderType = PlayerConfig.DecoderType.HARDWARE;

        // The host must be a VideoActivity, or the cast throws ClassCastException.
        VideoActivity activity = (VideoActivity) host;
        VideoActivityHelper helper = new VideoActivityHelper(activity, decoderType);
        // The helper is built on the calling thread but runs on the UI thread, wrapped in
        // RunIfActiveRunnable.
        activity.runOnUiThread(new RunIfActiveRunnable(activity, helper));
    }
}
