/*
 * When run, waits through PlaybackServiceBinder for the playback service and hands it to the
 * activity's onServiceAvailable. The activity serves as the binding context.
 */
package ru.bellevio.android.iptv.common.player;

public final class ServiceAttachRunnable implements Runnable {
    public final VideoActivity activity;

    @Override
    public final void run() {
        VideoActivity videoActivity = this.activity;
        PlaybackServiceBinder.whenServiceAvailable(videoActivity,
                service -> videoActivity.onServiceAvailable(service));
    }

    public ServiceAttachRunnable(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }
}
