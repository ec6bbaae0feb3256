package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Despite the class name, this detaches the activity from the service it is given.
 */
public final class ServiceShowActivityConsumer implements Consumer {
    public final VideoActivity activity;

    @Override
    public final void accept(Object obj) {
        ((PlaybackService) obj).detachActivity(activity);
    }

    public ServiceShowActivityConsumer(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
