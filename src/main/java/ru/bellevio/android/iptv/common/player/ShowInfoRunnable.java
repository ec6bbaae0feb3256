package ru.bellevio.android.iptv.common.player;

/**
 * When run, shows the stored message on the activity at INFO level.
 */
public final class ShowInfoRunnable implements Runnable {
    public final VideoActivity activity;
    public final String message;

    @Override
    public final void run() {
        VideoActivity videoActivity = this.activity;
        videoActivity.showMessage(this.message, 1000, 36, VideoActivity.MessageLevel.INFO);
    }

    public ShowInfoRunnable(VideoActivity videoActivity, String str) {
        this.activity = videoActivity;
        this.message = str;
    }
}
