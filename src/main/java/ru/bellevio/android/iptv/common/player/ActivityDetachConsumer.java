package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Detaches the activity from the service it is given.
 */
public final class ActivityDetachConsumer implements Consumer {
    public final VideoActivity activity;

    @Override
    public final void accept(Object obj) {
        ((PlaybackService) obj).detachActivity(activity);
    }

    public ActivityDetachConsumer(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
