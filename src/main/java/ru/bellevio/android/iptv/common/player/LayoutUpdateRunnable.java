/*
 * Runnable that refreshes the channels fragment held by the callback. On wide screens it first
 * makes the channels panel visible, and on every screen it then recomputes the fragment layout.
 * Unlike the panel-opening runnable, it never hides the media controls.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.view.View;

import ru.bellevio.android.iptv.common.util.AppUtils;

public final class LayoutUpdateRunnable implements Runnable {

    public final MediaControllerChannelsFragment.ChannelsCallback owner;
    public final Context context;

    public LayoutUpdateRunnable(MediaControllerChannelsFragment.ChannelsCallback owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        MediaControllerChannelsFragment.ChannelsCallback owner = this.owner;
        if (AppUtils.isWideScreen(context))
            owner.fragment.channelsPanel.setVisibility(View.VISIBLE);
        owner.fragment.updateLayout();
    }
}
