/*
 * Shows the word for volume and the formatted percent on two lines in VideoActivity's gesture
 * info, and passes the raw percent as the second argument. The host must be a VideoActivity, or
 * the cast throws.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.player.PlayerUi;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.net.tritel.tv.R;

/**
 * Shows the volume, in percent of the stream maximum, on the player screen.
 */
final class ShowVolumeAction implements Consumer<PlayerUi> {

    private final int percent;

    ShowVolumeAction(int percent) {
        this.percent = percent;
    }

    @Override
    public void accept(PlayerUi ui) {
        VideoActivity activity = (VideoActivity) ui.getHost();
        activity.showGestureInfo(activity.getString(R.string.volume) + "\n" + FragmentUtils.formatPercent(percent), percent);
    }
}
