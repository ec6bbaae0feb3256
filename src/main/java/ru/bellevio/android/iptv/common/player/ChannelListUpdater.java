/*
 * Runnable that opens the channels panel of the fragment held by the callback. It recomputes the
 * fragment layout first and then makes the panel visible. On screens AppUtils does not report as
 * wide it also hides the media controller's controls, while wide screens keep them shown.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.view.View;

import ru.bellevio.android.iptv.common.util.AppUtils;

public final class ChannelListUpdater implements Runnable {

    public final MediaControllerChannelsFragment.ChannelsCallback owner;
    public final Context context;

    public ChannelListUpdater(MediaControllerChannelsFragment.ChannelsCallback owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        MediaControllerChannelsFragment.ChannelsCallback owner = this.owner;
        owner.fragment.updateLayout();
        owner.fragment.channelsPanel.setVisibility(View.VISIBLE);
        if (!AppUtils.isWideScreen(context))
            owner.fragment.mediaController.getControls().hide();
    }
}
