/*
 * Given the PlaybackService, first removes the video activity from the service's listeners and
 * then attaches it to the service, always in that order.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ActivityAttachConsumer implements Consumer {
    public final VideoActivity activity;

    @Override
    public final void accept(Object obj) {
        VideoActivity videoActivity = this.activity;
        PlaybackService service = (PlaybackService) obj;
        service.removeListener(videoActivity);
        service.attachActivity(videoActivity);
    }

    public ActivityAttachConsumer(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
