package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Despite the class name, this detaches the activity from the service it is given.
 */
public final class ServiceShowActivityConsumer implements Consumer {
    public final VideoActivity activity;

    @Override
    public final void accept(Object obj) {
        VideoActivity videoActivity = this.activity;
        ((PlaybackService) obj).detachActivity(videoActivity);
    }

    public ServiceShowActivityConsumer(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
