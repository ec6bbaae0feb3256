/*
 * When run, shows the given text through the activity's showMessage at INFO level, with fixed
 * numeric arguments.
 */
package ru.bellevio.android.iptv.common.player;

public final class ShowInfoRunnable implements Runnable {
    public final VideoActivity activity;
    public final String message;

    @Override
    public final void run() {
        activity.showMessage(message, 1000, 36, VideoActivity.MessageLevel.INFO);
    }

    public ShowInfoRunnable(VideoActivity videoActivity, String message) {
        this.activity = videoActivity;
        this.message = message;
    }
}
