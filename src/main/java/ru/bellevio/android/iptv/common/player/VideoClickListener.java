/*
 * Click listener that switches the activity's player to the previous channel on every click of its
 * view.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class VideoClickListener implements View.OnClickListener {

    public final VideoActivity activity;

    public VideoClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.player.previousChannel();
    }
}
